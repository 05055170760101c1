/*
 * Runs the vehicle dashboard screen: it shows battery, speed, mileage, power state and gear or
 * ride mode reported over Bluetooth, and sends control strings back through the LFBluetootService
 * singleton. Broadcasts from that service reach mReceiver, which tracks the connection, decodes
 * short 6-byte frames and longer framed packets into readouts and a rotating needle, and hands
 * every payload as text to checkCarStyle. checkCarStyle recognises the vehicle type from a name
 * string and stores it in carStyle, and carStyle then changes how frames are read and which
 * controls are shown. While logged in, a 10 ms timer builds up ride distance and top speed from
 * the latest speed, and on disconnect these are posted with Volley. Swipes and two buttons slide a
 * details panel in and out.
 */
package com.ellavia.hover1.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ellavia.hover1.R;
import com.ellavia.hover1.activity.RemoteActivity;
import com.ellavia.hover1.activity.SettingActivity;
import com.ellavia.hover1.bluetoothcore.BytesUtils;
import com.ellavia.hover1.bluetoothcore.DiscoverActivity;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.VolleySingleton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Only when this is true do the Volley success listeners parse the JSON reply.
	 */
	private static final boolean D = true;
	private TextView mTextView_dianliang,mTextView_sudu,mImage_kaiguanji,mImage_blue;
	private ImageView mImage_zhizhen,mImage_setting,mStatic_up;
	private ValueAnimator indicatorAnimator;
	/**
	 * Minimum vertical travel, in touch coordinates, between finger down and finger up for onTouch
	 * to count the gesture as a swipe.
	 */
	private static float VERTICAL_EFFECTIVE_SLIDING_DISTANCE = 180F;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private Handler mTimerHandler;
	private boolean isLogin, sendDevice;
	private RelativeLayout textview;
	private LinearLayout mHome_remind_view, home_control_ll;
	/**
	 * isSendCarStyle is armed in onResume and consumed by the first data packet. isConnect gates
	 * the power button. gattDiscovered is set on service discovery and cleared on disconnect.
	 */
	private boolean gattDiscovered = false, staticClick, firstIn, isSendCarStyle = false, isConnect;
	private float mYdown, mXdown;
	private long exittime;
	private HashMap<String, String> mapSpeedDistant;
	/**
	 * isClick latches after a power press and is cleared only when an 0xF7 frame reports the power
	 * state, so further presses do nothing until the device answers. isStart holds the last
	 * reported power state.
	 */
	private boolean isClick = false,isStart;
	/**
	 * These defaults are replaced from preferences in onResume and from recognised name strings in
	 * checkCarStyle.
	 */
	private String token, carStyle = "01",carNumber = "Hover-1";
	private String uid, reblueName;
	private HashMap<String, String> mapDevice;
	private long timeStart;
	private boolean isSend;
	private TextView details_speed_value, details_total_mileage, details_current_mileage, home_current_mileage_value, home_total_mileage_value;
	private Timer challengeTime;
	private TimerTask challengeTimeTask;
	private String mileageArr, myTime;
	private View rootView;
	private static String TAG = "MainActivity";
	private static final int MODEL_L = 0;
	private static final int MODEL_M = 1;
	private static final int MODEL_H = 2;
	/**
	 * Set from the 0xF6 frame and read by the home_control button to choose which command pair to
	 * send.
	 */
	private int model_type;
	private LinearLayout main_kaiguanji_ll;
	/**
	 * False while the first-launch reminder is shown, so swipes cannot move the details panel
	 * until message 8 hides the reminder.
	 */
	private boolean mValidScroll = true;
	private LinearLayout vehicle_mode_ll;
	private TextView vehicle_mode_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_vehicle, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
		preferences = MyApplication.preferences;
		// Defaults to true, so the reminder shows until the first-launch thread stores false.
		firstIn = preferences.getBoolean(Constants.PREFERENCES_IN_FIRST, true);
		reblueName = preferences.getString(Constants.PREFERENCES_BLUE_NAME, "HOVER-1");
		initView();
		initEvent();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
		// Registered on the activity, and must be unregistered in onDestroy with this same
		// receiver instance.
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private void initView() {
		// Created on the thread that runs onViewCreated, so the delayed command runnables posted
		// to it run on that thread's looper.
		mTimerHandler = new Handler();
		preferences = MyApplication.preferences;
		preferencesEditor = preferences.edit();
		isLogin = preferences.getBoolean("islogin", false);
		token = preferences.getString("token", "");
		mImage_setting = (ImageView) rootView.findViewById(R.id.main_top_setting);
		mStatic_up = (ImageView) rootView.findViewById(R.id.static_up);
		mTextView_dianliang = (TextView) rootView.findViewById(R.id.main_dianliang_tv);
		mImage_kaiguanji = (TextView) rootView.findViewById(R.id.main_kaiguanji);
		mImage_zhizhen = (ImageView) rootView.findViewById(R.id.main_zhizhen);
		mImage_blue = (TextView) rootView.findViewById(R.id.main_top_bluetooth);
		mTextView_sudu = (TextView) rootView.findViewById(R.id.mTextView_sudu);
		details_speed_value = (TextView) rootView.findViewById(R.id.details_speed_value);
		home_current_mileage_value = (TextView) rootView.findViewById(R.id.home_current_mileage_value);
		details_current_mileage = (TextView) rootView.findViewById(R.id.details_current_mileage);
		home_total_mileage_value = (TextView) rootView.findViewById(R.id.home_total_mileage_value);
		details_total_mileage = (TextView) rootView.findViewById(R.id.details_total_mileage);
		mHome_remind_view = (LinearLayout) rootView.findViewById(R.id.home_remind_view);
		vehicle_mode_tv= (TextView) rootView.findViewById(R.id.vehicle_mode_tv);
		vehicle_mode_ll = (LinearLayout) rootView.findViewById(R.id.vehicle_mode_ll);
		home_control_ll= (LinearLayout) rootView.findViewById(R.id.home_control_ll);
		main_kaiguanji_ll= (LinearLayout) rootView.findViewById(R.id.main_kaiguanji_ll);
	}

	private void initEvent() {
		mImage_setting.setOnClickListener(this);
		mStatic_up.setOnClickListener(this);
		rootView.findViewById(R.id.main_top_setting).setOnClickListener(this);
		rootView.findViewById(R.id.home_viewdown).setOnClickListener(this);
		rootView.findViewById(R.id.remote).setOnClickListener(this);
		// The remote button gets a listener but is hidden, so its click case is not reached from
		// this layout.
		rootView.findViewById(R.id.remote).setVisibility(View.GONE);
		rootView.findViewById(R.id.main_ll).setOnTouchListener(this);
		mImage_blue.setOnClickListener(this);
		mImage_kaiguanji.setOnClickListener(this);
		vehicle_mode_ll.setOnClickListener(this);
		rootView.findViewById(R.id.home_control).setOnClickListener(this);
		// The reminder is shown and swiping blocked only on the first launch. A worker thread
		// waits 3 s, then posts message 8 to mHandler so the view is hidden on the handler's
		// thread rather than the worker, and then stores the flag.
		if (firstIn) {
			mValidScroll = false;
			mHome_remind_view.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						mHandler.sendEmptyMessage(8);
						preferencesEditor.putBoolean(Constants.PREFERENCES_IN_FIRST, false).commit();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			mHome_remind_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-armed on every resume, so the next data packet sets sendDevice and the model can be
		// posted again.
		isSendCarStyle = true;
		carStyle = preferences.getString("carStyle", "01");
		isLogin = preferences.getBoolean("islogin", false);
		token = preferences.getString("token", "");
		carNumber= preferences.getString("carNumber", "HOVER-1");
		uid= preferences.getString("user_id", "");
		// Style "14" swaps the power and gear controls for the ride-mode control. checkCarStyle
		// applies the same switch when a name string arrives.
		if(carStyle.equals("14")) {
			home_control_ll.setVisibility(View.GONE);
			main_kaiguanji_ll.setVisibility(View.GONE);
			vehicle_mode_ll.setVisibility(View.VISIBLE);
			if(LFBluetootService.getInstent() != null) {
				// The reply "+MODE=n" comes back as data and is parsed in checkCarStyle into
				// modeSpark2 and vehicle_mode_tv.
				LFBluetootService.getInstent().sendString("+MODE?");
			}
		}else{
			home_control_ll.setVisibility(View.VISIBLE);
			main_kaiguanji_ll.setVisibility(View.VISIBLE);
			vehicle_mode_ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here ends the check timer when the screen is no longer visible.
		stopCheckGattTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated.
		getActivity().unregisterReceiver(mReceiver);
	}

	private boolean isValidMacAddress(String address) {
		// Only the length is tested: six two-digit hex bytes joined by five separators make 17
		// characters (6 × 2 + 5).
		return address.length() == 17;
	}

	private void stopCheckGattTimer() {
		// The timer is nulled after cancelling, so a second call does nothing.
		if (checkGattTimer != null) {
			checkGattTimer.cancel();
			checkGattTimer.purge();
			checkGattTimer = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.main_top_setting: {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			}
			case R.id.static_up: {
				if (!staticClick) {
					staticClick = true;
					textview = (RelativeLayout) rootView.findViewById(R.id.main_view_details);
					float currentTranslationY = textview.getTranslationX();
					rootView.findViewById(R.id.main_view_details).setVisibility(View.VISIBLE);
					// Slides the details panel up from 1000 px below into view over 800 ms.
					ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(textview, "translationY", 1000, currentTranslationY);
					objectAnimatorY.setDuration(800);
					objectAnimatorY.start();
					staticClick = false;
				}
				break;
			}
			case R.id.home_viewdown: {
				if (!staticClick) {
					staticClick = true;
					textview = (RelativeLayout) rootView.findViewById(R.id.main_view_details);
					float currentTranslationY = textview.getTranslationX();
					// The panel is set GONE in onAnimationEnd, not here, so it stays visible while
					// it slides down.
					ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(textview, "translationY", currentTranslationY, 1000);
					objectAnimatorY.setDuration(800);
					objectAnimatorY.start();
					objectAnimatorY.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							rootView.findViewById(R.id.main_view_details).setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
					staticClick = false;
				}
				break;
			}
			case R.id.remote: {
				Intent intent = new Intent(getActivity(), RemoteActivity.class);
				startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			}
			case R.id.main_top_bluetooth: {
				// Cleared before the device list opens. onResume sets it again when this screen
				// comes back.
				isSendCarStyle= false;
				startActivity(new Intent(getActivity(), DiscoverActivity.class));
				break;
			}
			case R.id.main_kaiguanji: {
				// The press is ignored unless a connection has been seen, and also while an
				// earlier press is still waiting for its 0xF7 reply.
				if (isConnect) {
					if (!isClick) {
						isClick = true;
						// isStart chooses the command: when it is true the standby pair is sent,
						// otherwise the power-on pair.
						if (isStart) {
							if(carStyle.equals("11")) {
								LFBluetootService.getInstent().sendString("LGHT+FF00000000");
							}
							// The second write is posted 150 ms after the first, so the two
							// strings go out in a fixed order and not back to back.
							mTimerHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									LFBluetootService.getInstent().sendHexString("AA0F000CBB");
								}
							}, 150);
							// The button changes at once without waiting for the device. The next
							// 0xF7 frame overwrites it with the reported state.
							mImage_kaiguanji.setText(R.string.main_standby);
							mImage_kaiguanji.setTextColor(getResources().getColor(R.color.regiest_text_color));
							mImage_kaiguanji.setBackgroundResource(R.mipmap.home_power_on);
						} else {
							LFBluetootService.getInstent().sendHexString("AA0F010BBB");
							if(carStyle.equals("11")) {
								mTimerHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										String sendLichts = "LGHT+FF05";
										// Uses the colour saved under "color_rgb", or the default
										// when none is stored, appended after the fixed prefix.
										String colorRGB = preferences.getString("color_rgb", "FF0000");
										sendLichts = sendLichts + colorRGB;
										LFBluetootService.getInstent().sendString(sendLichts);
									}
								}, 150);
							}
							mImage_kaiguanji.setText(R.string.main_power);
							mImage_kaiguanji.setTextColor(getResources().getColor(R.color.main_black_bg));
							mImage_kaiguanji.setBackgroundResource(R.mipmap.home_power_off);
						}
					}
				}
				break;
			}
			case R.id.vehicle_mode_ll: {
				// Modes cycle 1, 2, 3, 4, 5, 0: at 5 the value is set to -1 so the request below
				// sends "+MODE=0". For example, modeSpark2 = 2 sends "+MODE=3".
				if (modeSpark2 == 5) {
					modeSpark2=-1;
				}
				// As in onResume, nothing is sent while the service has no instance.
				if(LFBluetootService.getInstent() != null)
					LFBluetootService.getInstent().sendString("+MODE="+(modeSpark2+1));
				// The query 200 ms later brings back the mode the device actually took.
				// checkCarStyle stores it in modeSpark2, so the next press counts on from that
				// value.
				mTimerHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(LFBluetootService.getInstent() != null)
							LFBluetootService.getInstent().sendString("+MODE?");
					}
				}, 200);
				break;
			}
			case R.id.home_control: {
				String[] next_tracking_ss = {"AA5F0209BB","AA5F0409BB","AA5F0608BB"};
				final String[] progress_oriatation = {"AA7F0307BB","AA7F0607BB","AA7F0907BB"};
				// Each gear sends the array entry whose index is the next gear's constant in the
				// order L, M, H, wrapping round: MODEL_L (0) uses index 1, MODEL_M uses 2, MODEL_H
				// uses 0. The paired command follows 100 ms later.
				switch (model_type){
					case MODEL_L:
						LFBluetootService.getInstent().sendHexString(next_tracking_ss[1]);
						mTimerHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LFBluetootService.getInstent().sendHexString(progress_oriatation[1]);
							}
						},100);
						break;
					case MODEL_M:
						LFBluetootService.getInstent().sendHexString(next_tracking_ss[2]);
						mTimerHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LFBluetootService.getInstent().sendHexString(progress_oriatation[2]);
							}
						},100);
						break;
					case MODEL_H:
						LFBluetootService.getInstent().sendHexString(next_tracking_ss[0]);
						mTimerHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								LFBluetootService.getInstent().sendHexString(progress_oriatation[0]);
							}
						},100);
						break;
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mYdown = event.getY();
				mXdown = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				textview = (RelativeLayout) rootView.findViewById(R.id.main_view_details);
				float currentTranslationY = textview.getTranslationX();
				// Example: down at y = 900 and up at y = 650 gives 250 > 180, so the panel slides
				// in. A 100 px move does nothing.
				if (event.getY() < mYdown && (mYdown - event.getY() > VERTICAL_EFFECTIVE_SLIDING_DISTANCE) && mValidScroll) {
					rootView.findViewById(R.id.main_view_details).setVisibility(View.VISIBLE);
					ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(textview, "translationY", 1000, currentTranslationY);
					objectAnimatorY.setDuration(800);
					objectAnimatorY.start();
				}
				// The same threshold in the downward direction slides the panel out and hides it
				// when the animation ends.
				if (event.getY() > mYdown && (event.getY() - mYdown > VERTICAL_EFFECTIVE_SLIDING_DISTANCE) && mValidScroll) {
					ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(textview, "translationY", currentTranslationY, 1000);
					objectAnimatorY.setDuration(800);
					objectAnimatorY.start();
					objectAnimatorY.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							rootView.findViewById(R.id.main_view_details).setVisibility(View.GONE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});

				}
				break;
			default:
				break;
		}
		// Returning true consumes ACTION_DOWN, which is needed for this view to receive the
		// matching ACTION_UP.
		return true;
	}

	private void showDefaultView() {
		// Resets every readout to zero and the Bluetooth label to its unconnected state. Both
		// disconnect and service discovery call it, so stale values from an earlier device are
		// cleared.
		mTextView_sudu.setText("0.0");
		details_speed_value.setText("0.0");
		mImage_kaiguanji.setText("Power On");
		
		home_current_mileage_value.setText("0.0");
		details_current_mileage.setText("0.0");
		
		home_total_mileage_value.setText("0.0");
		details_total_mileage.setText("0.0");
		
		mImage_kaiguanji.setTextColor(getResources().getColor(R.color.main_black_bg));
		mImage_kaiguanji.setBackgroundResource(R.mipmap.home_power_off);
		mTextView_dianliang.setText("0%");
		((TextView) rootView.findViewById(R.id.details_bettary_value)).setText("0");
		mImage_blue.setText("Connect");
		mImage_blue.setTextColor(getResources().getColor(R.color.main_black_bg));
		vehicle_mode_tv.setText("0");
		// Rotates the needle back to 0 degrees.
		setSpeedValue(0f);
	}

	/**
	 * Trip accumulators: current_time and ss advance on each message 10. currentSpeed holds the
	 * last unscaled speed from a frame. topSpeed keeps the highest currentSpeed seen.
	 */
	private double current_time = 0, ss = 0, currentSpeed = 0, topSpeed = 0;
	String bytes;
	Timer checkGattTimer = null;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 8:
					mValidScroll = true;
					mHome_remind_view.setVisibility(View.GONE);
					break;
				// Sent every 10 ms by the timer, so current_time grows by 0.01 per tick. Example:
				// currentSpeed = 18.0 adds 18 / 36 × 0.01 = 0.005 to ss per tick, or 0.5 per 100
				// ticks.
				case 10:
					current_time += 0.01;
					myTime = String.format("%.2f", current_time);
					ss += ((currentSpeed / 36.0) * 0.01);
					topSpeed = Math.max(topSpeed, currentSpeed);
					break;
			}
		}
	};

	/**
	 * Scale factor applied to every speed and mileage value before it is shown.
	 */
	private double num = 0.6;

	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Bonding changes also set isConnect: bonded sets it and a lost bond clears it.
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (bondState) {
					case BluetoothDevice.BOND_BONDED:
						Log.e(TAG, "BluetoothDevice bonded");
						isConnect = true;
						break;
					case BluetoothDevice.BOND_BONDING:
						Log.e(TAG, "BluetoothDevice bonding");
						break;
					case BluetoothDevice.BOND_NONE:
						Log.e(TAG, "BluetoothDevice not bonded");
						isConnect = false;
						break;
				}
			} else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
				mImage_blue.setText("Connected");
				mImage_blue.setTextColor(getResources().getColor(R.color.regiest_text_color));
				// Trip timing starts only for logged-in users, once the service reports this
				// action.
				if (isLogin) {
					startTime();
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
				isConnect = true;
				reblueName = preferences.getString(Constants.PREFERENCES_BLUE_NAME, "HOVER-1");
				Log.d("onResume", "onResume===" + reblueName);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				gattDiscovered = false;
				isConnect = false;
				showDefaultView();
				// On disconnect, a logged-in trip is stopped and its distance and top speed are
				// posted.
				if (isLogin) {
					stopTime();
					postSpeedDistant();
				}
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
				showDefaultView();
				gattDiscovered = true;
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				final byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", BytesUtils.BytesToString(rawValue));
				// Only the first packet after a resume arms sendDevice. checkCarStyle consumes it
				// once a name string arrives.
				if (isSendCarStyle) {
					isSendCarStyle = false;
					sendDevice = true;
				}
				// Every payload, binary frames included, is turned into text with the platform
				// default charset. checkCarStyle acts only on a marker name or a "+MODE=" reply.
				String utf_8StringBuilder = new String(rawValue);
				checkCarStyle(utf_8StringBuilder);
				// A short frame is exactly 6 bytes, starting with 0xAA (170) and ending with 0xBB
				// (187). Byte 1 is the command and bytes 2 and 3 are its two data bytes. Any other
				// length or framing falls through to the longer frame check below, which takes only
				// frames of at least the 12 bytes it reads.
				if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 170 && (rawValue[5] & 0xFF) == 187) {
					isConnect = true;
					mImage_blue.setText("Connected");
					mImage_blue.setTextColor(getResources().getColor(R.color.regiest_text_color));
					if (isConnect) {
						reblueName = preferences.getString(Constants.PREFERENCES_BLUE_NAME, "HOVER-1");
						Log.d("onResume", "onResume===" + reblueName);
						Log.d("received", "reblueName===" + reblueName);
					}
					int command = rawValue[1] & 0xFF;
					int valueH = rawValue[2] & 0xFF;
					int valueL = rawValue[3] & 0xFF;
					byte[] mAD2 = new byte[]{rawValue[2], rawValue[3]};
					//  0xFF的通常含义是该值为无符号数，最大值为255
					int value = ((0xFF & mAD2[0]) << 8) | (0xFF & mAD2[1]);
					Log.d(TAG, "command=" + command + "valueH=" + valueH + "valueL=" + valueL);
					String cmdH = Integer.toHexString(valueH);
					// Padding to two digits keeps the hex-digit positions fixed. Without it, low
					// byte 0x07 would become "7", and 0xF6 would read its high digit as 7 instead
					// of 0.
					if (cmdH.length() < 2) {
						cmdH = "0" + cmdH;
					}
					String cmdL = Integer.toHexString(valueL);
					if (cmdL.length() < 2) {
						cmdL = "0" + cmdL;
					}
					switch (command) {
						// Byte 2 is battery percent, capped at 100. Byte 3 is speed in tenths,
						// capped at 200. Example: 150 gives num_ten 15.0, a shown speed of 0.6 ×
						// 15 = 9.0, and a needle at 9 / 2 × 45 = 202.5 degrees. The cap of 200
						// limits the needle to 270 degrees.
						case 0xF1:
							if (valueH < 0) {
								valueH = 0;
							} else if (valueH > 100) {
								valueH = 100;
							}
							if (valueL < 0) {
								valueL = 0;
							} else if (valueL > 200) {
								valueL = 200;
							}
							float num_ten = (valueL) / 10f;
							float sudu = (float) (num * num_ten);
							currentSpeed = num_ten;
							mTextView_dianliang.setText(valueH + "%");
							((TextView) rootView.findViewById(R.id.details_bettary_value)).setText("" + valueH);
							mTextView_sudu.setText(String.format("%.1f", num * num_ten));
							details_speed_value.setText(String.format("%.1f", num_ten * num));
							Log.d(TAG, "num_ten=" + (sudu) + "sudu=" + String.format("%.1f", (num_ten)) + "valueL=" + (valueL));
							setSpeedValue(sudu / 2 * 45);
							break;
						// Byte 2 is capped at 150 and byte 3 is clamped to 0–100. Styles "13" and
						// "18" show byte 3 and every other style shows byte 2.
						case 0xF5:
							Log.i("main_current==", String.valueOf(valueL) + "  Temp==" + valueH);
							if (valueH > 150) {
								valueH = 150;
							}
							if (valueL < 0) {
								valueL = 0;
							} else if (valueL > 100) {
								valueL = 100;
							}
							if(carStyle.equals("13")||carStyle.equals("18")) {
								((TextView) rootView.findViewById(R.id.details_electricity_value)).setText(String.format("%.1f", valueL * 1.0f));
							}else {
								((TextView) rootView.findViewById(R.id.details_electricity_value)).setText(String.format("%.1f", valueH * 1.0f));
							}
							break;
						// For styles "13" and "18" this frame fills the total mileage fields and
						// 0xF3 fills the current ones. For every other style the two frames are
						// used the other way round.
						case 0xF2:
							if (carStyle.equals("13")||carStyle.equals("18")) {
								home_total_mileage_value.setText(String.format("%.1f",(num*value/10d)));
								details_total_mileage.setText(String.format("%.1f", (value*num/10d)));
							} else {
								home_current_mileage_value.setText(String.format("%.1f",(num*value/10d)));
								details_current_mileage.setText(String.format("%.1f", (value*num/10d)));
							}
							break;
						case 0xF3:
							if (carStyle.equals("13")||carStyle.equals("18")) {
								home_current_mileage_value.setText(String.format("%.1f",(num*value/10d)));
								details_current_mileage.setText(String.format("%.1f", (value*num/10d)));
							} else {
								home_total_mileage_value.setText(String.format("%.1f",(num*value/10d)));
								details_total_mileage.setText(String.format("%.1f", (value*num/10d)));
							}
							break;
						// The low hex digit of byte 3 is the power state. Style "11" treats "2" as
						// off, every other style treats "0" as off, and any other digit means on.
						// Either way the isClick latch is released.
						case 0xF7:
							String hex_kai = cmdL.substring(1, 2);
							Log.i(TAG,"kaiguanji=="+hex_kai);
							if(carStyle.equals("11")){
								if("2".equals(hex_kai)){
									isClick= false;
									mImage_kaiguanji.setText("Power On");
									mImage_kaiguanji.setTextColor(getResources().getColor(R.color.main_black_bg));
									mImage_kaiguanji.setBackgroundResource(R.mipmap.home_power_off);
									isStart=false;
								}else{
									isClick= false;
									mImage_kaiguanji.setText("Standby Mode");
									mImage_kaiguanji.setTextColor(getResources().getColor(R.color.regiest_text_color));
									mImage_kaiguanji.setBackgroundResource(R.mipmap.home_power_on);
									isStart=true;
								}
							}else{
								if("0".equals(hex_kai)){
									isClick= false;
									mImage_kaiguanji.setText("Power On");
									mImage_kaiguanji.setTextColor(getResources().getColor(R.color.main_black_bg));
									mImage_kaiguanji.setBackgroundResource(R.mipmap.home_power_off);
									isStart=false;
								}else{
									isClick= false;
									mImage_kaiguanji.setText("Standby Mode");
									mImage_kaiguanji.setTextColor(getResources().getColor(R.color.regiest_text_color));
									mImage_kaiguanji.setBackgroundResource(R.mipmap.home_power_on);
									isStart=true;
								}
							}
							break;
						case 0xF6:
							// the high hex digit of the low byte selects the gear: below 4 is L, below 8 is M, otherwise H
							String next_hex_kaiguanji = cmdL.substring(0, 1);
							// Example: low byte 0x5A gives cmdL "5a", digit 5, so MODEL_M. Low
							// byte 0x07 gives "07", digit 0, so MODEL_L.
							int current_kaiguanji= Integer.parseInt(next_hex_kaiguanji,16);
							if(current_kaiguanji<4){

								((TextView) rootView.findViewById(R.id.home_btn_model)).setText(R.string.home_modbtn_l);
								model_type= MODEL_L;
							}else if(current_kaiguanji<8){

								((TextView) rootView.findViewById(R.id.home_btn_model)).setText(R.string.home_modbtn_m);
								model_type= MODEL_M;
							}else{

								((TextView) rootView.findViewById(R.id.home_btn_model)).setText(R.string.home_modbtn_h);
								model_type= MODEL_H;
							}
							break;
					}
				}else if(rawValue.length >= 12 && (rawValue[0] & 0xFF) == 58 &&(rawValue[1] & 0xFF) == 26 && (rawValue[rawValue.length-2] & 0xFF) == 13 && (rawValue[rawValue.length-1] & 0xFF) == 10){
					isConnect = true;
					mImage_blue.setText("Connected");
					mImage_blue.setTextColor(getResources().getColor(R.color.regiest_text_color));
					int command = rawValue[2] & 0xFF;
					byte[] battery = new byte[]{rawValue[4], rawValue[5]};
					int battery_b2 = rawValue[4];
					int battery_b3 = rawValue[5] & 0xFF;
					byte[] f1 = new byte[]{rawValue[5], rawValue[6]};
					// Speed is big-endian from bytes 5 and 6. Current mileage comes from bytes 7
					// and 8, and total mileage is 24-bit from bytes 9 to 11.
					int speed = ((0xFF & f1[0]) << 8) | (0xFF & f1[1]);
					byte[] f2 = new byte[]{rawValue[7], rawValue[8]};
					int currentmileage = ((0xFF & f2[0]) << 8) | (0xFF & f2[1]);
					byte[] f3 = new byte[]{rawValue[9], rawValue[10],rawValue[11]};
					// Example: bytes 0x00, 0x27, 0x10 give 10000, shown as 0.6 × 10000 / 10 =
					// 600.0.
					int totalmileage = (0xFF & f3[0]) << 16 | (0xFF & f3[1]) << 8 | (0xFF & f3[2]);
					switch (command){
						case 0x20:
							float num_ten = speed / 10f;
							float sudu_ten = (float) (num * num_ten);
							// currentSpeed takes the unscaled speed, as the short frame does.
							currentSpeed = num_ten;
							// Battery percent here is the signed byte at index 4.
							mTextView_dianliang.setText(battery_b2 + "%");
							((TextView) rootView.findViewById(R.id.details_bettary_value)).setText("" + battery_b2);
							mTextView_sudu.setText(String.format("%.1f", (sudu_ten)));
							details_speed_value.setText(String.format("%.1f", (sudu_ten)));
							Log.d(TAG, "num_ten=" + (sudu_ten) + "sudu=" + (sudu_ten) + "valueL=" + (speed));
							// The needle turns 8.1 degrees per shown unit of speed. Example: speed
							// 150 gives 0.6 × 15 = 9.0, so the needle goes to 72.9 degrees.
							setSpeedValue(sudu_ten * (81/(float)10));
							float num_ten_miliage = currentmileage / 10f;
							float miliage_sudu = (float) (num * num_ten_miliage);
							home_current_mileage_value.setText(String.format("%.1f", (miliage_sudu)));
							details_current_mileage.setText(String.format("%.1f", (miliage_sudu)));

							float num_ten_total = totalmileage / 10f;
							float total_sudu = (float) (num * num_ten_total);
							home_total_mileage_value.setText(String.format("%.1f", (total_sudu)));
							details_total_mileage.setText(String.format("%.1f", (total_sudu)));
							break;
						case 0x52:
							((TextView) rootView.findViewById(R.id.details_electricity_value)).setText(String.format("%.1f", battery_b3 * 3f));
							break;
					}

				}
			}

		}
	};

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * Recognises the vehicle from a name string, applies the matching layout, persists the type,
	 * and parses ride-mode replies. Text with neither a marker nor "+MODE=" leaves every field
	 * unchanged.
	 */
	private void checkCarStyle(String utf_8StringBuilder) {
		try {
			// Re-decodes the text's UTF-8 bytes as GBK. If an encoding is unsupported, the
			// original text is kept.
			utf_8StringBuilder = new String(utf_8StringBuilder.getBytes("utf-8"), "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only exact names update carNumber and carStyle. Two different names both give style
		// "13". A marker text with no exact match keeps the previous values but is still
		// re-applied and saved below.
		if (utf_8StringBuilder.contains("imoogoo")) {
			if (utf_8StringBuilder.equals("imoogoo-hover01")) {
				carNumber = "HOVER-1";
				carStyle = "01";
			} else if (utf_8StringBuilder.equals("imoogoo-hover02")) {
				carNumber = "HY-H1";
				carStyle = "02";
			} else if (utf_8StringBuilder.equals("imoogoo-hover03")) {
				carNumber = "HOVER-3";
				carStyle = "03";
			} else if (utf_8StringBuilder.equals("imoogoo-hover04")) {
				carNumber = "HY-H2L / HY-ECL";
				carStyle = "04";
			} else if (utf_8StringBuilder.equals("imoogoo-hover05")) {
				carNumber = "HY-TTN";
				carStyle = "05";
			} else if (utf_8StringBuilder.equals("imoogoo-hover06")) {
				carNumber = "HY-NOMD";
				carStyle = "06";
			} else if (utf_8StringBuilder.equals("imoogoo-hover07")) {
				carNumber = "OTTO/HY-EU-BEAST";
				carStyle = "07";
			} else if (utf_8StringBuilder.equals("imoogoo-hover08")) {
				carNumber = "OTTO/HY-ECL";
				carStyle = "08";
			} else if (utf_8StringBuilder.equals("imoogoo-hover09")) {
				carNumber = "OTTO/HY-H2L";
				carStyle = "09";
			} else if (utf_8StringBuilder.equals("imoogoo-hover10")) {
				carNumber = "OTTO/HY-BEAST";
				carStyle = "10";
			} else if (utf_8StringBuilder.equals("imoogoo-hover11")) {
				carNumber = "OTTO/HY-SPR";
				carStyle = "11";
			}else if (utf_8StringBuilder.equals("imoogoo-hover13")) {
				carNumber = "OTTO PWM";
				carStyle = "13";
			}else if (utf_8StringBuilder.equals("imoogoo-hover17")) {
				carNumber = "OTTO/EU-UK-SPR";
				carStyle = "13";
			}else if (utf_8StringBuilder.equals("imoogoo-hover14")) {
				carNumber = "Spark2";
				carStyle = "14";
			}else if (utf_8StringBuilder.equals("imoogoo-hover18")) {
				carNumber = "OTTO PWM";
				carStyle = "18";
			}

			if(carStyle.equals("14")) {
				home_control_ll.setVisibility(View.GONE);
				main_kaiguanji_ll.setVisibility(View.GONE);
				vehicle_mode_ll.setVisibility(View.VISIBLE);
			}else{
				home_control_ll.setVisibility(View.VISIBLE);
				main_kaiguanji_ll.setVisibility(View.VISIBLE);
				vehicle_mode_ll.setVisibility(View.GONE);
			}
			// Posts the model at most once per armed resume, and only for a logged-in user. If not
			// logged in, the flag is still consumed.
			if (sendDevice) {
				sendDevice = false;
				if (isLogin) {
					postDevice();
				}
			}
			Log.i("code_ok_utf-8==", utf_8StringBuilder+"  carNumber=="+carNumber+"  carStyle=="+carStyle);
			// onResume reads these keys back, so the recognised type survives restarts.
			preferencesEditor.putString("carNumber", carNumber);
			preferencesEditor.putString("carStyle", carStyle);
			preferencesEditor.commit();
		}
		// Only a reply of exactly 7 characters is taken, with the single mode digit at index 6.
		// Example: "+MODE=3" sets modeSpark2 to 3.
		if(utf_8StringBuilder.contains("+MODE=")&&utf_8StringBuilder.length()==7){
			modeSpark2= Integer.valueOf(utf_8StringBuilder.substring(6,7));
			vehicle_mode_tv.setText(""+modeSpark2);
		}
	}
	/**
	 * Last ride mode reported by the device. The ride-mode button steps on from this value.
	 */
	private int modeSpark2=0;
	/**
	 * Records the recognised model against the user id with a form POST to Constants.USER_URL
	 * through the shared Volley queue.
	 */
	private void postDevice() {
		mapDevice = new HashMap<String, String>();
		mapDevice.put("uid", uid);
		mapDevice.put("model", carNumber);
		mapDevice.put("method", "recordModel");
		Log.i("recordModel_uid==", uid+"  model=="+carNumber);
		StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.USER_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.i("recordModel_s===", s);
						if (D)
							try {
								JSONObject jasonObject = new JSONObject(s);
								if (jasonObject.getString("status").equals("0")) {
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("volleyerror", "erro2");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				// Volley sends this map as the form-encoded request body.
				return mapDevice;
			}
		};
		VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(postRequest);
	}

	/**
	 * Writes to the activity's default shared preferences, not to MyApplication.preferences.
	 */
	private void savePreferencesString(String str, String samrtstr) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(str, samrtstr);
		editor.commit();
	}

	/**
	 * Installs a filter that weighs text with getCharacterNum. An insertion is rejected whole,
	 * with a toast of errorMsg, when the weight of the field's current text plus the inserted text
	 * would exceed MAX_COUNT.
	 */
	public static void lengthFilter(final Context mContext, EditText editText, final int MAX_COUNT, final int errorMsg) {
		InputFilter[] filters = {new InputFilter.LengthFilter(MAX_COUNT) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// The whole existing text is weighed, plus the weight of the new source text.
				int oldGbkCharNum = getCharacterNum(dest.toString());
				int inputGbkCharNum = getCharacterNum(source.toString());
				if (oldGbkCharNum + inputGbkCharNum > MAX_COUNT) {
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
					// Returning "" drops the entire insertion, not only the part over the limit.
					return "";
				}
				return source;
			}
		}};

		editText.setFilters(filters);
	}

	/**
	 * Weight = length + getChineseNum, so each character counted there weighs 2. Example: "ab中"
	 * gives 3 + 1 = 4. null and "" weigh 0.
	 */
	public static int getCharacterNum(final String content) {
		if (null == content || "".equals(content)) {
			return 0;
		} else {
			return (content.length() + getChineseNum(content));
		}
	}

	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Counts each char that changes when narrowed to a byte and widened back. 'A' (0x41)
			// survives. '中' (0x4E2D) becomes 0x002D and is counted. Chars 0x80–0xFF are counted.
			// Chars 0xFF80–0xFFFF survive the round trip, so they are not counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Shows a dismissable alert with the disconnected message. It can be closed by the OK button
	 * or by touching outside.
	 */
	private void showDisconnect_r() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(R.string.label_common_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setTitle(getString(R.string.label_common_alert));
		builder.setMessage(R.string.toast_Disconnected);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void setSpeedValue(float degrees) {
		// With a single value, the animator runs from the view's current rotation to degrees using
		// the default duration. Each call builds a new animator and stores it in
		// indicatorAnimator.
		indicatorAnimator = ObjectAnimator.ofFloat(mImage_zhizhen, "rotation", degrees);
		indicatorAnimator.start();
	}

	/**
	 * Resets distance and time-stamps the start, then schedules message 10 every 10 ms with no
	 * initial delay. A new Timer is made each time because a cancelled Timer cannot be
	 * rescheduled.
	 */
	private void startTime() {
		ss = 0;
		timeStart = (long) (System.currentTimeMillis() / 1000d);
		Log.d("myTime_timeStart==", String.valueOf(timeStart));
		challengeTime = new Timer();
		challengeTimeTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(10);
			}
		};
		challengeTime.schedule(challengeTimeTask, 0, 10);
	}

	private void stopTime() {
		// Both checks let this run before any trip has started.
		if (null != challengeTime) {
			challengeTime.cancel();
		}
		if (null != challengeTimeTask) {
			challengeTimeTask.cancel();
		}
	}


	private void postSpeedDistant() {
		// Builds a JSON object keyed by the current epoch seconds. Example: topSpeed 18.0 and ss
		// 0.5 give topSpeed 5.0 and distance 5.0.
		mileageArr = "{\"" + String.valueOf(System.currentTimeMillis() / 1000) + "\":{\"topSpeed\":" + (topSpeed / 3.6) + ",\"distance\":" + ss * 10 + "}}";
		mapSpeedDistant= new HashMap<String, String>();
		mapSpeedDistant.put("token", token);
		mapSpeedDistant.put("mileageArr", mileageArr);
		mapSpeedDistant.put("carNumber", carNumber);
		mapSpeedDistant.put("method", "updateActivityInfo");
		Log.i("update_token==", "  mileageArr=="+mileageArr+"  carNumber=="+carNumber+"  method==updateActivityInfo");
		StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.CHALLENGE_URL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.i("updateActivityInfo===", s);
						if (D)
							try {
								JSONObject jasonObject = new JSONObject(s);
								if (jasonObject.getString("status").equals("0")) {
									// Both statuses set isSend, and so does a network error below,
									// so isSend ends up true whatever the outcome.
									isSend = true;
								} else {
									isSend = true;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.e("volleyerror", "erro2");
						isSend = true;
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				return mapSpeedDistant;
			}
		};
		// Sent through the same shared Volley queue as postDevice.
		VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(postRequest);
	}
}
