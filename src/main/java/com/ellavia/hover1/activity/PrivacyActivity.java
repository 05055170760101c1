/*
 * Shows the privacy policy from an HTML file bundled in the app's assets inside a WebView.
 * onCreate registers the activity with MyApplication and sets up the title and back button.
 * onStart configures the WebView and loads the page, so the page is reloaded every time the
 * activity becomes visible.
 */
package com.ellavia.hover1.activity;

import android.os.Build;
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
 * 隐私条款
 */
public class PrivacyActivity extends AppCompatActivity implements
		View.OnClickListener {

	private WebView mWebView;
	private TextView top_action_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_privacy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		top_action_title = (TextView) findViewById(R.id.top_action_title);
		top_action_title.setText("Privacy Policy");
		findViewById(R.id.top_action_back).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.wv_privacy);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// WebSettings对象其主要作用是在Activity中设置WebView这个控件
		WebSettings webSettings = mWebView.getSettings();
		// The version check guards setLoadWithOverviewMode, which was introduced in that API
		// level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			webSettings.setLoadWithOverviewMode(true); // 当前网页自适应WebView
		}
		webSettings.setUseWideViewPort(true); // 自适应屏幕
		// 0 is a fully transparent color, so the layout background shows through the page.
		mWebView.setBackgroundColor(0);
		mWebView.loadUrl("file:///android_asset/introduction/policy.html"); // 加载的html文件
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.top_action_back) {
			finish();
		}

	}

}
