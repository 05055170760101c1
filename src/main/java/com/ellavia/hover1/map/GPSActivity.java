/*
 * Runs a ride-tracking screen that shows a map, listens for Bluetooth GATT broadcasts whose byte
 * frames carry battery, speed and odometer readings, and records a ride between the start and stop
 * buttons. A ride can start only when the network is available and a valid frame has set
 * isConnect. Starting a ride resets the counters and starts a one-second Timer that posts message
 * 10 to mHandler, which advances the elapsed seconds and adds the latest currentSpeed into ss.
 * Each LocationManager fix may append a point to mLocationArray and redraw a red polyline, but
 * only while a ride is running and not paused. Stopping cancels the timer, stores a GPSInfo row
 * through GPSInfoService, and hands the same values in a Bundle to DeleteActivity before
 * finishing. The Timer threads only post messages, so the counters are changed on the thread of
 * mHandler's looper, which is the main looper when the activity is built on the main thread.
 */
package com.ellavia.hover1.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ellavia.hover1.R;
import com.ellavia.hover1.activity.DeleteActivity;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.database.GPSInfo;
import com.ellavia.hover1.database.GPSInfoService;
import com.ellavia.hover1.utils.ChangeToHour;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler, map-ready callback, Play services connection listener and map
 * LocationSource, so every callback below shares the fields declared here.
 */
