/*
 * Shows a ranking screen with two tabs, speed and miles, each backed by its own fragment. initView
 * looks up the radio buttons, and initEvent registers the listeners, builds the fragments and
 * opens the tab requested by the "ranking_mode" intent extra. Tab taps reach onCheckedChanged,
 * which maps the checked id to an index and calls switchBarItem. switchBarItem shows the fragment
 * at that index and hides the others in one transaction. fragmentList and tabButtonList are kept
 * index-aligned, so position 0 is speed and position 1 is miles.
 */
package com.ellavia.hover1.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.fragment.MilesFragment;
import com.ellavia.hover1.fragment.SpeedFragment;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 */
public class MyRankingActivity extends FragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Holds the most recent transaction; switchBarItem replaces it on every call and commits it.
	 */
	private FragmentTransaction transaction;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * 存储切换标题
	 */
	private List<RadioButton> tabButtonList;
	/**
	 * 存储切换的Fragment
	 */
	private List<Fragment> fragmentList;

	private RadioButton buttonSpeed;
	private RadioButton buttonMiles;
	private RadioGroup mRadig_group;

	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// 不恢复旧的Fragment：initializeFragments 每次新建一套，恢复的会与之重叠
		super.onCreate(null);
		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_my_ranking);
		initView();
		initEvent();
	}

	/**
	 * initView：初始化控件 initEvent：初始化事件
	 */
	private void initView() {
		// 初始化公共标题栏
		((TextView) findViewById(R.id.top_action_title))
				.setText(getText(R.string.ranking_title));

		mRadig_group = (RadioGroup) findViewById(R.id.sports_bottom_rg);
		buttonSpeed = (RadioButton) findViewById(R.id.sports_ranking_speed);
		buttonMiles = (RadioButton) findViewById(R.id.sports_ranking_miles);
		// 共享文件读取数据
		preferences = MyApplication.preferences;
		// The editor is opened here, but no method in this class writes through it.
		editor = preferences.edit();

	}

	private void initEvent() {
		// 初始化事件
		findViewById(R.id.top_action_back).setOnClickListener(this);
		mRadig_group.setOnCheckedChangeListener(this);

		// 初始化数据
		initializeFragments();

		Intent intent = getIntent();
		if (intent != null) {
			// The extra selects the starting tab: 0 opens speed and 1 opens miles; a missing extra
			// gives -1 and falls back to tab 0. With no intent at all, no fragment is added.
			int selection = intent.getIntExtra("ranking_mode", -1);
			if (selection != -1) {
				switch (selection) {
				case 0:
					tabButtonList.get(0).setSelected(true);
					tabButtonList.get(1).setSelected(false);
					break;

				case 1:
					tabButtonList.get(0).setSelected(false);
					tabButtonList.get(1).setSelected(true);
					// 勾选里程页签（暂不监听，下面的switchBarItem已负责切换）
					mRadig_group.setOnCheckedChangeListener(null);
					tabButtonList.get(1).setChecked(true);
					mRadig_group.setOnCheckedChangeListener(this);
					break;
				}

				switchBarItem(selection);
			} else {
				switchBarItem(0);
			}
		}
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	private void initializeFragments() {
		// New fragment instances are created on every call, which is why onCreate discards saved
		// state. Index i here must match index i in tabButtonList.
		fragmentList = new ArrayList<>();
		fragmentList.add(new SpeedFragment());
		fragmentList.add(new MilesFragment());

		tabButtonList = new ArrayList<>(fragmentList.size());
		tabButtonList.add(buttonSpeed);
		tabButtonList.add(buttonMiles);
	}

	/**
	 * switchBarItem(int position) 通过position切换fragment
	 * 
	 * @param position
	 */
	public void switchBarItem(int position) {
		FragmentManager fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		// Example: position 1 with only the speed fragment added adds and shows miles, then hides
		// speed and unchecks its button.
		for (int i = 0; i < fragmentList.size(); i++) {
			Fragment fragment = fragmentList.get(i);
			RadioButton button = tabButtonList.get(i);
			if (position == i) {
				if (fragment.isAdded()) {
					// An already-added fragment gets onResume called on it directly, and onPause
					// for the hidden one below, instead of going through a lifecycle change.
					fragment.onResume();
					button.setSelected(true);
				} else {
					transaction.add(R.id.fragment_container, fragment);
					button.setSelected(true);
				}
				transaction.show(fragment);
			} else {
				if (fragment.isAdded()) {
					fragment.onPause();
					transaction.hide(fragment);
					RadioButton tab = tabButtonList.get(i);
					tab.setChecked(false);
				}
			}

		}

		// commit schedules the transaction, so the add, show and hide calls take effect
		// asynchronously on the main thread.
		transaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// -1 marks a checked id that belongs to neither tab, so the range check below skips
		// switching.
		int tabPosition = -1;
		switch (checkedId) {
		case R.id.sports_ranking_speed: {
			tabButtonList.get(0).setSelected(true);
			tabButtonList.get(1).setSelected(false);
			tabPosition = 0;
			break;
		}
		case R.id.sports_ranking_miles: {
			tabButtonList.get(0).setSelected(false);
			tabButtonList.get(1).setSelected(true);
			tabPosition = 1;
			break;
		}
		}
		if (tabPosition > -1 && tabPosition < tabButtonList.size()) {
			tabButtonList.get(tabPosition).setSelected(true);
			switchBarItem(tabPosition);
		}

	}

}
