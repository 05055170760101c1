/*
 * Menu page for the terms section. It sets the title, then sends taps on the back arrow to finish
 * and taps on the three entries to SafetyActivity, LegalActivity or PrivacyActivity. Each target
 * is started with FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, the activities
 * above it are removed rather than a second copy being stacked on top.
 */
package com.ellavia.hover1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

public class TermsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView top_action_title;
    private ImageView top_action_back;
    private TextView terms_safety;
    private TextView terms_legal;
    private TextView terms_privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_terms);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.addActivity(this);

        initView();
        initEvent();
    }

    private void initEvent() {
        // Clicks on all four views go to the single onClick below, which chooses an action by view
        // id.
        findViewById(R.id.top_action_back).setOnClickListener(this);
        findViewById(R.id.terms_safety).setOnClickListener(this);
        findViewById(R.id.terms_legal).setOnClickListener(this);
        findViewById(R.id.terms_privacy).setOnClickListener(this);
    }

    private void initView() {
        top_action_title = (TextView) findViewById(R.id.top_action_title);
        // The title is set in code, overriding any text the layout gives top_action_title.
        top_action_title.setText("Terms & Conditions");
    }

    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onClick(View v) {
        // A view id not listed here falls through with no action.
        switch (v.getId()) {
            case R.id.top_action_back:
                finish();
                break;
            case R.id.terms_safety:
                startActivity(new Intent(TermsActivity.this, SafetyActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.terms_legal:
                startActivity(new Intent(TermsActivity.this, LegalActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.terms_privacy:
                startActivity(new Intent(TermsActivity.this, PrivacyActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
        }
    }

}