public class GPSActivity extends FragmentActivity
		implements View.OnClickListener,
		LocationSource.OnLocationChangedListener,
		GoogleMap.OnMyLocationButtonClickListener,
		OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationSource {
	private static String TAG = "GPSActivity";
	private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
	// 定位请求参数
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000)
			.setFastestInterval(16)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * Set true in onStart and false in onPause; it tracks whether the activity is started.
	 */
	private boolean isCurrent;
	private int count_i;

	/**
	 * Request code for location permission request.
	 *
	 * @see #onRequestPermissionsResult(int, String[], int[])
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	private SharedPreferences.Editor preferencesEditor;
	private Handler mTimerHandler;
	/**
	 * Multiplier applied to every raw speed and odometer reading before it is shown or stored in
	 * the v_* fields; for example, a raw speed of 15.0 is shown as 15.0 * 0.6 = 9.0.
	 */
	private double num = 0.6;
	private boolean isLogin;
	private FrameLayout mLin_date;
	private LinearLayout mLin_ride;
	private Button mButton_pause;
	private Button mButton_stop;
	private Timer timer;
	/**
	 * Becomes true on any well-formed data frame and false on a GATT disconnect broadcast; the
	 * start button calls startRide only while it is true.
	 */
	private boolean isConnect;
	private Marker marker;
	private MarkerOptions markerOptions;

	private String in_gps_activity;
	private String token;
	private TextView mTextView_dianliang, mTextView_sudu, mTextView_current_time, mTextView_miles;
	private AlertDialog mCurrentDlg;
	private SupportMapFragment mapFragment;
	private SharedPreferences preferences;
	private String email;
	private String value_psw;
	String url;
	Map<String, String> map;
	private LatLng lalng;
	private LatLng startLat;
	private JSONObject mLocationObject;
	private JSONArray mLocationArray;
	private Polyline polyline;
	/**
	 * Holds every recorded point of the current session; on each recorded fix, the whole list is
	 * set on the newly added polyline.
	 */
	private List<LatLng> pointList;

	private PolylineOptions rectOptions;
	private Location mLocation;
	private LocationManager mLocationManager;
	private GoogleMap mMap;
	private TextView mTextView_start_ride;
	private boolean myConnected;
	private GoogleApiClient mGoogleApiClient;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Scaled odometer readings from 0xf2 frames: v_start is the baseline taken before the ride
	 * starts, and v_resume is the reading from the latest unpaused frame.
	 */
	double v_start = 0, v_resume = 0;
	/**
	 * v_resume1 is the odometer distance covered during the current pause, and v_resume_sum is the
	 * total of all finished pauses, which totalDistance subtracts.
	 */
	double v_resume1 = 0, v_resume_sum = 0;
	double v_end = 0;

	private Double latitude = 0.0;
	private Double longitude = 0.0;
	private Double altitude = 0.0;
	private float mSpeed = 0;
	/**
	 * Highest currentSpeed seen since startRide, kept unscaled (without num).
	 */
	private double topSpeed = 0;
	/**
	 * True after the pause button is pressed and false after resume; while true, fixes are not
	 * recorded and 0xf2 frames grow v_resume1.
	 */
	private boolean isResume = false;
	private TimerTask locationTask;
	private Timer locationTime;
	private double totalDistance = 0;
	/**
	 * Elapsed ride seconds, incremented once per message 10.
	 */
	private int current_time = 0;
	private double currentSpeed = 0;
	/**
	 * Sum of currentSpeed / 3.6 over each one-second tick; it is saved as the ride distance.
	 */
	private double ss = 0;
	/**
	 * Set by the stop button and cleared by the next location fix, which then draws the red
	 * marker.
	 */
	private boolean isStop = false;
	/**
	 * Set by the start button so that the next fix is stored as the first track point, whatever
	 * the distance.
	 */
	private boolean firstLocation = false;
	private boolean isStartLocation = false;
	private long time;
	private long time1;
	private double avg_speed;
	private long timeInterval_start;
	private Bundle extras;
	private GPSInfoService gpsinfoService = null;
	private long timeInterval_stop;
	private long timeInterval;
	private double distance;
	private static final boolean D = true;
	private String location;
	private boolean onceShow;
	private boolean toasted;
	private boolean alreadyShow;
	private boolean isClick;
	private String music_type;
	private boolean isStart;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 8:

					break;
				case 10:
					// The time is shown before the increment, so the first tick after startRide
					// displays 0 and the counter then becomes 1.
					mTextView_current_time.setText(ChangeToHour.changeTomin(current_time));
					current_time++;
					// With currentSpeed 18.0, each tick adds 18.0 / 3.6 = 5.0, so after 200 ticks
					// ss is 1000.
					ss += currentSpeed / 3.6;
					Log.i("ss_sports==", String.valueOf(ss));
					// ss is divided by 1000 and scaled by num; with ss = 1000 this gives 1.0 *
					// 0.6, shown as "0.6 Miles".
					mTextView_miles.setText(String.format("%.1f", ss / 1000 * num) + " Miles");

					break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_gps);
		gpsinfoService = new GPSInfoService(this);
		// 注册蓝牙状态改变广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		// mReceiver is a field initialised before onCreate runs, so it already exists here; it is
		// unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		initView();
		initEvent();
		// Builds mGoogleApiClient, so it must run before the connect() call below.
		initMyLocation();
		//获取地图节点
		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady runs later, asynchronously, and only then is mMap non-null; code that runs
		// before that skips its map work.
		mapFragment.getMapAsync(this);

		// The connection result only toggles myConnected, through onConnected and
		// onConnectionSuspended.
		mGoogleApiClient.connect();

		MyDatabaseHelper();
	}

	/**
	 * Reads the stored token from MyApplication.preferences, binds the views, creates empty track
	 * containers, and starts the network-check timer.
	 */
	private void initView() {
		mTimerHandler = new Handler();
		preferences = MyApplication.preferences;
		preferencesEditor = preferences.edit();

		token = preferences.getString("token", "");
		mLin_date = (FrameLayout) findViewById(R.id.home_lin_date);
		mTextView_start_ride = (TextView) findViewById(R.id.home_start_ride);
		mLin_ride = (LinearLayout) findViewById(R.id.main_bottom_lin);
		mButton_stop = (Button) findViewById(R.id.home_btn_stop);
		mButton_pause = (Button) findViewById(R.id.home_btn_pause);
		mTextView_current_time = (TextView) findViewById(R.id.home_current_time);
		mTextView_sudu = (TextView) findViewById(R.id.main_sudu_tv);
		mTextView_miles = (TextView) findViewById(R.id.home_miles);
		mTextView_dianliang = (TextView) findViewById(R.id.main_dianliang_tv);
		pointList = new ArrayList<>();
		mLocationArray = new JSONArray();
		timer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it posts message 8 to mHandler instead
		// of touching views; it fires immediately and then every 1000 ms.
		timer.schedule(new TimerTask() {
			public void run() {
				if (SystemUtility.isNetworkAvailable(GPSActivity.this))
					mHandler.sendEmptyMessage(8);
			}
		}, 0, 1000);
	}

	/**
	 * Routes every clickable control to onClick, which switches on the view id.
	 */
	private void initEvent() {
		mTextView_start_ride.setOnClickListener(this);

		mLin_ride.setOnClickListener(this);
		mButton_stop.setOnClickListener(this);
		mButton_pause.setOnClickListener(this);
		findViewById(R.id.tracking_info).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	public void onStart() {
		super.onStart();
		isCurrent = true;
	}

	public void onResume() {
		super.onResume();
		// The login flag is read again on every resume, so changes made in other screens are
		// picked up.
		isLogin = preferences.getBoolean("islogin", false);
	}

	public void onPause() {
		super.onPause();
		isCurrent = false;
		// Only the network-check Timer from initView is cancelled here; a ride's locationTime is
		// left running while the activity is paused.
		timer.cancel();
	}

	public void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate: the Play services client is disconnected and the receiver registered
		// there is removed; the fixes requested in getCurrentLocation and a running ride's timer
		// stop with the screen.
		mGoogleApiClient.disconnect();
		unregisterReceiver(mReceiver);
		mLocationManager.removeUpdates(mLocationListener);
		if (locationTime != null) {
			locationTime.cancel();
		}
	}

	private void initMyLocation() {
		//Use the LocationManager class to obtain GPS locations
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
			}
			Log.d(TAG, "申请权限！--onClick");
			return;
		} else {
			if (mMap != null) {
				Log.d(TAG, "有权限--onClick");
				checkPermission();
				mMap.setMyLocationEnabled(true);

				mMap.getUiSettings().setMyLocationButtonEnabled(true);
				mMap.getUiSettings().setAllGesturesEnabled(true);
				getCurrentLocation();
			}
		}

	}


	@SuppressLint("MissingPermission")
	private void getCurrentLocation() {
		// 获取定位类型
		boolean enableGPS_html5 = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);       //如果gps开启
		boolean enableNetwork_wifi = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);    //wifi或流量是否开启
		if (enableGPS_html5 || enableNetwork_wifi) {
			if (enableGPS_html5) {
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// When neither location permission is held, this return also skips the network
					// branch and the marker.
					return;
				}
				// 定位时间，定位距离， 回调监听
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener);
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (mLocation != null) {
					Log.d(TAG, mLocation.getLatitude() + "--gps--" + mLocation.getLongitude());
					//更新经纬度
					longitude = mLocation.getLongitude();
					latitude = mLocation.getLatitude();
				}
			}

			if (enableNetwork_wifi) {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 1,
						mLocationListener);
				checkPermission();
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (mLocation != null) {
					Log.d(TAG, mLocation.getLatitude() + "--wifi--" + mLocation.getLongitude());
					longitude = mLocation.getLongitude();
					latitude = mLocation.getLatitude();
				}
			}

		}

		// mLocation is null when no provider was enabled or neither had a last known fix; then no
		// marker is drawn.
		if (mLocation != null) {
			drawMarker(mLocation, R.mipmap.location_green);
		}

	}

	/**
	 * Logs bond-state changes, clears isConnect on GATT disconnect, and parses data frames in two
	 * layouts to update battery, speed and odometer state.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 配对状态发生变化
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (bondState) {
					case BluetoothDevice.BOND_NONE:
						if (D) {
							Log.e(TAG, "BluetoothDevice not bonded");
						}
						break;
					case BluetoothDevice.BOND_BONDING:
						if (D) {
							Log.e(TAG, "BluetoothDevice bonding");
						}
						break;
					case BluetoothDevice.BOND_BONDED:
						if (D) {
							Log.e(TAG, "BluetoothDevice bonded");
						}
						break;

					default:
						break;
				}
			}
			// 蓝牙的连接状态
			else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if (D) {
					Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
				}

			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				if (D) {
					Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
				}
				isConnect = false;

			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				if (D) {
					Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
				}
			}
			// 数据交互
			else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				if (D) {
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				}
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

				Log.i("LFBluetootService.DATA=",
						LFBluetootService.ACTION_DATA_AVAILABLE);
				byte[] rawValue = intent
						.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));

				// 最新版协议
				if (rawValue.length == 6 && (rawValue[0] & 0xff) == 0XAA
						&& (rawValue[5] & 0xff) == 0XBB) {

					// Any frame that passes the check marks the device as connected and turns the
					// start button green, which is what later lets startRide run.
					isConnect = true;
					mTextView_start_ride.setBackground(getResources().getDrawable(R.mipmap.main_start_ride_green));
					mTextView_start_ride.setTextColor(getResources().getColor(R.color.white));


					int command = rawValue[1] & 0xff;
					int valueH = rawValue[2] & 0xff;
					int valueL = rawValue[3] & 0xff;
					// Joins bytes 2 and 3 big-endian; for example, 0x01 and 0x2C give 256 + 44 =
					// 300.
					int valueW = (rawValue[2] & 0xff) << 8 | rawValue[3] & 0xff;
					Log.d(TAG, "command=" + command + "valueH=" + valueH + "valueL=" + valueL);

					String hex_valueH_m = Integer.toHexString(valueH);
					if (hex_valueH_m.length() < 2) {
						hex_valueH_m = "0" + hex_valueH_m;
					}
					String hex_valueL_m = Integer.toHexString(valueL);
					if (hex_valueL_m.length() < 2) {
						hex_valueL_m = "0" + hex_valueL_m;
					}

					switch (command) {

						// valueH is shown as the battery percentage and valueL as speed in tenths.
						case 0xf1:
							// 电量
							if (valueH < 0) {
								valueH = 0;
							} else if (valueH > 100) {
								valueH = 100;
							}
							// 速度
							if (valueL < 0) {
								valueL = 0;
							} else if (valueL > 200) {
								valueL = 200;
							}
							// For valueL 150, currentSpeed is 15.0 and the label shows 9.0 MPH;
							// the clamp caps it at 20.0, shown as 12.0.
							currentSpeed = valueL / 10f;
							float num_ten = (float) ((num * valueL) / 10.0);

							if (currentSpeed > topSpeed) {
								topSpeed = currentSpeed;
							}
							mTextView_dianliang.setText(valueH + "%");
							mTextView_sudu.setText(String.format("%.1f", currentSpeed * num) + " MPH");
							Log.d(TAG, "num_ten=" + num_ten + "sudu=" + String.format("%.1f", valueL * num / 10.0) + "valueL=" + valueL);
							break;
						// 里程状态
						case 0xf2:
							// Until a ride starts, each odometer frame resets the baseline; for
							// example, valueW 300 gives v_start = v_resume = 0.6 * 30.0 = 18.0.
							if (!isStartLocation) {
								v_start = num * (valueW / 10f);
								v_resume = num * (valueW / 10f);

								Log.d(TAG, "value=start-----------" + v_start);
								break;
							}
							v_end = num * (valueW / 10f);

							Log.d(TAG, "value=end-----------" + v_end);
							// Trace: the baseline is 18.0, and riding to 24.0 gives totalDistance
							// 6.0. After a pause, frames reaching 27.0 set v_resume1 to 3.0. The
							// first frame after resume, at 28.0, adds 3.0 to v_resume_sum, so
							// totalDistance = 28.0 - 18.0 - 3.0 = 7.0.
							if (isResume) {
								v_resume1 = v_end - v_resume;
							} else {
								v_resume_sum += v_resume1;
								v_resume1 = 0;
								// This gives the same value as num * (valueW / 10f), computed in
								// double; it becomes the reference that the next paused frames
								// subtract from.
								v_resume = (valueW * num) / 10;
								totalDistance = (v_end - v_start) - v_resume_sum;
							}
							Log.d(TAG, "v_resume_sum-----------" + v_resume_sum);
							Log.d(TAG, "totalDistance-----------" + totalDistance);
							break;

						default:
							break;
					}


				} else if ((rawValue[0] & 0xff) == 0X3A
						&& (rawValue[1] & 0xff) == 0X1A
						&& (rawValue[rawValue.length - 2] & 0xff) == 0X0D
						&& (rawValue[rawValue.length - 1] & 0xff) == 0X0A) {

					// Older layout: it starts with 0x3A 0x1A and ends with 0x0D 0x0A; byte 2 is
					// the command, byte 4 the battery value and bytes 5 and 6 a big-endian value.
					isConnect = true;
					mTextView_start_ride.setBackground(getResources().getDrawable(R.mipmap.main_start_ride_green));
					mTextView_start_ride.setTextColor(getResources().getColor(R.color.white));

					// 旧版协议
					int command = rawValue[2] & 0xff;
					byte DATA1 = rawValue[4];
					int value = (rawValue[5] & 0xff) << 8 | rawValue[6] & 0xff;
					switch (command) {

						case 0X20:
							// 速度
							currentSpeed = (value) / 10f;
							if (currentSpeed > topSpeed) {
								topSpeed = currentSpeed;
							}

							mTextView_sudu.setText(String.format("%.1f", currentSpeed * num) + " MPH");
							mTextView_dianliang.setText(DATA1 + "%");
							Log.d(TAG, "num_ten=" + currentSpeed * num + "sudu=" + currentSpeed + "valueL=" + value);
							break;

						default:
							break;
					}

				}
			}
		}
	};


	@Override
	public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
		mListener = onLocationChangedListener;

	}

	@Override
	public void deactivate() {
		// Nulls only the field; listeners already handed to requestLocationUpdates stay
		// registered, because LocationManager holds its own reference.
		mLocationListener = null;

	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// myConnected follows the Play services client state: true here and false on suspension.
		myConnected = true;

	}

	@Override
	public void onConnectionSuspended(int i) {
		myConnected = false;

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public boolean onMyLocationButtonClick() {

		if (mLocation == null) {
			return false;
		} else {
			LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
			return true;
		}
	}

	private void drawMarker(Location location, int id) {
		if (mMap != null) {
			// clear() also removes any drawn polylines, so after this the map shows only the
			// single new marker.
			mMap.clear();
			LatLng gps = new LatLng(location.getLatitude(), location.getLongitude());
			markerOptions = new MarkerOptions().position(gps).icon(BitmapDescriptorFactory.fromResource(id)).title("Current Position");
			marker = mMap.addMarker(markerOptions);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gps, 13));
		}
	}

	/****
	 * 封装JSON数据格式
	 * ***/
	public JSONObject changeDataToJson(double altitude, double longitude, double latitude) {
		// JSONObject.put with a double throws only for NaN or infinite values; in that case the
		// exception is printed and the object is returned without the remaining keys.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("altitude", altitude);
			jsonObject.put("longitude", longitude);
			jsonObject.put("latitude", latitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.tracking_info:
				Intent intent = new Intent(this, ActivitiesAcvitity.class);
				startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			// 开始
			case R.id.home_start_ride:
				// 开始计时，开始定位
				if (SystemUtility.isNetworkAvailable(GPSActivity.this)) {
					if (isConnect) {
						startRide();
					} else
						SystemUtility.disconnectDialog(GPSActivity.this);

				} else {
					Toast.makeText(GPSActivity.this,
							GPSActivity.this.getText(R.string.homefragment_check_network),
							Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.home_btn_pause:
				// A cancelled java.util.Timer cannot be scheduled again, so resuming creates a
				// fresh Timer and TimerTask instead of reusing locationTime.
				if (!isResume) {
					mButton_pause.setText(getResources().getString(R.string.homefragment_resume));
					mButton_pause.setBackground(getResources().getDrawable(R.mipmap.main_bottom_resume));
					locationTime.cancel();
					isResume = true;

				} else {
					// 继续定位
					isResume = false;
					locationTime = new Timer();
					locationTask = new TimerTask() {
						@Override
						public void run() {
							mHandler.sendEmptyMessage(10);
						}
					};
					// 开启定时器
					locationTime.schedule(locationTask, 0, 1000);

					mButton_pause.setText(getResources().getString(R.string.homefragment_pause));
					mButton_pause.setBackground(getResources().getDrawable(R.mipmap.main_bottom_pause));

				}
				break;
			// 停止
			case R.id.home_btn_stop:

				// 定位完成，取消计时
				isStop = true;
				// The null checks allow stop to run before any timer has been created.
				if (locationTime != null) {
					locationTime.cancel();
				}

				if (locationTask != null) {
					locationTask.cancel();
				}
				// Clearing this makes later 0xf2 frames reset the odometer baseline again and
				// stops fixes from being recorded.
				isStartLocation = false;
				mTextView_start_ride.setVisibility(View.VISIBLE);
				mLin_ride.setVisibility(View.GONE);
				if (mMap != null) {
					mMap.clear();
				}

				// save() ends by opening the history screen and finishing this activity.
				save();

				break;

			default:
				break;
		}

	}

	/**
	 * Converts the ride fields to strings and stores them as one GPSInfo row. Average speed is ss
	 * / current_time; for example, 600 over 120 ticks gives 5.0, and when current_time is 0 the
	 * double division yields "NaN" or "Infinity".
	 */
	public void save() {
		// Replaces the service created in onCreate with one bound to the application context.
		gpsinfoService = new GPSInfoService(getApplicationContext());

		// 换数据格式
		String saveLocation = changeJsonToData(mLocationArray);
		String current_start = String.valueOf(timeInterval);
		Log.d(TAG, "saveLocation==" + saveLocation);
		String current_distance = String.valueOf(ss);
		String current_ntime = String.valueOf(current_time);
		Log.d(TAG, "saveLocation==" + saveLocation);
		String current_topSpeed = String.valueOf(topSpeed);
		Log.d(TAG, "saveLocation==" + saveLocation);
		String current_avgSpeed = String.valueOf(ss / current_time);

		GPSInfo gpsInfo = new GPSInfo(saveLocation, current_start, current_distance, current_ntime, current_topSpeed, current_avgSpeed);
		gpsinfoService.insert(gpsInfo);
        turnToTrackHistory();
        Log.d(TAG, "save_location--" + saveLocation);
        Log.d(TAG, "current_start--" + current_start);
        Log.d(TAG, "current_distance--" + current_distance);
        Log.d(TAG, "current_ntime--" + current_ntime);
        Log.d(TAG, "current_topSpeed--" + current_topSpeed);
        Log.d(TAG, "current_avgSpeed--" + current_avgSpeed);

	}

	/**
	 * Sends the ride as POST form fields through the VolleySingleton queue; getParams returns the
	 * shared map field, so a later call to post() replaces the body of any request not yet sent.
	 * Status "0" opens the track history, and any response or error makes the start button
	 * clickable.
	 */
	private void post() {
		url = Constants.ABSOLUTE_URL + "Hover1/Model/activityRoute.php";
		// 换数据格式
		String saveLocation = changeJsonToData(mLocationArray);
		String current_start = String.valueOf(timeInterval);
		String current_distance = String.valueOf(ss);
		map = new HashMap<String, String>();
		map.put("token", token);
		map.put("time", current_start);
		map.put("distance", current_distance);
		map.put("timeLong", String.valueOf(current_time));
		map.put("topSpeed", String.valueOf(topSpeed));
		map.put("location", saveLocation);
		map.put("method", "save");
		Log.i("saveLocation_s00==", "time_start==" + current_start + " distance==" + ss * 1000 + " time==" + time + "  topSpeed==" + topSpeed + " location==" + saveLocation + "  method==save");


		StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// 请求成功，接收到返回的数据
				Log.i("saveLocation_s=", response);
				JSONObject res_j;
				try {
					res_j = new JSONObject(response);
					String r_status = res_j.getString("status");

					// A response without a "status" key, or that is not JSON, throws and is only
					// printed, so the button then stays as it was.
					if (r_status.equals("0")) {
						findViewById(R.id.home_start_ride).setClickable(true);
						turnToTrackHistory();

					} else {
						findViewById(R.id.home_start_ride).setClickable(true);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				findViewById(R.id.home_start_ride).setClickable(true);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				return map;
			}

		};
		// Adding request to request queue
		VolleySingleton.getVolleySingleton(this).
				addToRequestQueue(strReq);

	}

	private void turnToTrackHistory() {
		// The queued tick runs only after this method returns, so the Bundle below carries
		// current_time before that extra increment.
		mHandler.sendEmptyMessage(10);
		location = changeJsonToData(mLocationArray);
		time = current_time;
		timeInterval_stop = System.currentTimeMillis();

		Intent intent = new Intent();
		intent.setClass(GPSActivity.this, DeleteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle data = new Bundle();
		data.putString("JsonArray", changeJsonToData(mLocationArray));
		data.putDouble("distance", ss);
		data.putDouble("topSpeed", topSpeed);
		// Uses the same ss / current_time division as save(), sent as text.
		data.putString("avg_speed", ss / current_time + "");
		// Seconds since the epoch, taken in startRide.
		data.putLong("timeInterval", timeInterval);
		data.putLong("time", current_time);
		intent.putExtras(data);
		Log.i("timeInterval_Gps==", timeInterval + "");
		startActivity(intent);
		finish();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.d(TAG, "requestCode=" + requestCode);
		// Only a non-empty result for request code 1 is handled; the location layer is enabled
		// and fixes are requested only if mMap is already available.
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0) {
			//存在有权限
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (mMap != null) {
					checkPermission();
					mMap.setMyLocationEnabled(true);
					mMap.getUiSettings().setMyLocationButtonEnabled(true);
					mMap.getUiSettings().setAllGesturesEnabled(true);
					getCurrentLocation();
				}
			} else {    //没有权限
				Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
			}
		}
	}

	/**
	 * Only queries both location permissions and returns on either path; it changes no state, so
	 * callers go on to their location calls regardless.
	 */
	public void checkPermission() {

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@SuppressLint("MissingPermission")
	private void startRide() {
		ss = 0;
		current_time = 0;
		topSpeed = 0;
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// 申请权限，后边是请求码
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
			Log.d(TAG, "申请权限！--onClick");
			return;
		} else {
			if (mMap != null) {
				Log.d(TAG, "有权限--onClick");
				checkPermission();
				mMap.setMyLocationEnabled(true);

				mMap.getUiSettings().setMyLocationButtonEnabled(true);
				mMap.getUiSettings().setAllGesturesEnabled(true);
			}
		}
		isStartLocation = true;
		firstLocation = true;
		mTextView_start_ride.setVisibility(View.GONE);
		mLin_ride.setVisibility(View.VISIBLE);
		mLin_date.setVisibility(View.VISIBLE);

		// Milliseconds become whole seconds; for example, 12345678 ms is stored as 12345.
		timeInterval = (long) (System.currentTimeMillis() / 1000.0);
		Log.i("saveLocation_time==", timeInterval + "");
		// 定时器
		locationTime = new Timer();
		locationTask = new TimerTask() {
			@Override
			public void run() {
				// Same tick as on resume: message 10 immediately, then every 1000 ms, from the
				// Timer's thread.
				mHandler.sendEmptyMessage(10);
			}
		};
		// 开启定时器
		locationTime.schedule(locationTask, 0, 1000);
	}

	/**
	 * 拼接经纬度
	 */
	public String changeJsonToData(JSONArray array) {
		// Rebuilds the array as JSON text by concatenating each object's getString values
		// unquoted, so the numbers stay numeric; an empty array gives "[]".
		LatLng latLng_b = null;
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = (JSONObject) array.get(i);
				String altitude = json.getString("altitude");
				String longitude = json.getString("longitude");
				String latitude = json.getString("latitude");

				// Only the last element is written without a trailing comma, so the objects are
				// joined by commas.
				if (i == array.length() - 1) {
					sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "}");

					latLng_b = new LatLng(Double.valueOf(json
							.getString("latitude")), Double.valueOf(json
							.getString("longitude")));
				} else {
					sb.append("{\"altitude\":" + altitude + ",\"longitude\":" + longitude + ",\"latitude\":" + latitude + "},");
				}

				if (i == 0) {
					latLng_b = new LatLng(Double.valueOf(json
							.getString("latitude")), Double.valueOf(json
							.getString("longitude")));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		sb.append("]");

		return sb.toString();
	}

	public double getDistance(LatLng start, LatLng end) {
		// Converts degrees to radians and applies the spherical law of cosines with radius 6371.
		// Two points 0.001° of latitude apart give about 0.1112 * 1000 = 111.2. Identical points
		// can push the acos argument just past 1 through rounding, which yields NaN.
		double lat1 = (Math.PI / 180) * start.latitude;
		double lat2 = (Math.PI / 180) * end.latitude;

		double lon1 = (Math.PI / 180) * start.longitude;
		double lon2 = (Math.PI / 180) * end.longitude;

		//地球半径
		double R = 6371;

		//两点间距离 km，如果想要米的话，结果*1000就可以了
		double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;

		return d * 1000;

	}

	//定位回调接口
	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				Log.d(TAG, "onLocationChanged2---latitude2=" + String.valueOf(latitude) + "longitude=" + String.valueOf(longitude));
				mLocation = location;
				latitude = mLocation.getLatitude();
				longitude = mLocation.getLongitude();
				altitude = mLocation.getAltitude();
				lalng = new LatLng(latitude, longitude);
				Log.d(TAG, "onLocationChanged2---latitude3=" + String.valueOf(latitude) + "longitude=" + String.valueOf(longitude));

				// The first fix after pressing start is stored without any distance check.
				if (firstLocation) {
					firstLocation = false;
					startLat = lalng;
					mLocationObject = changeDataToJson(altitude, longitude, latitude);
					mLocationArray.put(mLocationObject);
				}
				// startLat is the last recorded point: a fix is recorded when it lies at least 10 m
				// from it. A NaN distance makes the comparison false.
				distance = startLat == null ? 0 : getDistance(startLat, lalng);
				Log.d(TAG, "distance=" + distance);
				if (distance >= 10 && isStartLocation) {
					if (!isResume) {
						startLat = lalng;
						mLocationObject = changeDataToJson(altitude, longitude, latitude);
						mLocationArray.put(mLocationObject);
						Log.d(TAG, "mLocationObject=" + String.valueOf(mLocationObject));
						Log.d(TAG, "mLocationArray=" + String.valueOf(mLocationArray));
						// 画线
						rectOptions = new PolylineOptions();
						rectOptions.add(lalng);
						polyline = mMap.addPolyline(rectOptions);
						polyline.setWidth(15);
						polyline.setColor(Color.RED);
						polyline.setGeodesic(true);
						pointList.add(lalng);
						polyline.setPoints(pointList);
						Log.d(TAG, "speed=" + topSpeed);
					}
				}

				if (isStop) {

					// drawMarker clears the map and draws the red end marker.
					drawMarker(mLocation, R.mipmap.location_red);

					isStop = false;
				}


			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};


	private void MyDatabaseHelper() {
	}

	@SuppressLint("ResourceAsColor")
	private void showDisconnect_r() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getString(R.string.label_common_ok), new DialogInterface.OnClickListener() {

			@Override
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
}
