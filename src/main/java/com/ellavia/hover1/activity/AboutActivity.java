/*
 * Shows the app's label and version name under a titled top bar, and the back control closes the
 * screen.
 */
package com.ellavia.hover1.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_about);
        // Hands this screen to MyApplication.addActivity, as the other screens here do.
        MyApplication.addActivity(this);
        ((TextView) findViewById(R.id.top_action_title)).setText("About");
        findViewById(R.id.top_action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        // getPackageInfo throws NameNotFoundException for an unknown package; if that happens, the
        // version line keeps its layout text.
        try {
            ((TextView) findViewById(R.id.about_version)).setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back control uses this listener, so any click closes the screen.
        finish();
    }
}
