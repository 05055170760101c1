/*
 * Shows a legal agreement page loaded from a bundled HTML asset into a web view, with a fixed
 * title and a back control that closes the screen.
 */
package com.ellavia.hover1.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

/**
 * legal page
 */
public class LegalActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView top_action_title;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_legal);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.addActivity(this);
        initView();
    }
    private void initView(){
        top_action_title = (TextView)findViewById(R.id.top_action_title);
        top_action_title.setText("Legal Agreement");
        findViewById(R.id.top_action_back).setOnClickListener(this);
        mWebView = (WebView)findViewById(R.id.wv_legal);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //load html
        WebSettings settings = mWebView.getSettings();
        // Wide viewport plus overview mode lays the page out at its own width, then zooms out to
        // fit the screen. Loading happens in onStart, so the asset is reloaded each time the
        // screen becomes visible.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Colour 0 is fully transparent, so the activity background shows through behind the page.
        mWebView.setBackgroundColor(0);
        mWebView.loadUrl("file:///android_asset/introduction/legal_desc.html");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.top_action_back:
                finish();
                break;
            default:
                break;
        }
    }
}
