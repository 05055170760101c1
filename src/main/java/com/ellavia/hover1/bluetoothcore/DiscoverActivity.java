/*
 * Lists nearby BLE devices from a shared service, lets the user connect to one, then takes the
 * device through password entry and model identification. onCreate asks for permissions, initView
 * binds views and registers the broadcast receiver, and initEvent then calls init, which attaches
 * the service's device adapter to the list and restarts scanning. Once a device is tapped, the
 * service's broadcasts drive the rest: a password request opens the password dialog, the dialog
 * sends CODE= and then GETDEVID, the reply sets carStyle, and CODE_OK may open the speaker dialog
 * a second later. carStyle, isShow and the list adapter are shared by the receiver, the dialogs
 * and the lifecycle callbacks.
 */
package com.ellavia.hover1.bluetoothcore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.MyApplication;

import java.io.UnsupportedEncodingException;

/**
 * Scanner shows list of devices and allows to connect
 * 
 */
public class DiscoverActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private final static String TAG = "DiscoverActivity";

	/** Enable bluetooth integer code */
	private final static int REQUEST_ENABLE_BT = 1;
	/** Extra data code */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/** Extra data code */
	public static String EXTRA_DEVICE_NAME = "device_name";

	private ListView mListview;
	private ImageView mImage_back;
	private TextView mTextview_scan;// 搜索和停止搜索按钮
	private TextView mTextview_title;// 标题
	private ImageView mImage_jiazai;// 加载

	/** Currently connected service */
	private LFBluetootService bleService = null;

	/**
	 * Null also means initView stopped early and the screen is finishing; initEvent and onDestroy
	 * test it for that reason.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Device list adapter taken from the service in init; the receiver and click handlers redraw
	 * it with notifyDataSetChanged and clear it before a fresh scan.
	 */
	private BleDevicesAdapter adapter;

	private String firstConnect;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Starts true and is set false only when the user picks a device other than the one already
	 * connected.
	 */
	private boolean isConnectSelf = true;

	/**
	 * Panel shown while a new connection is being set up; it is hidden on CODE_OK, on password
	 * cancel and on every scan button press.
	 */
	private LinearLayout discover_connecting;
	private EditText passwordText;

	/**
	 * Built by setXuanZhuan and null until then, so callers check it before starting it.
	 */
	private Animation operatingAnim;

	/**
	 * Gates only the Log.d calls; the info, warning and error logs always run.
	 */
	private static final boolean D = true;

	/**
	 * Two-digit model code, "01" until a GETDEVID reply matches a known name; the value "14"
	 * suppresses the speaker dialog.
	 */
	private String carStyle = "01";
	/**
	 * True while the screen is in front and cleared once the speaker dialog opens, so that dialog
	 * appears at most once per resume.
	 */
	private boolean isShow;
	/**
	 * Created in initEvent; carries the 1000 ms speaker-dialog delay and the 400 ms GETDEVID
	 * delay.
	 */
	private Handler mTimerHandler;
	private boolean isSendCarStyle;

	/**
	 * Receives the BLE service broadcasts
	 */
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i(TAG, "ble_action== " + action);
			if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
				adapter.notifyDataSetChanged();

			} else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
				Log.i(TAG, "isConnectSelf=ACTION_BLE_CODE_OK");
				discover_connecting.setVisibility(View.GONE);
				// With the 1000 ms delay, the check runs after the GETDEVID request that goes out
				// 400 ms after the password, so a reply by then has set carStyle; isShow is read
				// when the task runs, so leaving the screen within that second cancels the dialog.
				mTimerHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isShow && !carStyle.equals("14")) {

							// 蓝牙音响跳转
							isShow = false;
							showBleMusicSet();
						}
					}
				}, 1000);

			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				adapter.currentDeviceAddress = null;
				adapter.notifyDataSetChanged();

			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {

			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				// The GETDEVID answer sets carStyle, which decides the speaker dialog after CODE_OK.
				checkCarStyle(new String(intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA)));

			} else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD
					.equals(action)) {
				Log.e(TAG, "requestPassword");
				requestPassword(true);
			} else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN
					.equals(action)) {
				Log.e(TAG, "requestPassword");
				// A rejected password shows the error toast and reopens the same dialog, so the
				// user can retry until it is accepted or cancelled.
				Toast.makeText(
						DiscoverActivity.this,
						getString(R.string.bluetooth_alert_connect_error1_message),
						Toast.LENGTH_SHORT).show();
				requestPassword(true);
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.d(TAG, "onCreate");
		setContentView(R.layout.activity_discover);

		// Keeps the display awake while this screen's window is visible.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 将当前Activity添加到Activity缓存集合中
		MyApplication.addActivity(this);
		// Android 6.0动态获取权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Log.i("onRequesultSDK_INT", "onRequestPermissionsResult");

			// From Android 6.0 on, location permission is needed to receive BLE scan results; this
			// request uses code 18, the one case onRequestPermissionsResult handles.
			int checkCallPhasePermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if (checkCallPhasePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(
						new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.ACCESS_FINE_LOCATION }, 18);
			}
		}

		// This second request runs on every version and asks for a wider set under code 123, which
		// falls to the default branch of onRequestPermissionsResult; it does not wait for an
		// answer, so initView and initEvent run at once.
		ActivityCompat.requestPermissions(this, new String[] {
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
				Manifest.permission.CHANGE_WIFI_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.GET_TASKS,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE }, 123);
		// Order matters, because initView binds the views, preferences and adapter that initEvent
		// and init read.
		initView();
		initEvent();
	}

	// Android 6.0动态获取权限回调接口
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 18:
			// Android delivers an empty array when the request is interrupted, read as denied. The
			// value is read but not used.
			int permissionResult = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
			break;
		default:
			break;
		}
	}

	private void initEvent() {
		// Created before the early return below, so the delayed posts from the receiver and
		// dialogs always find a handler.
		mTimerHandler = new Handler();
		mImage_back.setOnClickListener(this);
		mTextview_scan.setOnClickListener(this);
		mTextview_title.setText(getText(R.string.search_bluetooth_title));
		mListview.setOnItemClickListener(this);
		// init needs the views, preferences and bluetoothAdapter set up by initView, so it must
		// run after it; if initView finished early (no BLE or no adapter), bluetoothAdapter is null
		// and the screen is finishing, so nothing below runs.
		if (bluetoothAdapter == null) {
			return;
		}
		init();

		// init has just started a scan, so the button label and spinner begin in their scanning
		// state.
		mTextview_scan.setText(R.string.label_common_scanning);
		setXuanZhuan();
		mImage_jiazai.setVisibility(View.VISIBLE);
		if (operatingAnim != null) {
			mImage_jiazai.startAnimation(operatingAnim);
		}

		Toast.makeText(
				this,
				"If there is no device, please click the scan button in the top of right corner!",
				Toast.LENGTH_LONG).show();
	}

	private void setXuanZhuan() {
		// Loads the rotating loading animation
		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.bluetooth_jiazai);
		// A linear interpolator keeps the rotation at an even speed, with no easing at the start
		// or end of each turn.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void initView() {
		mTextview_scan = (TextView) findViewById(R.id.top_action_tv);
		mTextview_scan.setBackgroundResource(R.drawable.yuanjiao_btn_ig);
		mImage_back = (ImageView) findViewById(R.id.top_action_back);
		mListview = (ListView) findViewById(R.id.listView);
		mTextview_title = (TextView) findViewById(R.id.top_action_title);
		mImage_jiazai = (ImageView) findViewById(R.id.top_action_jiazai);

		discover_connecting = (LinearLayout) findViewById(R.id.discover_connecting);
		// Uses the app-wide preferences; the editor is kept so that checkCarStyle can store
		// carStyle.
		preferences = MyApplication.preferences;
		editor = preferences.edit();

		// Use this check to determine whether BLE is supported on the device.
		// Then you
		// can selectively disable BLE-related features.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Single shared service instance; init fetches it again if this returned null.
		bleService = LFBluetootService.getInstent();
		passwordText = new EditText(this);

		// The filter lists every action the receiver handles, plus bond-state and start-scan
		// actions that reach onReceive but match no branch.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_START_SCAN);
		intentFilter
				.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		intentFilter
				.addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN);
		intentFilter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
		// Registered here and unregistered in onDestroy, both under the same bluetoothAdapter
		// test.
		registerReceiver(mReceiver, intentFilter);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (D)
			Log.d(TAG, "onCreateOptionsMenu");
		// Returns true without inflating any items, so the options menu stays empty; the
		// invalidateOptionsMenu call in init only runs this again.
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (D)
			Log.d(TAG, "onOptionsItemSelected");
		switch (item.getItemId()) {
		// Home and every other item are consumed with no action.
		case android.R.id.home: {
			return true;
		}
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (D)
			Log.d(TAG, "onResume");
		// Re-arms the speaker dialog each time the screen comes back to the front.
		isSendCarStyle = true;
		isShow = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result of the enable-Bluetooth request is only logged; init has already started the
		// scan whether or not the user agreed.
		if (D)
			Log.d(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		if (D)
			Log.d(TAG, "onPause");
		// The speaker dialog is shown only while the screen is in front; onResume re-arms it.
		isShow = false;
		super.onPause();
	}

	@SuppressLint("NewApi")
	private void init() {
		if (D)
			Log.d(TAG, "init");
		// Ensures Bluetooth is enabled on the device. If Bluetooth is not
		// currently enabled,
		// fire an intent to display a dialog asking the user to grant
		// permission to enable it.
		if (!bluetoothAdapter.isEnabled()) {
			// The request is asynchronous, so init goes on to the adapter setup and the scan
			// without waiting for the user's answer.
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		// Falls back to the shared instance when the lookup in initView left it null.
		bleService = bleService != null ? bleService : LFBluetootService
				.getInstent();

		invalidateOptionsMenu();

		// Initializes list view adapter.
		if (adapter == null) {
			// Runs only on the first init of this activity instance; the adapter gets this
			// activity as context and is handed the devices now connected over GATT through
			// clearButDevices before the list shows it.
			this.adapter = bleService.getBleDevicesAdapter();
			adapter.setContext(this);
			adapter.clearButDevices(bleService.bluetoothManager
					.getConnectedDevices(BluetoothProfile.GATT));
			mListview.setAdapter(adapter);

		}

		// The scan is stopped, then 600 ms pass before it starts again, so any running scan ends
		// before the new one begins; if the sleep is interrupted, the trace is printed and
		// startScan is skipped.
		bleService.stopScan();
		try {
			Thread.sleep(600);
			bleService.startScan();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the text of a data reply to carStyle and saves the result under the "carStyle"
	 * preference key.
	 */
	private void checkCarStyle(String sCarStyle) {
		try {
			// The UTF-8 bytes are reread as GBK; if a charset is unsupported, the trace is printed
			// and the text is kept as received.
			sCarStyle = new String(sCarStyle.getBytes("utf-8"), "gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Replies without the name prefix are ignored, so other data packets leave carStyle and
		// the stored value unchanged. A prefixed name with no exact match, such as suffix 12,
		// keeps the previous carStyle but still writes it to preferences. For example, a reply
		// ending in hover07 sets carStyle to "07".
		if (sCarStyle.contains("imoogoo")) {
			if (sCarStyle.equals("imoogoo-hover01")) {
				carStyle = "01";
			} else if (sCarStyle.equals("imoogoo-hover02")) {
				carStyle = "02";
			} else if (sCarStyle.equals("imoogoo-hover03")) {
				carStyle = "03";
			} else if (sCarStyle.equals("imoogoo-hover04")) {
				carStyle = "04";
			} else if (sCarStyle.equals("imoogoo-hover05")) {
				carStyle = "05";
			} else if (sCarStyle.equals("imoogoo-hover06")) {
				carStyle = "06";
			} else if (sCarStyle.equals("imoogoo-hover07")) {
				carStyle = "07";
			} else if (sCarStyle.equals("imoogoo-hover08")) {
				carStyle = "08";
			} else if (sCarStyle.equals("imoogoo-hover09")) {
				carStyle = "09";
			} else if (sCarStyle.equals("imoogoo-hover10")) {
				carStyle = "10";
			} else if (sCarStyle.equals("imoogoo-hover11")) {
				carStyle = "11";
			} else if (sCarStyle.equals("imoogoo-hover13")) {
				carStyle = "13";
			} else if (sCarStyle.equals("imoogoo-hover14")) {
				carStyle = "14";
			}

			Log.i("code_ok_discover==", sCarStyle + "  carStyle=="
					+ carStyle);
			// commit writes the preference before returning, on the calling thread.
			editor.putString("carStyle", carStyle).commit();

		}
	}

	// 有蓝牙音响车
	private void showBleMusicSet() {
		final Dialog dialog = new Dialog(this, R.style.dialog_warn);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_ble_music, null);
		dialog.setContentView(view);
		// 设置
		dialog.findViewById(R.id.dialog_ble_music_setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the system Bluetooth settings
						Intent intent = new Intent();
						// Settings opens in a new task, and a failure to start it is only printed;
						// in either case this screen finishes and the dialog closes.
						intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						finish();
						dialog.dismiss();
					}
				});
		// 忽略
		dialog.findViewById(R.id.dialog_ble_music_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shows a dialog asking for the device password
	 * 
	 * @param readReq
	 *            selects the dialog title: re-enter password if true, connect
	 *            error message otherwise
	 */
	public void requestPassword(boolean readReq) {
		// Each call shown passes true, so the re-enter title is used; the receiver shows the error
		// text as a toast instead.
		Resources res = getResources();
		CharSequence title = readReq ? res
				.getText(R.string.blt_set_repassword) : res
				.getText(R.string.bluetooth_alert_connect_error1_message);

		// A fresh EditText for each call, because a view can sit in only one parent; input is
		// capped at 6 characters and masked.
		passwordText = new EditText(this);
		passwordText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		passwordText
				.setTransformationMethod(PasswordTransformationMethod.getInstance());
		new AlertDialog.Builder(this).setTitle(title)
				.setView(passwordText)
				.setPositiveButton(res.getText(R.string.label_common_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								final String password = passwordText.getText()
										.toString();
								// An empty entry only shows a toast and sends nothing; the dialog
								// still closes, as any AlertDialog button does by default.
								if (TextUtils.isEmpty(password)) {
									Toast.makeText(getApplicationContext(),
											"password can not be empty."
													+ password,
											Toast.LENGTH_LONG).show();
								} else {
									// The password is stored on the service first, then sent as
									// CODE= followed by the password; 400 ms later, GETDEVID asks
									// for the device name that checkCarStyle reads.
									LFBluetootService.getInstent().password = password;
									LFBluetootService.getInstent().sendString(
											"CODE=" + password);
									mTimerHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											LFBluetootService.getInstent()
													.sendString("GETDEVID");
										}
									}, 400);
								}
							}
						})
				.setNegativeButton(res.getText(R.string.label_common_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Cancel drops the link at the connected address and hides the
								// panel, ending this connection attempt.
								DiscoverActivity.this.bleService
										.disconnect(DiscoverActivity.this.bleService
												.getConnectedAddress());
								discover_connecting.setVisibility(View.GONE);
							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered only when initView found the adapter.
		if (bluetoothAdapter != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		BluetoothDevice device = adapter.getDevice(position);
		Log.w(TAG, "select device" + device);
		// A position with no device clears the list and restarts the scan, stopping a running one
		// first, instead of connecting.
		if (device == null) {
			Log.w(TAG, "select no device");
			adapter.clear();
			adapter.notifyDataSetChanged();
			if (bleService.isScanning()) {
				bleService.stopScan();
			}
			bleService.startScan();

			return;
		}

		Log.w(TAG, "select " + device.getAddress() + device.getName());
		// Both branches call connect; choosing a new device also shows the connecting panel and
		// clears isConnectSelf, while tapping the connected one only calls connect again.
		if (!device.getAddress().equals(bleService.getConnectedAddress())) {
			bleService.connect(device.getAddress());
			isConnectSelf = false;
			Log.w(TAG, "selecting " + device.getAddress() + device.getName());
			discover_connecting.setVisibility(View.VISIBLE);
		} else {
			bleService.connect(device.getAddress());
			Log.w(TAG, "select a connected device " + device.getAddress()
					+ device.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_action_back:
			finish();
			break;
		case R.id.top_action_tv:
			Log.i(TAG, "bleService.isScanning()+" + bleService.isScanning());
			// The button toggles. Stopping resets the label and spinner; starting needs Bluetooth
			// on and clears the list so that only fresh results show.
			if (bleService.isScanning()) {
				bleService.stopScan();
				mTextview_scan.setText(R.string.label_common_scan);
				mImage_jiazai.clearAnimation();
				mImage_jiazai.setVisibility(View.GONE);
			} else {
				if (bluetoothAdapter.isEnabled()) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					bleService.startScan();
					mTextview_scan.setText(R.string.label_common_scanning);
					mImage_jiazai.setVisibility(View.VISIBLE);
					if (operatingAnim != null) {
						mImage_jiazai.startAnimation(operatingAnim);
					}
				} else {
					Toast.makeText(this, R.string.label_warning_turn_on_bluetooth,
							Toast.LENGTH_SHORT).show();
				}
			}
			// Every press of the scan button also hides the connecting panel, even while a
			// connection is under way.
			discover_connecting.setVisibility(View.GONE);
			break;
		}
	}

}
