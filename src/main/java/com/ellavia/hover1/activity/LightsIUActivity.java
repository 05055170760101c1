/*
 * Lets the user set a Bluetooth lamp's color, brightness, mode and on/off state, sending each
 * change as a text command through LFBluetootService. A fixed hex frame follows each command 100
 * ms later. Colors come from four preset swatches, from an OldColorPickView whose callbacks are
 * queued through mHandler into UpdateLight, and from a seek bar whose released position becomes
 * the brightness. Every send path reads and writes the same SharedPreferences keys ("color_rgb",
 * "color_liangdu_iu", "light_text_mode", "isLightOpen"), so later commands reuse the last stored
 * color and brightness. onCreate must run initView before initEvent, because initEvent wires
 * listeners onto the views that initView looks up.
 */
package com.ellavia.hover1.activity;

import android.animation.ValueAnimator;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.Utils;
import com.ellavia.hover1.view.OldColorPickView;

public class LightsIUActivity extends AppCompatActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private static String TAG = "LightNewActivity";
	private Context context;
	private Bitmap bitmap;
	private int pixel;
	private float eventX, eventY;
	private int mImage_bgwidth, mImage_bgheight;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ImageView h_green;
	private ImageView h_blue;
	private ImageView h_red;
	private ImageView h_yellow;
	private ImageView mImage_zhizhen;
	private SeekBar mSeekbar_color;
	private TextView mTextview_title;
	private TextView mImage_open_close;
	private LinearLayout mLin_color_select;
	private LinearLayout mLin_color_choose;
	private TextView mTextview_mode;
	private LinearLayout mLin_light;
	private TextView mTextview_solid;
	private TextView mTextview_random;
	private TextView mTextview_stealth;
	private String light_text_mode;
	private String result;
	private String result1;
	private boolean isColorSelect = false;
	private ImageView mImage_liangdu_lager;
	private ImageView mImage_liangdu_small;
	private SharedPreferences.Editor preferencesEditor;
	private ImageView mImage_setting;
	private String color_r, color_b, color_g, color_liangdu;
	private String color_rgb;
	boolean isLightOpen = true;
	private ValueAnimator indicatorAnimator;
	private Handler mTimerHandler;
	private int liangduCount = 0;
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;

	private TextView txtColor;
	/**
	 * Picker channels, starting as pure red to match the "FF0000" default used for "color_rgb";
	 * the picker callback overwrites all four together.
	 */
	int mWhite = 0;
	int mRed = 255;
	int mGreen = 0;
	int mBlue = 0;
	private ImageView select_blue;
	private ImageView select_green;
	private ImageView select_red;
	private ImageView select_gone;
	private ImageView select_visible;
	private ImageView select_yellow;

	private OldColorPickView myView;
	private Handler mHandler = null;
	/**
	 * Starts at 0x64 (100), the divisor scale used by UpdateText; UpdateLight replaces it with the
	 * stored 0–255 level from "color_liangdu_iu".
	 */
	int mBrightness = 0x64;

	/* 消息接收处理。 */
	@SuppressLint("HandlerLeak")
	Handler mColorhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
				case COLOR_CHANGE:

					break;
			}
		}
	};
	/**
	 * Static, so one flag is shared by every instance of this activity; ReadThread resets it to
	 * false on each round.
	 */
	public static boolean flagOfColorChange = true;

	/**
	 * Starts in onCreate and loops, sleeping between rounds, until the activity is destroyed.
	 */
	Thread ReadThread = new Thread() {

		public void run() {

			// The destroyed state is checked once per round, so the thread stops within about 100
			// ms of onDestroy.
			while (!LightsIUActivity.this.isDestroyed()) {

				if (flagOfColorChange) {
					flagOfColorChange = false;
				}
				// An interrupt is swallowed and the loop simply continues, so only the destroyed
				// check ends the thread.
				try { Thread.sleep(100); } catch (InterruptedException e) { }
			}
		}

	};
	private static final int COLOR_CHANGE = 1;
	private double atan;
	private int r;
	private int b;
	private int g;
	private int rgb1;
	private int rgb2;
	private int rgb3;
	private float x_x;
	private float x_y;
	private float v1;
	private float yx;
	private float yy;
	private float ex;
	private float ey;
	private int rgb4;

	private int red;
	private int blue;
	private int green;
	private String current_rgb = "FF0000";
	private String sendTop = "LGHT+A064";
	/**
	 * Message code that mHandler turns into an UpdateLight call.
	 */
	public static final int REFRESH = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_old_light);
		// Registers this activity with the application.
		MyApplication.addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A Thread can be started only once; onCreate runs once per activity instance, so this
		// call is reached once per thread.
		ReadThread.start();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// Registered here and unregistered in onDestroy, so broadcasts are received for the whole
		// life of the activity, including while it is stopped.
		registerReceiver(mReceiver, intentFilter);
		initView();
		initEvent();
	}

	private void initView() {
		// The shared preferences come from the application object; one editor is reused for every
		// write in this class, and commit writes synchronously.
		preferences = MyApplication.preferences;
		editor = preferences.edit();
		mTextview_title = (TextView)findViewById(R.id.top_action_title);
		View mLight_seekbar_rl = findViewById(R.id.light_seekbar_rl);

		mLight_seekbar_rl.setVisibility( View.VISIBLE);

		select_gone = (ImageView) findViewById(R.id.select_gone);
		select_visible = (ImageView) findViewById(R.id.select_visible);
		select_red = (ImageView) findViewById(R.id.select_red);
		select_blue = (ImageView) findViewById(R.id.select_blue);
		select_green = (ImageView) findViewById(R.id.select_green);
		select_yellow = (ImageView) findViewById(R.id.select_yellow);
		h_green = (ImageView)findViewById(R.id.h_green);
		h_blue = (ImageView)findViewById(R.id.h_blue);
		h_red = (ImageView)findViewById(R.id.h_red);
		h_yellow = (ImageView)findViewById(R.id.h_yellow);

		mImage_zhizhen = (ImageView)findViewById(R.id.light_color_zhizhen);
		mSeekbar_color = (SeekBar)findViewById(R.id.color_seekbar);
		mImage_open_close = (TextView)findViewById(R.id.light_open_close);
		mLin_color_select = (LinearLayout)findViewById(R.id.light_text_select);
		mLin_light = (LinearLayout)findViewById(R.id.light_lin);
		mTextview_solid = (TextView)findViewById(R.id.light_solid);
		mTextview_random = (TextView)findViewById(R.id.light_random);
		mTextview_stealth = (TextView)findViewById(R.id.light_stealth);
		mLin_color_choose = (LinearLayout)findViewById(R.id.light_color_choose);
		mTextview_mode = (TextView)findViewById(R.id.light_text_mode);



		txtColor = (TextView)findViewById(R.id.txt_color);
		myView = (OldColorPickView)findViewById(R.id.color_picker_view);
		mTimerHandler = new Handler();

		// Falls back to the solid-mode string when no mode has been saved yet; initEvent shows
		// this value in the mode label.
		light_text_mode = preferences.getString("light_text_mode", getString(R.string.lightragment_solid));

		// Created on the main thread during onCreate, so UpdateLight runs on the UI thread even
		// though the picker callback only posts a message.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == REFRESH)
				{
					UpdateLight();
				}
				super.handleMessage(msg);
			}
		};

		// The picker reports a packed 32-bit color, and its top byte goes to mWhite. For example,
		// 0xFF00FF00 becomes "FF00FF00", then bytes FF,00,FF,00, giving mWhite=255, mRed=0,
		// mGreen=255, mBlue=0. When Utils.isHexChar rejects the string, the channels are left
		// unchanged and nothing is sent.
		myView.setOnColorChangedListener(new OldColorPickView.OnColorChangedListener()
		{

			@Override
			public void onColorChange(int color)
			{
				String strRgbw = Integer.toHexString(color).toUpperCase();
				if(Utils.isHexChar(strRgbw) == false)
					return;

				byte[] array = Utils.hexStringToBytes(strRgbw);
				mWhite = array[0] & 0xff;
				mRed = array[1] & 0xff;
				mGreen = array[2] & 0xff;
				mBlue = array[3] & 0xff;

				UpdateAllParameter();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}


	/**
	 * Formats the picker color scaled by mBrightness as a percentage and shows it in txtColor.
	 * With mRed=255, mGreen=0, mBlue=0 and mBrightness=100, the bytes are FF,00,00 and the text
	 * reads 0xFF0000. The final &0xff keeps only the low byte of each product.
	 */
	private void UpdateText()
	{
		byte[] bRgb = new byte[3];
		Log.e("LightIUActivity", "result100==");
		bRgb[0] = (byte) (((mRed&0xff)*mBrightness/100)&0xff);
		bRgb[1] = (byte) (((mGreen&0xff)*mBrightness/100)&0xff);
		bRgb[2] = (byte) (((mBlue&0xff)*mBrightness/100)&0xff);


		txtColor.setText("当前颜色:    0x"+Utils.bytesToHexString(bRgb).toUpperCase() + " [红绿蓝]");
	}


	/**
	 * Stores the picker color as "color_rgb" and sends it as a solid-mode command scaled by the
	 * stored brightness. For example, mRed=0, mGreen=255, mBlue=0 at brightness 128 stores
	 * "00FF00" and sends "LGHT+FF05008000". The color and the mode are saved even while the light
	 * is off, so the next power-on uses them.
	 */
	private void UpdateLight() {


		mBrightness = preferences.getInt("color_liangdu_iu",255);
		byte[] bRgb = new byte[3];
		bRgb[0] = (byte) (mRed&0xff);
		bRgb[1] = (byte) (mGreen&0xff);
		bRgb[2] = (byte) (mBlue&0xff);

		current_rgb = Utils.bytesToHexString(bRgb).toUpperCase();
		editor.putString("color_rgb", current_rgb ).commit();

		// The command is "LGHT+" plus a two-digit mode ("FF" solid, "A2" random, "A3" strobe),
		// then "05", then six hex color digits.
		result1 = "LGHT+FF05"+ getRGBString(mBrightness,current_rgb);

		editor.putString("light_text_mode", getString(R.string.lightragment_solid));
		editor.commit();
		mTextview_mode.setText("Solid");
		if(isLightOpen){
			LFBluetootService.getInstent().sendString(result1);
			// Every command sent from this class is followed 100 ms later by this same fixed hex
			// frame; the delay is posted on mTimerHandler, which belongs to the main looper.
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
				}
			},100);
		}


	}

	/**
	 * Queues the refresh through mHandler instead of calling UpdateLight directly, so the picker
	 * callback returns before the command is built and sent.
	 */
	private void UpdateAllParameter()
	{

		Message msg = new Message();
		msg.what = REFRESH;
		mHandler.sendMessage(msg);

	}




	/**
	 * All clickable views share this activity as listener, and onClick tells them apart by view
	 * id; mLin_light gets the touch listener, whose onTouch reports every touch as handled.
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


		findViewById(R.id.light_back).setOnClickListener(this);


	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The seek bar is inverted relative to brightness: a stored level of 255 puts the thumb at
		// progress 0, and a stored level of 2 puts it at 253.
		int color_liangdu = preferences.getInt("color_liangdu_iu",255);
		int progress = 255 - color_liangdu;

		mSeekbar_color.setProgress(progress);//添加进度
		// Restores the on/off state, defaulting to on, and mirrors it in the toggle's selected
		// state before any command can be sent.
		isLightOpen = preferences.getBoolean("isLightOpen",true);
		if(isLightOpen){
			mImage_open_close.setSelected(true);

		}else{
			mImage_open_close.setSelected(false);
		}
	}

	//计算颜色的16进制数代表的二进制为0的个数
	public static int getZeroOfTime(String hexString) {
		int i = Integer.parseInt(hexString, 16);
		int j = 0;
		while (i != 0) {
			i = i & i - 1;
			j++;
		}
		return 4 * hexString.length() - j;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()){
			case R.id.color_seekbar:

				break;
		}


	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * After a 200 ms delay, converts the released position into brightness 255 - progress and
	 * sends the stored color scaled by it. For example, progress 200 gives 55, and progress 255
	 * gives 0, which is raised to 2. The brightness is saved only while the light is on; when it
	 * is off, the stored level is unchanged and onResume later moves the thumb back to match it.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(seekBar.getId() == R.id.color_seekbar){

			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					color_rgb = preferences.getString("color_rgb",  "FF0000");
					int progress1 = 255 - mSeekbar_color.getProgress();
					// Floors the level at 2, so a fully dragged bar never sends an all-zero color
					// from here.
					if (progress1 < 2) {
						progress1 = 2;
					}
					String rgbString = getRGBString(progress1, color_rgb);

					result = "LGHT+FF05" + rgbString;
					if (isLightOpen) {
						mTextview_mode.setText("Solid");
						editor.putString("light_text_mode", getString(R.string.lightragment_solid));
						editor.putInt("color_liangdu_iu", progress1);
						editor.commit();
						Log.d(TAG, "result2=" + result);
						LFBluetootService.getInstent().sendString(result);
						mTimerHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
							}
						},100);

					}
				}
			},200);

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.light_back:
				finish();
				break;
			// Switches from swatch mode to the free picker: the picker becomes visible and every
			// marker, including this button, is hidden. Each swatch case below does the reverse,
			// then shows only its own marker plus select_visible and select_gone.
			case R.id.select_gone:
				myView.setVisibility(View.VISIBLE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.GONE);
				select_gone.setVisibility(View.GONE);
				break;
			case R.id.h_green:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.VISIBLE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				setLightType("00FF00");
				Log.e("-------","setLightGreen");
				break;
			case R.id.h_blue:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.VISIBLE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				setLightType("0000FF");
				Log.e("-------","setLightBlue");
				break;
			case R.id.h_red:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.GONE);
				select_red.setVisibility(View.VISIBLE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				setLightType("FF0000");
				Log.e("-------","setLightRed");
				break;
			case R.id.h_yellow:
				myView.setVisibility(View.GONE);
				select_yellow.setVisibility(View.VISIBLE);
				select_red.setVisibility(View.GONE);
				select_blue.setVisibility(View.GONE);
				select_green.setVisibility(View.GONE);
				select_visible.setVisibility(View.VISIBLE);
				select_gone.setVisibility(View.VISIBLE);
				setLightType("FFFF00");
				break;
			// Turning off sends mode FF with color 000000 and keeps the stored color. Turning on
			// resends the stored color at the stored brightness. The new state is persisted after
			// either branch so onResume can restore it.
			case R.id.light_open_close:
				if(isLightOpen){
					mImage_open_close.setSelected(false);
					LFBluetootService.getInstent().sendString("LGHT+FF00000000");//关闭所有灯 (一个字节即2位的十六进制位)
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
						}
					},100);
					isLightOpen = false;
				}else{
					isLightOpen = true;
					mImage_open_close.setSelected(true);
					color_rgb = preferences.getString("color_rgb",  "FF0000");
					String rgbString = getRGBString(preferences.getInt("color_liangdu_iu",255), color_rgb);
					String onCommand = "LGHT+FF05"+rgbString;
					LFBluetootService.getInstent().sendString(onCommand);
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
						}
					},100);
				}
				editor.putBoolean("isLightOpen", isLightOpen).commit();
				break;
			// Toggles the mode-selection panel; isColorSelect tracks whether the panel is shown.
			case R.id.light_color_choose:
				if(isColorSelect){
					setColorUnchoose();
				}else{
					setColorChoose();
				}
				break;
			// The three mode buttons all save a mode code under "color_data_IU", save the mode
			// label string, close the panel, and send only if the light is on; the label text
			// shown is fixed English.
			case R.id.light_solid:
				color_rgb = preferences.getString("color_rgb",  "FF0000");
				int color_liangdu_iu = preferences.getInt("color_liangdu_iu",255);
				String rgbString = getRGBString(color_liangdu_iu,color_rgb);
				result = "LGHT+FF05"+rgbString;
				editor.putString("color_data_IU", "FF");
				editor.putString("light_text_mode", getString(R.string.lightragment_solid));
				editor.commit();
				mTextview_mode.setText("Solid");
				setColorUnchoose();
				if(isLightOpen){
					LFBluetootService.getInstent().sendString(result);
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
						}
					},100);
				}
				break;
			case R.id.light_random:
				color_rgb = preferences.getString("color_rgb",  "FF0000");
				int color_liangdu_iu1 = preferences.getInt("color_liangdu_iu",255);
				editor.putString("color_data_IU", "A2");
				editor.putString("light_text_mode", getString(R.string.lightfragment_random));
				editor.commit();
				// Random mode sends the stored color scaled by the stored brightness, with mode
				// byte A2.
				result = "LGHT+A205"+getRGBString(color_liangdu_iu1,color_rgb);
				mTextview_mode.setText("Random");
				setColorUnchoose();
				if(isLightOpen){
					LFBluetootService.getInstent().sendString(result);
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
						}
					},100);
				}
				break;
			case R.id.light_stealth:
				color_rgb = preferences.getString("color_rgb",  "FF0000");
				int color_liangdu_iu2 = preferences.getInt("color_liangdu_iu",255);
				editor.putString("color_data_IU", "A3");
				editor.putString("light_text_mode", getString(R.string.lightfragment_stealth));
				editor.commit();
				mTextview_mode.setText("Strobe");
				setColorUnchoose();
				// Strobe mode sends the stored color as stored, without brightness scaling, with
				// mode byte A3.
				result = "LGHT+A305"+color_rgb;
				if(isLightOpen){
					LFBluetootService.getInstent().sendString(result);
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
						}
					},100);
				}
				break;


		}
	}


	/**
	 * Sends a preset color at the stored brightness in solid mode, then saves the unscaled color
	 * as "color_rgb" so later brightness and mode commands build on it. The color is saved even
	 * when the light is off.
	 */
	private void setLightType(String color) {
		result = "LGHT+FF05"+getRGBString(preferences.getInt("color_liangdu_iu",255),color);
		if(isLightOpen){
			LFBluetootService.getInstent().sendString(result);
			mTimerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LFBluetootService.getInstent().sendHexString("AA33FFFFEA2029ff13BB");
				}
			},100);
		}

		editor.putString("color_rgb", color);
		editor.putString("light_text_mode", getString(R.string.lightragment_solid));
		editor.commit();
		mTextview_mode.setText("Solid");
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
	 * Scales each channel of a six-hex-digit color by progress1/255, truncating, and pads each
	 * channel to two hex digits. For example, "FFFF00" at 128 gives 255*128/255=128, so
	 * "80","80","00" becomes "808000". rgb needs at least six hex characters, since only the first
	 * six are read, or substring or parseInt throws. progress1 above 255 can push a channel above
	 * FF and produce three digits.
	 */
	public String getRGBString(int progress1,String rgb){
		int q_o_r = Integer.parseInt(rgb.substring(0, 2),16);//取前面2位，
		int q_r = q_o_r * progress1 / 255;//乘以progress之后的red
		String s_q_r = Integer.toHexString(q_r);
		if(s_q_r.length() < 2){
			s_q_r ="0"+s_q_r;
		}
		int q_o_g = Integer.parseInt(rgb.substring(2, 4),16);
		int q_g = q_o_g * progress1 / 255;
		String s_q_g= Integer.toHexString(q_g);
		if(s_q_g.length() < 2){
			s_q_g ="0"+s_q_g;
		}
		int q_o_b = Integer.parseInt(rgb.substring(4, 6),16);
		int q_b = q_o_b * progress1 / 255;
		String s_q_b= Integer.toHexString(q_b);
		if(s_q_b.length() < 2){
			s_q_b ="0"+s_q_b;
		}

		String s_q_all = s_q_r+s_q_g+s_q_b;
		return  s_q_all;
	}






	/* The Constant series */
	private static final boolean D = true;

	/**
	 * Logs bond and GATT events only. Data frames go through structural checks before their fields
	 * are read.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
			{
				final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (state)
				{
					case BluetoothDevice.BOND_BONDED:
						if (D)
							Log.e(TAG, "BluetoothDevice bonded");

						break;
					case BluetoothDevice.BOND_BONDING:
						if (D)
							Log.e(TAG, "BluetoothDevice bonding");
						break;
					// BOND_NONE has no break and falls into default, which only breaks, so the
					// result is the same.
					case BluetoothDevice.BOND_NONE:
						if (D)
							Log.e(TAG, "BluetoothDevice not bonded");

					default:
						break;
				}
			}
			else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action))
			{

				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);

			}
			else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action))
			{

				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);

			}
			else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action))
			{
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

			}
			else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action))
			{

				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				if (D)
					Log.i("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);

				// The payload must be exactly 6 bytes, start with 0xAA and end with 0xBB; any
				// other frame is dropped without logging. Byte 4 is not checked.
				final byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				if (D)
					Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));

				if (rawValue.length != 6)
				{
					return;
				}

				if ((rawValue[0] & 0xff) != 0xaa)
				{
					return;
				}

				if ((rawValue[5] & 0xff) != 0xbb)
				{
					return;
				}

				if (true)// 数据帧回复校验通过
				{
					// Byte 1 is the command code and bytes 2–3 are a high/low value pair; each is
					// masked to 0–255 before use.
					int command = rawValue[1] & 0xff;
					int valueH = rawValue[2] & 0xff;
					int valueL = rawValue[3] & 0xff;

					byte[] subArray = new byte[2];
					subArray[0] = rawValue[2];
					subArray[1] = rawValue[3];

					byte hValue = subArray[0];    // 从数组中获取字节
					byte lValue = subArray[1];    // 从数组中获取字节

					String strHexValue = null;

					if (D)
						Log.d(TAG, "command=" + command + "valueH=" + valueH + "valueL=" + valueL);
					// 高字节
					strHexValue = Integer.toHexString(valueH);
					if (strHexValue.length() < 2)
					{
						strHexValue = "0" + strHexValue;
					}
					strHexValue = Integer.toHexString(valueL);
					if (strHexValue.length() < 2)
					{
						strHexValue = "0" + strHexValue;
					}
					// Recognised command codes are 0x4A, 0x4B, 0x4D, 0x4E and 0x4F. Each case,
					// like the default, only breaks, so a valid frame has no effect beyond the
					// debug log.
					switch (command)
					{
						case 0x4a:
							break;
						case 0x4b:
							break;
						case 0x4d:
							break;
						case 0x4e:
							break;
						case 0x4f:
							break;

						default:
							break;
					}


				}

			}

		}
	};



}
