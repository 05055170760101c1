/*
 * Lets the user pick a vehicle model by swiping through four pages, then saves the choice and
 * moves on to login or registration. onCreate builds the pager and four indicator dots whose
 * indexes match page positions 0 to 3. onPageSelected keeps the lit dot and carStyle in step with
 * the page being shown. onClick writes carStyle and a cleared first-launch flag to the shared
 * preferences, starts LoginRegisterActivity and closes this screen.
 */
package com.ellavia.hover1.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellavia.hover1.R;
import com.ellavia.hover1.adapter.ViewPagerAdapter;
import com.ellavia.hover1.user.LoginRegisterActivity;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

import java.util.ArrayList;
import java.util.List;

public class SelectCarActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    // The following list for dots
    private List<ImageView> dots;
    private int currentIndex;
    /**
     * Index of the dot that is currently lit. It starts at 0 because initDots lights the first
     * dot, so the first page change dims the correct one.
     */
    private int oldPosition = 0;
    /**
     * The style of the first page (layout_select_car2, "02"), saved if the user confirms before any
     * page change is reported, since only onPageSelected replaces it.
     */
    private String carStyle = "02";
    private SharedPreferences.Editor editor;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_select_car);

        initViews();
        initDots();

        findViewById(R.id.select_car_ok).setOnClickListener(this);

        // Taken from the application-wide preferences. onClick depends on it, and no click can
        // reach onClick before onCreate has returned.
        editor = MyApplication.preferences.edit();


    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        // The order of the pages fixes the mapping in onPageSelected: position 0 is
        // layout_select_car2, 1 is car4, 2 is car5 and 3 is car6.
        views = new ArrayList<>();
        // 初始化引导页视图集合
        views.add(inflater.inflate(R.layout.layout_select_car2, null));
        views.add(inflater.inflate(R.layout.layout_select_car4, null));
        views.add(inflater.inflate(R.layout.layout_select_car5, null));
        views.add(inflater.inflate(R.layout.layout_select_car6, null));

        vpAdapter = new ViewPagerAdapter(views, this);
        vp = (ViewPager) findViewById(R.id.viewPager);
        vp.setAdapter(vpAdapter);
        // The current activity implements the onPageChangeListener package to change the current ViewPage
        // see onPageScrolled、onPageSelected、onPageScrollStateChanged
        vp.setOnPageChangeListener(this);
    }

    /**
     * Initialization dot
     */
    private void initDots() {
        dots = new ArrayList<>();
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        // Dots are added in page order, so dots.get(position) is the dot for that pager page. An
        // extra page would need an extra dot here, or onPageSelected would index past the end of
        // the list.
        dots.add((ImageView) findViewById(R.id.dot1));
        dots.add((ImageView) findViewById(R.id.dot2));
        dots.add((ImageView) findViewById(R.id.dot3));
        dots.add((ImageView) findViewById(R.id.dot4));
        // set default view
        dots.get(0).setImageResource(R.mipmap.dots_light);
    }

    public void onClick(View v) {
        // Starts a new activity and saves the selected vehicle model
        editor.putBoolean(Constants.PREFERENCES_LAUNCHING_FIRST, false);
        editor.putString("carStyle", carStyle);
        // commit writes synchronously before the next activity starts, so it sees carStyle and the
        // cleared first-launch flag.
        editor.commit();
        // finish removes this screen, so Back does not return to the model picker.
        startActivity(new Intent(SelectCarActivity.this, LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();

    }

    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    public void onPageSelected(int position) {
        // The previous dot is dimmed before the new one is lit. For example, moving from page 0 to
        // page 2 dims dot 0, lights dot 2 and sets oldPosition to 2 for the next change.
        dots.get(oldPosition).setImageResource(R.mipmap.dots_normal);
        dots.get(position).setImageResource(R.mipmap.dots_light);

        oldPosition = position;
        currentIndex = position;

        //set car style at the same time
        switch (position) {
            // Each page index maps to a fixed model code. For example, the third page (position 2,
            // layout_select_car5) stores "05". Any position outside 0 to 3 leaves carStyle
            // unchanged.
            case 0:
                carStyle = "02";
                break;
            case 1:
                carStyle = "04";
                break;
            case 2:
                carStyle = "05";
                break;
            case 3:
                carStyle = "06";
                break;
            default:
                break;
        }

    }

    /**
     *
     * @param arg0 :The scroll state of the current page
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
}
