/*
 * Lets the user choose a music source: Spotify, the system music player, or none. The choice is
 * saved under the "music_type" key of the shared preferences owned by MyApplication. initView
 * reads that key to mark the saved choice with a check icon, and initEvent wires up the click
 * handlers. Each turn method updates the icons and rewrites the key. Spotify and the system player
 * are saved only after they have been launched.
 */
package com.ellavia.hover1.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

import java.util.List;

/*
 * 音乐设置
 */
public class MusicControlActivity extends AppCompatActivity implements
		View.OnClickListener {

	private static String TAG = "MusicControlActivity";

	private LinearLayout mLin_spotify;
	private LinearLayout mLin_itunes;// 音乐播放器
	private LinearLayout mLin_local;// 本地音乐
	private ImageView mImage_back; // back
	private TextView mText_title;

	private ImageView mImage_music_select;
	private ImageView mImage_spotify_select;

	/**
	 * Both fields point at the single preferences object held by MyApplication; each turn method
	 * opens a new editor on it before writing.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_musci_control);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initView();
		initEvent();
	}

	private void initEvent() {
		mText_title.setText(R.string.musiccontrol_title);

		mLin_spotify.setOnClickListener(this);
		mLin_itunes.setOnClickListener(this);
		mImage_back.setOnClickListener(this);
		mLin_local.setOnClickListener(this);

		// Every installed package name is written to the debug log; the result is not used to
		// decide which options are shown.
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			Log.d(TAG, packageInfos.get(i).packageName);

		}
	}

	private void initView() {
		mText_title = (TextView) findViewById(R.id.top_action_title);
		mImage_back = (ImageView) findViewById(R.id.top_action_back);

		mLin_spotify = (LinearLayout) findViewById(R.id.music_spotify);
		mLin_itunes = (LinearLayout) findViewById(R.id.music_itunes);
		mLin_local = (LinearLayout) findViewById(R.id.music_local);

		// 选中图标显示
		mImage_music_select = (ImageView) findViewById(R.id.music_select);
		mImage_spotify_select = (ImageView) findViewById(R.id.spotify_select);

		// 共享文件中获取数据
		preferences = MyApplication.preferences;
		// "Select your music" is both the default and the value turnNone writes, so when nothing
		// has been saved yet both check icons keep whatever the layout defines.
		String music_type = preferences.getString("music_type",
				"Select your music");

		if ("Spotify".equals(music_type)) {
			mImage_spotify_select
					.setImageResource(R.mipmap.music_spotify_select);
		} else if ("Music".equals(music_type)) {
			mImage_music_select
					.setImageResource(R.mipmap.music_spotify_select);
		}
	}

	@Override
	public void onClick(View v) {

		// The ids do not match the handler names: music_local clears the selection, and
		// music_itunes opens the system music player.
		switch (v.getId()) {
		case R.id.top_action_back:
			finish();
			break;

		case R.id.music_spotify:
			turnSpotify();
			break;

		case R.id.music_local:
			turnNone();
			break;

		case R.id.music_itunes:
			turnLocalMusic();
			break;

		default:
			break;
		}
	}

	// spotify事件
	public void turnSpotify() {
		Log.d(TAG, "spotify");
		// This returns null when no Spotify package is installed, which leads to the toast branch
		// where nothing is saved.
		Intent mIntent = getPackageManager().getLaunchIntentForPackage(
				"com.spotify.music");
		if (mIntent != null) {
			mImage_spotify_select
					.setImageResource(R.mipmap.music_spotify_select);

			// The preference is written only after the launch call, so a failed lookup never
			// changes the stored choice; commit writes synchronously before returning.
			startActivity(mIntent);
			// 共享文件保存数据
			editor = preferences.edit();
			editor.putString("music_type", "Spotify");
			editor.commit();

		} else {
			Toast.makeText(MusicControlActivity.this,
					R.string.music_control_spotify_not_exists,
					Toast.LENGTH_LONG).show();
		}

	}

	public void turnNone() {
		Log.d(TAG, "Select your music");
		// 共享文件保存数据
		editor = preferences.edit();
		editor.putString("music_type", "Select your music");
		editor.commit();
		// 清除选中图标
		mImage_music_select.setImageDrawable(null);
		mImage_spotify_select.setImageDrawable(null);
	}

	// 调用本地播放器
	public void turnLocalMusic() {

		Log.d(TAG, "local");

		// The check icon is set before the launch is attempted and is removed again in the catch
		// block if no activity handles the action.
		mImage_music_select.setImageResource(R.mipmap.music_spotify_select);

		try {
			// This is an implicit intent, so the system picks the handler; when none is
			// registered, startActivity throws ActivityNotFoundException.
			startActivity(new Intent("android.intent.action.MUSIC_PLAYER"));
		} catch (ActivityNotFoundException e) {
			// 没有音乐播放器：不选中，不保存
			mImage_music_select.setImageDrawable(null);
			return;
		}

		// 共享文件保存数据
		editor = preferences.edit();
		// This line is reached only when startActivity returned normally.
		editor.putString("music_type", "Music");
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
