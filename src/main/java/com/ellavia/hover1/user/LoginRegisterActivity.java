/*
 * Lets the user choose an entry path. Log in opens LoginActivity and sign up opens
 * WelcomeIntroductionActivity, both leaving this screen open. Skip stores a skip flag in
 * preferences, opens MainActivity and closes this screen.
 */
package com.ellavia.hover1.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ellavia.hover1.R;
import com.ellavia.hover1.activity.MainActivity;
import com.ellavia.hover1.activity.WelcomeIntroductionActivity;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

/**
 * 登录/注册选择页：登录、注册（先看引导页）、跳过进入主页
 */
public class LoginRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_login_register);
        MyApplication.addActivity(this);
        findViewById(R.id.login_register_login).setOnClickListener(this);
        findViewById(R.id.login_register_sign_up).setOnClickListener(this);
        findViewById(R.id.login_register_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_register_login:
                // This screen is not finished, so back from login returns here.
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.login_register_sign_up:
                // Sign-up goes through the welcome introduction screen rather than straight to a
                // form.
                startActivity(new Intent(this, WelcomeIntroductionActivity.class));
                break;
            case R.id.login_register_skip:
                //跳过登录，启动页读取skip
                MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_SKIP, true).commit();
                // The flag is committed synchronously before MainActivity starts. CLEAR_TOP
                // removes any activities above an existing MainActivity, and finish keeps back
                // from returning here.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
        }
    }
}
