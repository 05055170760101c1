/*
 * Drives a connected device's lights over Bluetooth. The user picks a color on a ColorPickView,
 * taps preset colors or modes, or drags a brightness seek bar. Each action builds an ASCII hex
 * frame: "AA33" plus mode bytes, the RGB value, a brightness byte, a byte counting zero bits, and
 * "BB". That frame is handed to LFBluetootService, usually after a 200 ms delay. The last color,
 * brightness, on/off state and mode are kept in the shared preferences from MyApplication, so
 * onCreate and onResume can restore the screen and later frames can reuse them. A broadcast
 * receiver tracks the GATT connection in isConnect, and a background thread feeds random bar
 * heights to mColorhandler while connected in music mode; frames are only sent while isLightOpen
 * is true.
 */
package com.ellavia.hover1.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.Utils;
import com.ellavia.hover1.view.ColorPickView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The activity is its own listener for the seek bar, the buttons and the touch on mLin_light, so a
 * single onClick switch handles every button.
 */
public class LightNewActivity extends AppCompatActivity
		implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * D gates the debug logging in the receiver; as a compile-time true constant, those logs
	 * always run.
	 */
	private static final boolean D = true;
	private static String TAG = LightNewActivity.class.getSimpleName();

	private TextView mTextview_title;
	private ColorPickView myView;
	private ImageView select_gone, select_visible, select_red, select_blue, select_green, select_yellow;
	private ImageView h_green, h_blue, h_red, h_yellow;
	private SeekBar mSeekbar_color;
	private ImageView mImage_open_close;
	private LinearLayout mLin_color_select,mLin_color_choose;
	private LinearLayout mLin_light;
	private TextView mTextview_solid, mTextview_random, mTextview_stealth, mTextview_mode;
	/**
	 * isColorSelect mirrors whether the mode list mLin_color_select is showing; setColorChoose and
	 * setColorUnchoose keep the two in step.
	 */
	private boolean isColorSelect = false;
	private TextView txtColor;

	/**
	 * result holds the last frame built by a click or the seek bar. Posted runnables read this
	 * field when they fire, not when they are posted, so a second action within 200 ms replaces
	 * what the first one sends.
	 */
	private String result;
	/**
	 * result1 holds the frame from UpdateLight, separate from result, so picker updates and button
	 * actions don't overwrite each other's pending frame.
	 */
	private String result1;
	private int redValue;
	private int greenValue;
	private String color_rgb;
	private String color_liangdu;
	private float eventX;
	private float eventY;
	private float yx;
	private float yy;
	private float yuan_x;
	private float yuan_y;
	private float x_x;
	private float x_y;
	private float ex;
	private float ey;
	private double atan;
	private float velocity;
	private String light_text_mode;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * isConnect is set by GATT broadcasts and by valid incoming data frames; together with isMusic
	 * it gates the background icon loop and the logo animation in message 3. Both are volatile,
	 * since the loop's thread reads what the main thread sets.
	 */
	private volatile boolean isConnect=false;
	private volatile boolean isMusic=false;
	private ImageView lightMusicLogo,
			lightMusic01,lightMusic02,lightMusic03,lightMusic04,lightMusic05,lightMusic06,lightMusic07,lightMusic08,lightMusic09,lightMusic10,lightMusic11,lightMusic12,
	        lightMusic13,lightMusic14,lightMusic15,lightMusic16,lightMusic17,lightMusic18,lightMusic19,lightMusic20,lightMusic21,lightMusic22,lightMusic23,lightMusic24,
			lightMusic25,lightMusic26,lightMusic27,lightMusic28,lightMusic29,lightMusic30;
	/**
	 * resultList holds the thirty bar ImageViews in display order, so character i of a
	 * musicIndexes string drives bar i.
	 */
	private List<ImageView> resultList;
	/**
	 * musicIconArray maps a digit to a bar image; showMusicIcon uses the digit directly as the
	 * array index.
	 */
	private int[] musicIconArray;
	private String musicIndexes;
	private Handler mTimerHandler;
	private Animation operatingAnim;
	public static boolean flagOfColorChange = false;

	private Bitmap bitmap;
	private int pixel;
	private Set<String> siteno;
	private String current_rgb;
	private String musicIndexCsv;
	private String carStyle;

	/**
	 * COLOR_CHANGE is the what value that mColorhandler maps to UpdateLight; the values 2, 3 and 4
	 * appear as literals elsewhere.
	 */
	private static final int COLOR_CHANGE=1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this,R.color.black);
		setContentView(R.layout.activity_my_light);
		MyApplication.addActivity(this);
		//保持屏幕常亮
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The filter covers bond state and the service's GATT actions. The receiver registered
		// here is unregistered in onDestroy, so the two calls belong together.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		registerReceiver(mReceiver, intentFilter);
		// initView must run before initEvent, because initEvent attaches listeners to the views
		// and reads the light_text_mode and carStyle values that initView loads.
		initView();
		initEvent();
	}

	private void initView() {
		findViewById(R.id.rl_brightness).setVisibility(View.GONE);
		preferences = MyApplication.preferences;
		editor = preferences.edit();
		// carStyle decides in initEvent whether the music button is shown; "01" is used when
		// nothing was saved.
		carStyle = preferences.getString("carStyle", "01");
		mTextview_title = (TextView) findViewById(R.id.top_action_title);
		select_gone = (ImageView) findViewById(R.id.select_gone);
		select_visible = (ImageView) findViewById(R.id.select_visible);
		select_red = (ImageView) findViewById(R.id.select_red);
		select_blue = (ImageView) findViewById(R.id.select_blue);
		select_green = (ImageView) findViewById(R.id.select_green);
		select_yellow = (ImageView) findViewById(R.id.select_yellow);
		h_green = (ImageView) findViewById(R.id.h_green);
		h_blue = (ImageView) findViewById(R.id.h_blue);
		h_red = (ImageView) findViewById(R.id.h_red);
		h_yellow = (ImageView) findViewById(R.id.h_yellow);
		mSeekbar_color = (SeekBar) findViewById(R.id.color_seekbar);
		mImage_open_close = (ImageView) findViewById(R.id.light_open_close);
		mLin_color_select = (LinearLayout) findViewById(R.id.light_text_select);
		mLin_light = (LinearLayout) findViewById(R.id.light_lin);
		mTextview_solid = (TextView) findViewById(R.id.light_solid);
		mTextview_random = (TextView) findViewById(R.id.light_random);
		mTextview_stealth = (TextView) findViewById(R.id.light_stealth);
		mLin_color_choose = (LinearLayout) findViewById(R.id.light_color_choose);
		mTextview_mode = (TextView) findViewById(R.id.light_text_mode);
		txtColor = (TextView) findViewById(R.id.txt_color);
		myView = (ColorPickView) findViewById(R.id.color_picker_view);
		mTimerHandler=new Handler();
		siteno=new HashSet<String>();
		siteno.add("a");
		siteno=preferences.getStringSet("device_saved",siteno);
		// initEvent compares the stored mode against string resources, so the saved value is the
		// label text itself, not a code.
		light_text_mode = preferences.getString("light_text_mode", getString(R.string.lightragment_solid));
		myView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener()
		{
			@Override
			public void onColorChange(int color)
			{
				// Integer.toHexString of an ARGB int yields bytes in A, R, G, B order. The top
				// byte therefore lands in mWhite and the next three in red, green and blue;
				// 0xFF00FF00 gives white 255, red 0, green 255, blue 0. The result is posted
				// through UpdateAllParameter rather than sent from here.
				String strColor = Integer.toHexString(color).toUpperCase();
				if (Utils.isHexChar(strColor))
				{
					byte[] byteColor = Utils.hexStringToBytes(strColor);
					mWhite = byteColor[0]&0xff;
					mRed = byteColor[1]&0xff;
					mGreen = byteColor[2]&0xff;
					mBlue = byteColor[3]&0xff;
					UpdateAllParameter();
				}
			}
		});
		//音乐灯颜色更新
		initMusicView();
		// testRandom2 starts the icon thread once per activity creation, and it ends when the
		// activity is destroyed; the thread does no drawing until a connection and music mode are
		// both present.
		testRandom2();
	}
	/**
	 * mBrightness is a percentage applied to each channel in UpdateLight and UpdateText; at 100
	 * the channels pass through unchanged.
	 */
	int mBrightness = 100;
	/**
	 * The channels start as pure red, so a frame built before the picker reports anything still
	 * carries a color.
	 */
	private int mWhite = 0;
	private int mRed = 255;
	private int mGreen = 0;
	private int mBlue = 0;

	private void initMusicView() {
		// Ten images are listed; the digits 0–8 drawn by testRandom2 index into the first nine.
		musicIconArray = new int[]{R.mipmap.light_music01, R.mipmap.light_music02, R.mipmap.light_music03, R.mipmap.light_music04, R.mipmap.light_music05,
				R.mipmap.light_music06, R.mipmap.light_music07, R.mipmap.light_music08, R.mipmap.light_music09, R.mipmap.light_music10};
		lightMusicLogo= (ImageView) findViewById(R.id.light_music_logo);
		lightMusic01 = (ImageView) findViewById(R.id.light_music01);
		lightMusic02 = (ImageView) findViewById(R.id.light_music02);
		lightMusic03 = (ImageView) findViewById(R.id.light_music03);
		lightMusic04 = (ImageView) findViewById(R.id.light_music04);
		lightMusic05 = (ImageView) findViewById(R.id.light_music05);
		lightMusic06 = (ImageView) findViewById(R.id.light_music06);
		lightMusic07 = (ImageView) findViewById(R.id.light_music07);
		lightMusic08 = (ImageView) findViewById(R.id.light_music08);
		lightMusic09 = (ImageView) findViewById(R.id.light_music09);
		lightMusic10 = (ImageView) findViewById(R.id.light_music10);
		lightMusic11 = (ImageView) findViewById(R.id.light_music11);
		lightMusic12 = (ImageView) findViewById(R.id.light_music12);
		lightMusic13 = (ImageView) findViewById(R.id.light_music13);
		lightMusic14 = (ImageView) findViewById(R.id.light_music14);
		lightMusic15 = (ImageView) findViewById(R.id.light_music15);
		lightMusic16 = (ImageView) findViewById(R.id.light_music16);
		lightMusic17 = (ImageView) findViewById(R.id.light_music17);
		lightMusic18 = (ImageView) findViewById(R.id.light_music18);
		lightMusic19 = (ImageView) findViewById(R.id.light_music19);
		lightMusic20 = (ImageView) findViewById(R.id.light_music20);
		lightMusic21 = (ImageView) findViewById(R.id.light_music21);
		lightMusic22 = (ImageView) findViewById(R.id.light_music22);
		lightMusic23 = (ImageView) findViewById(R.id.light_music23);
		lightMusic24 = (ImageView) findViewById(R.id.light_music24);
		lightMusic25 = (ImageView) findViewById(R.id.light_music25);
		lightMusic26 = (ImageView) findViewById(R.id.light_music26);
		lightMusic27 = (ImageView) findViewById(R.id.light_music27);
		lightMusic28 = (ImageView) findViewById(R.id.light_music28);
		lightMusic29 = (ImageView) findViewById(R.id.light_music29);
		lightMusic30 = (ImageView) findViewById(R.id.light_music30);
		// The list order matches layout ids 01 to 30, which is the order showMusicIcon walks.
		resultList = new ArrayList<>();
		resultList.add(lightMusic01);resultList.add(lightMusic02);resultList.add(lightMusic03);resultList.add(lightMusic04);
		resultList.add(lightMusic05);resultList.add(lightMusic06);resultList.add(lightMusic07);resultList.add(lightMusic08);
		resultList.add(lightMusic09);resultList.add(lightMusic10);resultList.add(lightMusic11);resultList.add(lightMusic12);
		resultList.add(lightMusic13);resultList.add(lightMusic14);resultList.add(lightMusic15);resultList.add(lightMusic16);
		resultList.add(lightMusic17);resultList.add(lightMusic18);resultList.add(lightMusic19);resultList.add(lightMusic20);
		resultList.add(lightMusic21);resultList.add(lightMusic22);resultList.add(lightMusic23);resultList.add(lightMusic24);
		resultList.add(lightMusic25);resultList.add(lightMusic26);resultList.add(lightMusic27);resultList.add(lightMusic28);
		resultList.add(lightMusic29);resultList.add(lightMusic30);

	}

	//测试随机
	private void testRandom2() {
		final Random r = new Random();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each round that finds both flags true writes a fresh 30-character string of
				// digits 0–8 into musicIndexes. It then asks mColorhandler (what 2) to draw it on
				// the main thread and waits 800 ms, so the bars change a little over once per
				// second. The loop ends once the activity is destroyed.
				while (!isDestroyed()) {
					if (isConnect && isMusic) {
						try {
							musicIndexes = "";
							for (int i = 0; i < 30; i++) {
								int index = r.nextInt(9);
								musicIndexes = musicIndexes + index;
							}
							mColorhandler.sendEmptyMessage(2);
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// Waits between checks rather than spin a core while not playing.
						try { Thread.sleep(100); } catch (InterruptedException e) { }
					}
				}
			}
		}).start();
	}

	/**
	 * Turns each of the first 30 characters into one bar. The characters are joined with commas
	 * and split again, and each piece is parsed as an int and used as the index into
	 * musicIconArray. For "305…", bar 1 gets light_music04, bar 2 light_music01 and bar 3
	 * light_music06. The string needs at least 30 digit characters, or drawing throws.
	 */
	private void showMusicIcon(String musicIndexes) {
		musicIndexCsv = "";
		for (int i = 0; i < 30; i++) {
			char c = musicIndexes.charAt(i);
			musicIndexCsv += (c + ",");
		}
		String[] musicIndexArray = musicIndexCsv.split(",");
		for (int i = 0; i < 30; i++) {
			resultList.get(i).setImageResource(musicIconArray[Integer.parseInt(musicIndexArray[i])]);
		}
	}
	/**
	 * Loads R.anim.music_xuanzhuan afresh on each call and gives it a linear interpolator, so the
	 * animation advances at a constant rate. Message 3 in mColorhandler calls this before starting
	 * the logo animation.
	 */
	private void setXuanZhuan() {
		operatingAnim = AnimationUtils.loadAnimation(LightNewActivity.this, R.anim.music_xuanzhuan);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Scales each channel by mBrightness percent and shows the three bytes as hex in txtColor. At
	 * 50 percent, red 255, green 128 and blue 0 show as 0x7F4000.
	 */
	private void UpdateText()
	{
		byte[] byteColor = new byte[3];
		byteColor[0] = (byte) ((mRed&0xff) * mBrightness / 100&0xff);
		byteColor[1] = (byte) ((mGreen&0xff) * mBrightness / 100&0xff);
		byteColor[2] = (byte) ((mBlue&0xff) * mBrightness / 100&0xff);
		txtColor.setText("当前颜色:    0x" + Utils.bytesToHexString(byteColor).toUpperCase() + " [红绿蓝]");
	}

	/**
	 * Builds the picker frame. The scaled RGB bytes become six uppercase hex digits, and the
	 * brightness byte is the stored liangdu_count level (default 10) as two hex digits. The
	 * checksum byte is the zero bits of both plus 15.
	 */
	private void UpdateLight()
	{
		byte[] byteColor = new byte[3];
		byteColor[0] = (byte) ((mRed&0xff) * mBrightness / 100&0xff);
		byteColor[1] = (byte) ((mGreen&0xff) * mBrightness / 100&0xff);
		byteColor[2] = (byte) ((mBlue&0xff) * mBrightness / 100&0xff);
		// For example, level 10 gives "0a" with 6 zero bits and color FF0000 has 16. zero is then
		// 37, and the frame is "AA33A105FF00000a25BB".
		color_liangdu = Integer.toHexString(preferences.getInt("liangdu_count", 10));
		if (color_liangdu.length() < 2) {
			color_liangdu = "0" + color_liangdu;
		}
		int s = getZeroOfTime(color_liangdu);
		current_rgb = Utils.bytesToHexString(byteColor).toUpperCase();
		// An all-black pick is replaced by the last stored color (red if none), so black is never
		// saved or sent. The resulting color is committed to color_rgb so preset and mode frames
		// reuse it.
		if (current_rgb.equals("000000")){
			current_rgb = preferences.getString("color_rgb","FF0000");
		}
		editor.putString("color_rgb", current_rgb).commit();
		int s1 = getZeroOfTime(current_rgb);
		zero = s + s1+15;
		String zeroHexString = Integer.toHexString(zero);
		if (zeroHexString.length() < 2) {
			zeroHexString = "0" + zeroHexString;
		}
		result1 = "AA33A105" + current_rgb + color_liangdu + zeroHexString + "BB";
		Log.i("current_rgb==",current_rgb+"result1=="+result1);
		// When the light is off, the frame is still built and the color saved; only the send is
		// skipped.
		if (isLightOpen) {
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(result1);
				}
			}, 200);
		}
	}

	/**
	 * Routes the picker update through mHandler as REFRESH, so UpdateLight runs on the activity's
	 * main thread, where that handler is created, rather than inside the picker callback.
	 */
	private void UpdateAllParameter() {
		Message msg = new Message();
		msg.what = REFRESH;
		mHandler.sendMessage(msg);
	}
	/**
	 * mHandler acts only on REFRESH; any other message is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
			{
				case REFRESH:
					UpdateLight();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * mColorhandler is the main-thread dispatcher shared by the icon thread and the click
	 * handlers. Message 1 rebuilds the picker frame and 2 draws musicIndexes. Message 3 starts the
	 * logo animation only when connected, in music mode and with the light on, and clears it
	 * otherwise; 4 always clears it.
	 */
	@SuppressLint("HandlerLeak")
	Handler mColorhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case COLOR_CHANGE:
					UpdateLight();
					break;
				case 2:
				// musicIndexes is read when the message is handled, so this draws whatever string
				// the thread wrote last.
				showMusicIcon(musicIndexes);
					break;
				case 3:
					if (isConnect) {
						if (isMusic) {
							if (isLightOpen) {
								setXuanZhuan();
								if (operatingAnim != null) {
									lightMusicLogo.startAnimation(operatingAnim);
								}
							}else{
								lightMusicLogo.clearAnimation();
							}
						} else {
							lightMusicLogo.clearAnimation();
						}
					}else{
						lightMusicLogo.clearAnimation();
					}
					break;
				case 4:
					lightMusicLogo.clearAnimation();
					break;
			}
		}
	};

	/**
	 * Wires every control to this activity's listener methods, then restores the saved mode. If
	 * the mode equals the music label, the color picker and presets are hidden and the music bars
	 * and logo are shown; otherwise the reverse.
	 */
	private void initEvent() {
		mTextview_title.setText(R.string.lightfragment_title);
		mSeekbar_color.setOnSeekBarChangeListener(this);
		h_green.setOnClickListener(this);
		h_blue.setOnClickListener(this);
		h_red.setOnClickListener(this);
		h_yellow.setOnClickListener(this);
		select_gone.setOnClickListener(this);
		mImage_open_close.setOnClickListener(this);
		mLin_color_choose.setOnClickListener(this);
		mLin_light.setOnTouchListener(this);
		mTextview_solid.setOnClickListener(this);
		mTextview_random.setOnClickListener(this);
		mTextview_stealth.setOnClickListener(this);
		mTextview_mode.setText(light_text_mode);
		if (light_text_mode.equals(getText(R.string.lightfragment_music))) {
			isMusic=true;
			findViewById(R.id.fl_light_color).setVisibility(View.GONE);
			findViewById(R.id.ll_presets).setVisibility(View.GONE);
			findViewById(R.id.ll_light_music).setVisibility(View.VISIBLE);
			findViewById(R.id.light_music_logo).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.fl_light_color).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_presets).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_light_music).setVisibility(View.GONE);
			findViewById(R.id.light_music_logo).setVisibility(View.GONE);
		}
		findViewById(R.id.light_back).setOnClickListener(this);
		findViewById(R.id.light_music).setOnClickListener(this);
		// The music button appears only for carStyle "02"; for any other stored value, including
		// the default "01", it stays hidden.
		if (carStyle.equals("02")){
			findViewById(R.id.light_music).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.light_music).setVisibility(View.GONE);
		}

	}


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The seek bar is inverted: a stored color_liangdu of 255 (the default) puts the thumb at
		// 0, and a stored 55 puts it at 200.
		int liangdu = preferences.getInt("color_liangdu", 255);
		mSeekbar_color.setProgress(255-liangdu);
		// isLightOpen defaults to true, so a first launch treats the light as on and frames are
		// sent.
		isLightOpen = preferences.getBoolean("isLightOpen", true);
		if (isLightOpen) {
			mImage_open_close.setImageResource(R.mipmap.lights_start);
		} else {
			mImage_open_close.setImageResource(R.mipmap.lights_close);
		}
	}

	boolean isLightOpen = true;
	/**
	 * liangduCount is the 1–10 level last derived from the seek bar; it is saved as liangdu_count,
	 * which UpdateLight reads.
	 */
	private int liangduCount=0;
	/**
	 *   拖动条停止拖动的时候调用
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch ((seekBar.getId())) {
			case R.id.color_seekbar:
				// The work runs 200 ms later on mTimerHandler and reads the bar's progress at that
				// moment, not at release time.
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						color_rgb = preferences.getString("color_rgb", "FF0000");
						preferences.getString("color_data_new", "33FFFF");
						// Progress maps to a level in steps of 25, with high progress meaning a
						// low level: 0–25 gives 10, 26–50 gives 9, and 226–255 gives 1. A progress
						// above 255 leaves the previous level in place.
						if (mSeekbar_color.getProgress() <= 25) {
							liangduCount=10;
						} else if (mSeekbar_color.getProgress() <= 50) {
							liangduCount=9;
						} else if (mSeekbar_color.getProgress() <= 75) {
							liangduCount=8;
						} else if (mSeekbar_color.getProgress() <= 100) {
							liangduCount=7;
						} else if (mSeekbar_color.getProgress() <= 125) {
							liangduCount=6;
						} else if (mSeekbar_color.getProgress() <= 150) {
							liangduCount=5;
						} else if (mSeekbar_color.getProgress() <= 175) {
							liangduCount=4;
						} else if (mSeekbar_color.getProgress() <= 200) {
							liangduCount=3;
						} else if (mSeekbar_color.getProgress() <= 225) {
							liangduCount=2;
						} else if (mSeekbar_color.getProgress() <= 255) {
							liangduCount=1;
						}
						color_liangdu = Integer.toHexString(liangduCount);
						Log.d(TAG, "progress" + mSeekbar_color.getProgress());
						Log.d(TAG, "color_liangdu" + color_liangdu);
						if (color_liangdu.length() < 2) {
							color_liangdu = "0" + color_liangdu;
						}
						// The checksum byte here is the stored color's zero bits plus the level's
						// zero bits plus 6. For FF0000 (16) and level 10 "0a" (6) it is 28, so the
						// frame is "AA33FFF5FF00000a1cBB".
						int s = getZeroOfTime(color_rgb);
						int s1 = getZeroOfTime(color_liangdu);
						zero = s + s1+6;
						String zeroHexString = Integer.toHexString(zero);
						if (zeroHexString.length() < 2) {
							zeroHexString = "0" + zeroHexString;
						}
						result = "AA33FFF5" + color_rgb + color_liangdu + zeroHexString + "BB";
					// Both the inverted progress and the level are committed even when the light
					// is off, so onResume and UpdateLight see the new brightness later.
					editor.putInt("color_liangdu",255-mSeekbar_color.getProgress());
					editor.putInt("liangdu_count",liangduCount);
					editor.commit();
						if(isLightOpen){
							Log.i(TAG, "resultProgress=" + result);
							LFBluetootService.getInstent().sendHexString(result);
						}
					}
				}, 200);
				break;
			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public static final int REFRESH = 1;

	/**
	 * Returning true consumes every touch on mLin_light, the only view this listener is attached
	 * to, so that view's own touch handling never runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	// 为点击事件设置监听
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.light_music:
				isMusic=true;
				// Message 3 starts the logo animation only if a connection already exists and the
				// light is on.
				mColorhandler.sendEmptyMessage(3);
				findViewById(R.id.fl_light_color).setVisibility(View.GONE);
				findViewById(R.id.ll_presets).setVisibility(View.GONE);
				findViewById(R.id.ll_light_music).setVisibility(View.VISIBLE);
				findViewById(R.id.light_music_logo).setVisibility(View.VISIBLE);
				color_rgb = preferences.getString("color_rgb", "FF0000");
				editor.putInt("color_liangdu",255)
						.putString("color_data_new", "33A505")
						.putString("light_text_mode", getString(R.string.lightfragment_music))
						.commit();
				mTextview_mode.setText("Music");
				// The brightness byte is fixed at FF here, so only the color's zero bits are added
				// to the 14 of "33A505": FF0000 gives 16 + 14 = 30 and the frame
				// "AA33A505FF0000FF1eBB". A six-digit color has 0–24 zero bits, so the value is
				// 14–38 and is padded to two hex digits.
				zero = getZeroOfTime(color_rgb)+14;
				String zeroHexString = String.format("%02x", zero);
				result = "AA33A505" + color_rgb + "FF" + zeroHexString + "BB";
				Log.i("music_send==", result);
				if (isLightOpen) {
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(result);
						}
					}, 200);
				}
				setColorUnchoose();
				break;
			case R.id.light_back:
				this.finish();
				break;
			case R.id.h_green:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.VISIBLE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				setLightGreen();
				Log.e("-------", "setLightGreen");
				break;
			case R.id.h_blue:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.VISIBLE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				setLightBlue();
				Log.e("-------", "setLightBlue");
				break;
			case R.id.h_red:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.VISIBLE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				// The static flag on ColorPickView is set only by the red preset.
				ColorPickView.lightOfColorChange=true;
				setLightRed();
				break;
			case R.id.h_yellow:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.VISIBLE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				setLightYellow();
				break;
			case R.id.select_gone:
				myView.setVisibility(View.VISIBLE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.GONE);
				select_gone.setVisibility(View.GONE);
				break;
			case R.id.light_open_close:
				// Turning off sends its string after 200 ms, while turning on sends immediately.
				// In both cases the new state is committed so onResume restores it.
				if (isLightOpen) {
					mImage_open_close.setImageResource(R.mipmap.lights_close);
					result = "RDA+V9";
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendString(result);
						}
					}, 200);
					isLightOpen = false;
				} else {
					isLightOpen = true;
					LFBluetootService.getInstent().sendString("RDA+V8");
					mImage_open_close.setImageResource(R.mipmap.lights_start);
				}
				editor.putBoolean("isLightOpen", isLightOpen).commit();
				break;
			case R.id.light_solid:
				isMusic=false;
				mColorhandler.sendEmptyMessage(4);
				findViewById(R.id.fl_light_color).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_presets).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_light_music).setVisibility(View.GONE);
				findViewById(R.id.light_music_logo).setVisibility(View.GONE);
				color_rgb = preferences.getString("color_rgb", "FF0000");
				// The checksum is the color's zero bits plus 15 with brightness fixed at FF. Red
				// FF0000 gives 31, so the frame is "AA33A105FF0000FF1fBB".
				zero = getZeroOfTime(color_rgb)+15;
				zero_liangdu = String.format("%02x", zero);
				result = "AA33A105" + color_rgb + "FF" + zero_liangdu + "BB";
				if (isLightOpen) {
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(result);
						}
					}, 200);
				}
				editor.putInt("color_liangdu", 255)
						.putString("color_data_new", "33A105")
						.putString("light_text_mode", getString(R.string.lightragment_solid))
						.commit();
				mTextview_mode.setText("Solid");
				setColorUnchoose();
				break;
			case R.id.light_random:
				isMusic=false;
				mColorhandler.sendEmptyMessage(4);
				findViewById(R.id.fl_light_color).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_presets).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_light_music).setVisibility(View.GONE);
				findViewById(R.id.light_music_logo).setVisibility(View.GONE);
				color_rgb = preferences.getString("color_rgb", "FF0000");
				editor.putInt("color_liangdu", 255)
						.putString("color_data_new", "33A205")
						.commit();
				zero = getZeroOfTime(color_rgb)+15;
				zero_liangdu = String.format("%02x", zero);
				// Same checksum as the solid mode but with the "AA33A205" prefix; red gives
				// "AA33A205FF0000FF1fBB".
				result = "AA33A205" + color_rgb + "FF" + zero_liangdu + "BB";
				if (isLightOpen) {
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(result);
						}
					}, 200);
				}
				editor.putInt("color_liangdu", 255)
						.commit();
				editor.putString("light_text_mode", getString(R.string.lightfragment_random)).commit();
				mTextview_mode.setText("Random");
				setColorUnchoose();
				break;
			case R.id.light_stealth:
				isMusic=false;
				mColorhandler.sendEmptyMessage(4);
				findViewById(R.id.fl_light_color).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_presets).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_light_music).setVisibility(View.GONE);
				findViewById(R.id.light_music_logo).setVisibility(View.GONE);
				color_rgb = preferences.getString("color_rgb", "FF0000");
				editor.putInt("color_liangdu",255)
						.putString("color_data_new", "33A405")
						.putString("light_text_mode", getString(R.string.lightfragment_stealth))
						.commit();
				// The shown label is a literal, while the saved mode is the lightfragment_stealth
				// resource that initEvent compares against.
				mTextview_mode.setText("Strobe");
				zero = getZeroOfTime(color_rgb)+15;
				String zeroHexString3 = String.format("%02x", zero);
				result = "AA33A405" + color_rgb + "FF" + zeroHexString3 + "BB";
				if (isLightOpen) {
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString(result);
						}
					}, 200);
				}
				setColorUnchoose();
				break;
			case R.id.light_color_choose:
				// Toggles the mode list; every mode button also closes it through
				// setColorUnchoose.
				if (isColorSelect) {
					setColorUnchoose();
				} else {
					setColorChoose();
				}
				break;

		}
	}

	private void setColorUnchoose() {
		mLin_color_select.setVisibility(View.GONE);
		isColorSelect = false;
	}

	private void setColorChoose() {
		isColorSelect = true;
		mLin_color_select.setVisibility(View.VISIBLE);
	}

	/**
	 * zero is scratch state shared by every frame builder and holds the last checksum value
	 * computed.
	 */
	private int zero;
	/**
	 * zero_liangdu is set by the solid and random branches and holds their checksum as two hex
	 * digits.
	 */
	private String zero_liangdu;
	/**
	 * 设置灯光为蓝灯
	 */
	private void setLightBlue() {
		// Each preset first stores its color so later mode frames use it. It then takes brightness
		// straight from the seek bar as 255 minus progress, not the 1–10 level. Progress 0 gives
		// "ff" with no zero bits, so zero is 31 and the frame is "AA33A1050000FFff1fBB".
		editor.putString("color_rgb", "0000FF").commit();
		color_liangdu = Integer.toHexString(255-mSeekbar_color.getProgress());
		Log.e("mSeekbar_color-------", "mSeekbar_color.getProgress()" + color_liangdu);
		Log.e("mSeekbar_color-------", "color_liangdu.getProgress()" + color_liangdu);
		Log.e("mSeekbar_color-------", "mSeekbar_color.getProgress()" + mSeekbar_color.getProgress());
		if (color_liangdu.length() < 2) {
			color_liangdu = "0" + color_liangdu;
		}
		int s = getZeroOfTime(color_liangdu);
		Log.e("mSeekbar_color-------", "s.getProgress()" + s);
		zero = s + 31;
		String zeroHexString = Integer.toHexString(zero);
		if (zeroHexString.length() < 2) {
			zeroHexString = "0" + zeroHexString;
		}
		result = "AA33A1050000FF" + color_liangdu + zeroHexString + "BB";
		if (isLightOpen) {
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(result);
				}
			}, 200);
		}
	}

	/**
	 * 设置灯光为红色
	 */
	private void setLightRed() {
		// Same steps as the blue preset with color FF0000. Progress 100 gives brightness 155, "9b"
		// = 10011011 with 3 zero bits, so zero is 34 and the frame is "AA33A105FF00009b22BB".
		editor.putString("color_rgb", "FF0000").commit();

		color_liangdu = Integer.toHexString(255-mSeekbar_color.getProgress());
		Log.d(TAG, "mSeekbar_color.getProgress()" + mSeekbar_color.getProgress());
		Log.d(TAG, "mSeekbar_color.getProgress()" + mSeekbar_color.getProgress());
		Log.d(TAG, "mSeekbar_color.getProgress()" + mSeekbar_color.getProgress());
		if (color_liangdu.length() < 2) {
			color_liangdu = "0" + color_liangdu;
		}
		int s = getZeroOfTime(color_liangdu);
		zero = s + 31;
		String zeroHexString = Integer.toHexString(zero);
		if (zeroHexString.length() < 2) {
			zeroHexString = "0" + zeroHexString;
		}
		result = "AA33A105FF0000" + color_liangdu + zeroHexString + "BB";
		if (isLightOpen) {
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(result);
				}
			}, 200);
		}
	}

	/**
	 * 设置灯光为黄色
	 */
	private void setLightYellow() {
		// "33A105" has 15 zero bits and FFFF00 has 8, so this adds 23. Progress 55 gives 200, "c8"
		// = 11001000 with 5 zero bits, so zero is 28 and the frame is "AA33A105FFFF00c81cBB".
		editor.putString("color_rgb", "FFFF00").commit();

		color_liangdu = Integer.toHexString(255-mSeekbar_color.getProgress());
		if (color_liangdu.length() < 2) {
			color_liangdu = "0" + color_liangdu;
		}
		int s = getZeroOfTime(color_liangdu);
		zero = s + 23;
		String zeroHexString = Integer.toHexString(zero);
		if (zeroHexString.length() < 2) {
			zeroHexString = "0" + zeroHexString;
		}
		result = "AA33A105FFFF00" + color_liangdu + zeroHexString + "BB";
		if (isLightOpen) {
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(result);
				}
			}, 200);
		}

	}

	/**
	 * 设置灯光为绿色
	 */
	private void setLightGreen() {
		// If the bar sits at 255, brightness is 0, padded to "00" with 8 zero bits, so zero is 39
		// and the frame is "AA33A10500FF000027BB".
		editor.putString("color_rgb", "00FF00").commit();
		color_liangdu = Integer.toHexString(255-mSeekbar_color.getProgress());
		if (color_liangdu.length() < 2) {
			color_liangdu = "0" + color_liangdu;
		}
		int s = getZeroOfTime(color_liangdu);
		zero = s + 31;
		String zeroHexString = Integer.toHexString(zero);
		if (zeroHexString.length() < 2) {
			zeroHexString = "0" + zeroHexString;
		}
		result = "AA33A10500FF00" + color_liangdu + zeroHexString + "BB";
		if (isLightOpen) {
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString(result);
				}
			}, 200);
		}
	}

	// Counts the zero bits of the hex string (4 bits per hex digit)
	public static int getZeroOfTime(String binaryUnsign) {
		// Each loop pass clears the lowest set bit (binary & (binary - 1)), so the loop runs once
		// per one bit. "0a" is 1010, giving two passes and 8 − 2 = 6. Leading zero digits count,
		// so "a" gives only 2. Non-hex input, or an eight-digit value above 7FFFFFFF, makes
		// parseInt throw NumberFormatException.
		int lifes = 0;
		int binary = Integer.parseInt(binaryUnsign, 16);
		while (binary != 0) {
			lifes += 1;
			binary &= binary - 1;
		}
		return binaryUnsign.length() * 4 - lifes;
	}

	/**
	 * Keeps isConnect in step with the service's GATT broadcasts; bond changes and service
	 * discovery are only logged.
	 */
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state) {
					case BluetoothDevice.BOND_BONDED:
						Log.e(TAG, "BluetoothDevice bonded");
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.e(TAG, "BluetoothDevice bonding");
						break;
					case BluetoothDevice.BOND_NONE:
						Log.e(TAG, "BluetoothDevice not bonded");
						break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
				// Setting isConnect lets the icon loop start drawing and lets message 3 start the
				// logo animation.
				isConnect=true;
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				// Clearing isConnect pauses the icon loop and makes message 3 clear the logo
				// animation.
				isConnect=false;
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				Log.i("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
				byte[] keyValues = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", String.valueOf(keyValues));
				// A data packet counts only when it is exactly six bytes, starting with AA and
				// ending with BB. Such a packet sets isConnect just as the connected broadcast
				// does. Bytes 1 to 3 are read as a command and two values, padded to two hex
				// digits and logged.
				if (keyValues.length == 6 && (keyValues[0] & 0xFF) == 0xAA && (keyValues[5] & 0xFF) == 0xBB) {
					isConnect=true;
					int command = keyValues[1] & 0xFF;
					int valueH = keyValues[2] & 0xFF;
					int valueL = keyValues[3] & 0xFF;
					byte[] rawValue = new byte[2];
					rawValue[0] = keyValues[2];
					rawValue[1] = keyValues[3];
					byte h = rawValue[0];
					byte l = rawValue[1];
					Log.d(TAG, "command=" + command + "valueH=" + valueH + "valueL=" + valueL);
					String data_valueH = Integer.toHexString(valueH);
					if (data_valueH.length() < 2) {
						data_valueH = "0" + data_valueH;
					}
					String data_valueL = Integer.toHexString(valueL);
					if (data_valueL.length() < 2) {
						data_valueL = "0" + data_valueL;
					}
					switch (command) {
						default:
							break;
					}
				}
			}
		}
	};
}
