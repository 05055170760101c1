/*
 * Splash screen. It shows the launcher layout and runs a 1.5-second fade from 80% to full opacity.
 * It then opens DisclaimerActivity on a first launch or SelectCarActivity otherwise, and finishes
 * itself. The first-launch flag is read once in onCreate from MyApplication's shared preferences;
 * this class never writes it.
 */
package com.ellavia.hover1.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

/**
 * 启动页面
 */
public class LauncherActivity extends AppCompatActivity {
    private static final String TAG = "LauncherActivity";

    private SharedPreferences preferences; //sharePreferences对象
    private SharedPreferences.Editor preferencesEditor;
    View view;
    private boolean isLogin;
    private String rigested;
    private boolean skip;
    private boolean firstIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarFull(this);
        view = View.inflate(this, R.layout.activity_launcher, null);
        setContentView(view);
        MyApplication.addActivity(this);
        preferences = MyApplication.preferences;
        preferencesEditor = preferences.edit();
        isLogin = preferences.getBoolean("islogin", false);
        skip = preferences.getBoolean("skip", false);
        // A missing PREFERENCES_LAUNCHING_FIRST key counts as a first launch, so a fresh install
        // goes to the disclaimer.
        firstIn = preferences.getBoolean(Constants.PREFERENCES_LAUNCHING_FIRST, true);

    }

    @Override
    protected void onStart() {
        super.onStart();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.launcher_image);
        // The animation sets the timing: only onAnimationEnd moves on, so the splash stays for the
        // full 1500 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation starts the fade when the view is next drawn, not at once. This runs in
        // onStart, so a restarted splash plays the fade and navigates again.
        view.setAnimation(alphaAnimation);
    }


    private void startMainActivity() {
        if (firstIn) {
            startActivity(new Intent(LauncherActivity.this, DisclaimerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            startActivity(new Intent(LauncherActivity.this, SelectCarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        LauncherActivity.this.finish();
    }
}
