/*
 * Swipe-driven introduction. A ViewFlipper shows one page at a time, and onTouch turns horizontal
 * swipes into forward or backward flips. currentIndex tracks the page, so a forward swipe from the
 * last page leaves for RegisterActivity. The touch-down and touch-up x positions are kept in
 * fields between the two events.
 */
package com.ellavia.hover1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.ellavia.hover1.R;
import com.ellavia.hover1.user.RegisterActivity;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

public class WelcomeIntroductionActivity extends AppCompatActivity implements View.OnTouchListener {

    /**
     * Zero-based page index, which onTouch keeps between 0 and 4.
     */
    private int currentIndex = 0;
    private float touchDownX;
    private float touchUpX;
    private ViewFlipper viewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_welcome_introduction);
        MyApplication.addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();
        initEvent();
    }


    private void initEvent() {
        //set the touch event......
        viewFlipper.setOnTouchListener(this);
    }

    private void initView() {
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = motionEvent.getX();

            // Returning true for the down event is what makes the view deliver the matching up
            // event to this listener.
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = motionEvent.getX();

            // The horizontal gap must be more than 100 pixels. For example, down at 200 and up at
            // 350 gives 150, a rightward swipe back to the previous page. A move of 100 pixels or
            // less in either direction changes nothing.
            if (touchUpX - touchDownX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
            // On the first page the animations are still set, but nothing flips.
            if (currentIndex > 0) {
                currentIndex--;
                viewFlipper.showPrevious();
            }
            } else if (touchDownX - touchUpX > 100) {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                // After four forward swipes currentIndex is 4, so the fifth forward swipe opens
                // RegisterActivity instead of flipping. finish then removes the introduction from
                // the back stack.
                if (currentIndex >=4) {
                    startActivity(new Intent(WelcomeIntroductionActivity.this, RegisterActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                    return true;
                }
                currentIndex++;
                viewFlipper.showNext();
            }
            return true;
        }
        // Other actions, such as moves, are not consumed.
        return false;
    }
}
