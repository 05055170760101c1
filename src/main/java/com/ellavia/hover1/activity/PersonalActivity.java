/*
 * Shows a logged-in user's riding statistics fetched from the server. initView reads the login
 * flag and email from MyApplication's preferences. initEvent posts the email with Volley only when
 * the user is logged in and a network is active. The response is parsed on the main thread: status
 * "0" sends the JSON to setValue, which converts meters, seconds and epoch times into miles, MPH,
 * minutes and dates and fills the text views. Any other status shows the server's "error" string
 * in a toast.
 */
package com.ellavia.hover1.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.ChangeToHour;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人信息
 */
public class PersonalActivity extends AppCompatActivity implements
		View.OnClickListener {
	private static final String TAG = "PersonalActivity";
	private TextView mText_title;
	private ImageView mImage_back; // back
	Intent intent;

	private RadioButton mRadio_me;
	private RadioButton mRadio_start;
	private RadioButton mRadio_light;
	private TextView mText_topspeed;
	private TextView mText_topspeed_timeInter;
	private TextView mText_avg_distance;
	private TextView mText_longest_ridetime;
	private TextView mText_longest_ridetime_timeInterm;
	private TextView mText_avg_ridetime;
	private TextView mText_avgspeed;
	private TextView mText_longest_distance;
	private TextView mText_longest_distance_timeInter;
	/**
	 * These keep the raw server strings. The averages below keep their previous values, initially
	 * 0, when the server reports zero rides or zero time.
	 */
	private String totalTimes;
	private String totalTime;
	private String totalDistance;
	private float avg_speed;
	private float avg_distance;
	private double avg_time;

	private SharedPreferences preferences;
	private boolean isLogin;
	private String email; // 用户email

	// 网络相关
	private ConnectivityManager cm;
	private NetworkInfo networkInfo;
	/**
	 * This endpoint expects a form POST carrying the user's email.
	 */
	String url = Constants.ABSOLUTE_URL + "JetSon/getRecords.php";
	Map<String, String> map;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_personal);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MyApplication.addActivity(this);
		initView();
		initEvent();
	}

	private void initView() {
		mText_title = (TextView) findViewById(R.id.top_action_title);
		mImage_back = (ImageView) findViewById(R.id.top_action_back);

		mRadio_me = (RadioButton) findViewById(R.id.main_bottom_gps);
		mRadio_start = (RadioButton) findViewById(R.id.main_bottom_start);
		mRadio_light = (RadioButton) findViewById(R.id.main_bottom_light);

		mText_topspeed = (TextView) findViewById(R.id.personal_top_speed);
		mText_topspeed_timeInter = (TextView) findViewById(R.id.personal_top_speed_timeInter);
		mText_avgspeed = (TextView) findViewById(R.id.personal_avg_speed);

		mText_longest_distance = (TextView) findViewById(R.id.personal_longest_distance);
		mText_longest_distance_timeInter = (TextView) findViewById(R.id.personal_longest_distance_timeInter);
		mText_avg_distance = (TextView) findViewById(R.id.personal_avg_distance);

		mText_longest_ridetime = (TextView) findViewById(R.id.personal_longest_ride_time);
		mText_longest_ridetime_timeInterm = (TextView) findViewById(R.id.personal_longest_ride_time_timeinter);
		mText_avg_ridetime = (TextView) findViewById(R.id.personal_avg_ride_time);

		// 检测网络
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		preferences = MyApplication.preferences;
		// When not logged in, email stays null and no request is sent, so the statistic views show
		// only their layout defaults.
		isLogin = preferences.getBoolean("islogin", false);
		if (isLogin) {
			email = preferences.getString("email", "");
		}
	}

	private void initEvent() {
		mText_title.setText(R.string.personal_title);

		mImage_back.setOnClickListener(this);
		mRadio_me.setOnClickListener(this);
		mRadio_start.setOnClickListener(this);
		mRadio_light.setOnClickListener(this);

		mRadio_me.setSelected(true);

		// personal显示
		if (isLogin) {
			// Only the active network is checked; an unavailable or missing network gives a toast
			// instead of a request.
			networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				post();
			} else {
				Toast.makeText(PersonalActivity.this,
						R.string.homefragment_check_network, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void post() {
		// The anonymous request reads this field in getParams, so the email is sent as a form
		// parameter when the request runs.
		map = new HashMap<String, String>();
		map.put("email", email);

		StringRequest mStringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d(TAG, "s====" + s);
						try {
							JSONObject jsonObject = new JSONObject(s);
							// "0" is the success status; any other value is expected to come with
							// an "error" field.
							if (jsonObject.getString("status").equals("0")) {
								setValue(jsonObject);
							} else {
								Toast.makeText(PersonalActivity.this,
										jsonObject.getString("error"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network and HTTP failures are only logged; the screen stays unchanged.
						Log.e("volleyerror", "erro2");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return map;
			}
		};
		VolleySingleton.getVolleySingleton(this).addToRequestQueue(
				mStringRequest);
	}

	// 赋值
	private void setValue(JSONObject jsonObject) {

		try {
			totalTimes = jsonObject.getString("total times");
			totalTime = jsonObject.getString("total time");
			totalDistance = jsonObject.getString("total distance");

			// avg_time, avg_distance
			if (Integer.valueOf(totalTimes) > 0) {
				// second to minute
				avg_time = Double.valueOf(totalTime)
						/ (60 * Integer.valueOf(totalTimes));

				// 0.0006214 converts meters to miles; 16093 m over 2 rides gives about 10.0 / 2 =
				// 5.0 miles.
				double par2 = 0.0006214;
				avg_distance = (float) (Double.valueOf(totalDistance) * par2 / Integer
						.valueOf(totalTimes));
			}
			// Distance divided by time gives m/s, times 3.6 gives km/h, times 0.6213712 gives MPH;
			// 1000 m in 100 s becomes 10 m/s, 36 km/h and about 22.4 MPH.
			if (Double.valueOf(totalTime) > 0) {
				// km/h to mile/h
				double p = 0.6213712;
				// m/s to km/h
				double p1 = 3.6;
				avg_speed = (float) (Double.valueOf(totalDistance) * p * p1 / Double
						.valueOf(totalTime));
			}

			// 最高时速
			float top_speed = (float) (Double
					.valueOf(jsonObject.getString("top speed")) * 0.6213712 * 3.6);
			mText_topspeed.setText(String.format("%.1f", top_speed) + " MPH");
			// 最高时速timeInter
			long top_timeInter = Long.valueOf(jsonObject
					.getString("top speed timeInterval"));
			// Server timestamps are in seconds and are multiplied by 1000 for ChangeToHour; a
			// value of 0 or less leaves the date text as it was.
			if (top_timeInter > 0) {
				top_timeInter = top_timeInter * 1000;
				mText_topspeed_timeInter
						.setText(ChangeToHour.changeTimeToDate(top_timeInter));
			}
			// 平均时速
			mText_avgspeed.setText(String.format("%.1f", avg_speed) + " MPH");

			// 最远距离
			// meters to miles
			double par1 = 0.0006214;
			// The longest distance is read as a whole number of meters before the conversion to
			// miles.
			float longest_distance = (float) (Long.valueOf(jsonObject
					.getString("longest distance")) * par1);
			mText_longest_distance.setText(String.format("%.1f",
					longest_distance) + " miles");
			// 最远距离timeInter
			long longest_timeInter = Long.valueOf(jsonObject
					.getString("longest distance timeInterval"));
			if (longest_timeInter > 0) {
				longest_timeInter = longest_timeInter * 1000;
				mText_longest_distance_timeInter
						.setText(ChangeToHour.changeTimeToDate(longest_timeInter));
			}
			// 平均距离
			mText_avg_distance.setText(String.format("%.1f", avg_distance)
					+ " miles");
			// 最长时间
			Long longest_time = Long.valueOf(jsonObject
					.getString("longest time")) / 60;

			mText_longest_ridetime.setText(longest_time + " min");
			long longest_time_timeInter = Long.valueOf(jsonObject
					.getString("longest time timeInterval"));
			// Unlike the other two timestamps, this one is converted and shown even when it is 0.
			longest_time_timeInter = longest_time_timeInter * 1000;
			mText_longest_ridetime_timeInterm
					.setText(ChangeToHour.changeTimeToDate(longest_time_timeInter));
			// 平均时间
			mText_avg_ridetime.setText(String.format("%.1f", avg_time) + " min");

			// These calls only log the raw fields read above.
			Log.d(TAG,
					jsonObject.getString("longest time timeInterval"));
			Log.d(TAG,
					jsonObject.getString("longest distance timeInterval"));
			Log.d(TAG,
					jsonObject.getString("top speed timeInterval"));
			Log.d(TAG, jsonObject.getString("longest distance"));
			Log.d(TAG, jsonObject.getString("top speed"));
			Log.d(TAG, jsonObject.getString("total time"));
			Log.d(TAG, jsonObject.getString("total distance"));

			Log.d(TAG, jsonObject.getString("longest distance"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		// Back and each of the three bottom buttons all finish the activity.
		intent = new Intent();
		switch (view.getId()) {
		// top
		case R.id.top_action_back:
			finish();
			break;

		// bottom
		case R.id.main_bottom_gps:
			finish();
			break;

		case R.id.main_bottom_start:
			finish();
			break;

		case R.id.main_bottom_light:
			finish();
			break;

		default:
			break;
		}
	}
}
