/*
 * Shows the remote-control layout under a black status bar, with no click handling.
 */
package com.ellavia.hover1.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.SystemUtility;

// 遥控器
public class RemoteActivity extends Activity implements View.OnClickListener {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_remote);
	}

	@Override
	public void onClick(View v) {
		
	}
}
