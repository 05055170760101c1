/*
 * Lets the user pick one of three riding modes. Each mode button swaps the mode picture, title,
 * description and the three level images, and writes the matching mode constant to
 * MyApplication.preferences under Constants.PREFERENCE_MODE_SELECT at the moment it is tapped. The
 * save label and the back arrow both just close the screen, since the choice is already stored. A
 * mode stays in force until another button is tapped.
 */
package com.ellavia.hover1.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

public class ModeSelectActivity extends AppCompatActivity implements View.OnClickListener {
	private Button  mButton_beginner;
	private Button mButton_Inter;
	private Button mButton_Advanced;
	/**
	 * Created in initView from MyApplication.preferences, so initView must run before any click
	 * handler can write.
	 */
	private SharedPreferences.Editor editor;
	private ImageView mImage_Mode;
	private ImageView mImage_speed;
	private ImageView mImage_force;
	private ImageView mImage_sensivity;
	private TextView mTextview_title;
	private TextView mTextview_content;
	private TextView mTextview_action_title;
	private TextView mTextview_action_tv;
	private ImageView mImage_back;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this,R.color.black);
		setContentView(R.layout.activity_mode_select);
		MyApplication.addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//初始化界面
		initView();
		//设置监听器
		initEvent();
	}

	/**
	 * 设置监听器
	 */
	private void initEvent() {
		//设置顶部栏布局
		mTextview_action_title.setText(R.string.mode_top_title);
		//初学者监听器
		mButton_beginner.setOnClickListener(this);
		// All five views share this class's onClick, which dispatches on the view id.
		mButton_Inter.setOnClickListener(this);
		mButton_Advanced.setOnClickListener(this);
		mTextview_action_tv.setOnClickListener(this);
		mImage_back.setOnClickListener(this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mButton_beginner = (Button) this.findViewById(R.id.mode_beginner_btn);
		mButton_Inter = (Button) findViewById(R.id.mode_inter_btn);
		mButton_Advanced = (Button) findViewById(R.id.mode_advance_btn);

		mImage_Mode = (ImageView) findViewById(R.id.mode_image);

		mImage_speed = (ImageView) findViewById(R.id.mode_speed_image);
		mImage_force = (ImageView) findViewById(R.id.mode_force_image);
		mImage_sensivity = (ImageView) findViewById(R.id.mode_sensitivity_image);

		mTextview_title = (TextView) findViewById(R.id.mode_select_title);
		mTextview_content = (TextView) findViewById(R.id.beginner_content);

		mTextview_action_title = (TextView) findViewById(R.id.top_action_title);
		mTextview_action_tv = (TextView) findViewById(R.id.top_action_tv);
		mImage_back = (ImageView) findViewById(R.id.top_action_back);

		// The top action text becomes the save label, but tapping it only finishes the activity,
		// the same as the back arrow.
		mTextview_action_tv.setText(R.string.top_action_save);
		editor = MyApplication.preferences.edit();
	}

	@Override
	public void onClick(View v) {
		// Ids with no case fall through to default and do nothing.
		switch (v.getId()) {
			case R.id.mode_beginner_btn:
				changeViewBeginner();
				break;
			case R.id.mode_inter_btn:
				changeViewInter();
				break;
			case R.id.mode_advance_btn:
				changeViewAdvanced();
				break;
			case R.id.top_action_back:
				finish();
				break;
			// No write happens here, because the mode was committed when its button was tapped.
			case R.id.top_action_tv:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * 骑行模式：资深模式
	 */
	private void changeViewAdvanced() {
		mImage_Mode.setImageResource(R.mipmap.mode_advanced);
		mTextview_title.setText(R.string.advanced);
		mTextview_content.setText(R.string.advanced_content);
		// The speed, force and sensitivity images all receive the same resource, so the three
		// levels always look the same for a given mode.
		mImage_speed.setImageResource(R.mipmap.mode_speed_advance);
		mImage_force.setImageResource(R.mipmap.mode_speed_advance);
		mImage_sensivity.setImageResource(R.mipmap.mode_speed_advance);
		editor.putString(Constants.PREFERENCE_MODE_SELECT,Constants.PREFERENCE_MODE_ADVANCED);
		// commit writes synchronously, so the mode is stored before the user can leave the screen.
		editor.commit();
	}

	/**
	 * 骑行模式：中级模式
	 */
	private void changeViewInter() {
		mImage_Mode.setImageResource(R.mipmap.mode_intermediate);
		mTextview_title.setText(R.string.intermediate);
		mTextview_content.setText(R.string.intermediate_content);
		mImage_speed.setImageResource(R.mipmap.mode_speed_inter);
		mImage_force.setImageResource(R.mipmap.mode_speed_inter);
		mImage_sensivity.setImageResource(R.mipmap.mode_speed_inter);
		editor.putString(Constants.PREFERENCE_MODE_SELECT,Constants.PREFERENCE_MODE_INTERMEDIATE);
		editor.commit();
	}

	/**
	 * 骑行模式：初级模式
	 */
	private void changeViewBeginner() {
		mImage_Mode.setImageResource(R.mipmap.mode_beginner);
		mTextview_title.setText(R.string.beginner);
		mTextview_content.setText(R.string.beginner_content);
		mImage_speed.setImageResource(R.mipmap.mode_speed_beginner);
		mImage_force.setImageResource(R.mipmap.mode_speed_beginner);
		mImage_sensivity.setImageResource(R.mipmap.mode_speed_beginner);

		editor.putString(Constants.PREFERENCE_MODE_SELECT,Constants.PREFERENCE_MODE_BEGINNER);
		editor.commit();
	}
}
