/*
 * Shows three local HTML documents, safety, legal and privacy, each with its own checkbox, and
 * only lets the user continue once all three boxes are ticked. Every checkbox click recolours the
 * Next button, white when all three are ticked and gray otherwise. Pressing Next with all boxes
 * ticked stores false under the first-launch preference key, opens the car selection screen and
 * closes this one; with any box unticked Next does nothing.
 */
package com.ellavia.hover1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

public class DisclaimerActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mNext;
    private WebView mSafetyDesc, mPrivacyDesc, mLegalDesc;
    private CheckBox disclaimer_safety_check, disclaimer_legal_check, disclaimer_privacy_check;

    private ImageView disclaimer_ig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_disclaimer);
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        disclaimer_safety_check = (CheckBox) findViewById(R.id.disclaimer_safety_check);
        disclaimer_legal_check = (CheckBox) findViewById(R.id.disclaimer_legal_check);
        disclaimer_privacy_check = (CheckBox) findViewById(R.id.disclaimer_privacy_check);
        mSafetyDesc = (WebView) findViewById(R.id.disclaimer_safety_desc);
        mLegalDesc = (WebView) findViewById(R.id.disclaimer_legal_desc);
        mPrivacyDesc = (WebView) findViewById(R.id.disclaimer_privacy_desc);
        mNext = (Button) findViewById(R.id.disclaimer_next);
        // The three checkboxes and Next share one listener, onClick, which tells them apart by
        // view id.
        findViewById(R.id.disclaimer_next).setOnClickListener(this);
        findViewById(R.id.disclaimer_safety_check).setOnClickListener(this);
        findViewById(R.id.disclaimer_legal_check).setOnClickListener(this);
        findViewById(R.id.disclaimer_privacy_check).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pages are loaded in onStart, so they are reloaded each time the activity becomes
        // visible again; overview mode with a wide viewport scales each page to fit the view's
        // width.
        WebSettings safetySettings = mSafetyDesc.getSettings();
        safetySettings.setLoadWithOverviewMode(true);
        safetySettings.setUseWideViewPort(true);
        // A colour value of 0 is fully transparent, letting the layout background show behind the
        // page.
        mSafetyDesc.setBackgroundColor(0); // 设置背景色
        mSafetyDesc.loadUrl("file:///android_asset/introduction/safety_desc.html");

        WebSettings legalSettings = mLegalDesc.getSettings();
        legalSettings.setLoadWithOverviewMode(true);
        legalSettings.setUseWideViewPort(true);
        mLegalDesc.setBackgroundColor(0); // 设置背景色
        mLegalDesc.loadUrl("file:///android_asset/introduction/legal_desc.html");

        WebSettings privacySettings = mPrivacyDesc.getSettings();
        privacySettings.setLoadWithOverviewMode(true);
        privacySettings.setUseWideViewPort(true);
        mPrivacyDesc.setBackgroundColor(0); // 设置背景色
        mPrivacyDesc.loadUrl("file:///android_asset/introduction/policy.html");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.disclaimer_safety_check:
                // The same all-three test is repeated for each checkbox, so the button colour
                // always matches the current state whichever box was clicked last.
                if (disclaimer_safety_check.isChecked() && disclaimer_legal_check.isChecked() && disclaimer_privacy_check.isChecked()) {
                    mNext.setTextColor(getResources().getColor(R.color.text_white));
                } else {
                    mNext.setTextColor(getResources().getColor(R.color.text_gray));
                }
                break;
            case R.id.disclaimer_legal_check:
                if (disclaimer_safety_check.isChecked() && disclaimer_legal_check.isChecked() && disclaimer_privacy_check.isChecked()) {
                    mNext.setTextColor(getResources().getColor(R.color.text_white));
                } else {
                    mNext.setTextColor(getResources().getColor(R.color.text_gray));
                }
                break;
            case R.id.disclaimer_privacy_check:
                if (disclaimer_safety_check.isChecked() && disclaimer_legal_check.isChecked() && disclaimer_privacy_check.isChecked()) {
                    mNext.setTextColor(getResources().getColor(R.color.text_white));
                } else {
                    mNext.setTextColor(getResources().getColor(R.color.text_gray));
                }
                break;
            case R.id.disclaimer_next:
                if (disclaimer_safety_check.isChecked() && disclaimer_legal_check.isChecked() && disclaimer_privacy_check.isChecked()) {
                    // commit() writes the flag synchronously, so it is stored before this activity
                    // finishes.
                    MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_LAUNCHING_FIRST, false).commit();
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                    // SelectCarActivity in the task, if one is already there, instead of stacking
                    // a second one on top.
                    startActivity(new Intent(this, SelectCarActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                }
                break;
        }
    }
}
