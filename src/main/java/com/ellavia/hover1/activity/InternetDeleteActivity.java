/*
 * Shows one recorded ride passed in through Intent extras and lets the user delete it on the
 * server. initView reads the extras and the login state. initEvent formats the date, distance,
 * duration and speed into text views. onResume asks the map fragment for its map, and onMapReady
 * then draws the route from the location JSON with a green start marker and a red end marker.
 * Tapping delete posts the account email and the ride's timeInterval through the shared Volley
 * queue. A status of "0" closes the screen; any other status shows the server's error text.
 */
package com.ellavia.hover1.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.ChangeToHour;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternetDeleteActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    private static final String TAG = "InternetDeleteActivity";
    private TextView mText_distance, mText_delete, mText_cancel, mText_time, mText_title,
            mText_detail_date, mText_speed;
    private Button mButton_activities;
    /**
     * Raw string extras from the launching Intent: timeInterval (also the key sent to the server),
     * distance, time, and location as a JSON array of points. email stays null unless the stored
     * login flag is true.
     */
    private String myTimeInter, myDistance, myTime, location, email;
    private SharedPreferences preferences;
    private boolean isLogin;
    private JSONArray jsonArray;
    /**
     * Hold the point most recently parsed from location. The draw loops assign them just before
     * each drawTrack call, and drawTrack reads them, so the assignments must come first.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private LatLng lalng;
    /**
     * Accumulated route points. Each drawTrack call appends one point and pushes the whole list to
     * the newest polyline.
     */
    private List<LatLng> pointList;
    private Polyline polyline;
    private PolylineOptions rectOptions;

    /**
     * Form parameters and endpoint of the latest delete request. postDelete rebuilds them on every
     * call, and getParams returns the map.
     */
    Map<String, String> map;
    String url;

    SupportMapFragment mapFragment;
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_internet_delete);
        MyApplication.addActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView must run first: initEvent parses the extras that initView stores and sets
        // listeners on the views it finds.
        initView();
        initEvent();
    }

    private void initEvent() {
        mText_cancel.setOnClickListener(this);
        mText_delete.setOnClickListener(this);
        mButton_activities.setOnClickListener(this);
        // Date formatting is skipped when timeInterval is 0 or less, leaving the layout's text.
        // Otherwise the value is multiplied by 1000 before formatting, so 1500000000 becomes
        // 1500000000000. getTime_12_24 chooses between the two detail-date formats.
        if (Long.valueOf(myTimeInter) > 0) {
            mText_title.setText(ChangeToHour.changeTimeToWeek(Long.parseLong(myTimeInter) * 1000));
            if (ChangeToHour.getTime_12_24(this)) {
                mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate2(Long.parseLong(myTimeInter) * 1000));
            } else {
                mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate(Long.parseLong(myTimeInter) * 1000));
            }
        }
        // 0.0006214 is the miles-per-metre factor. Example: a distance of 1609 gives 0.99984,
        // shown as "1.00 mi".
        double distance = Double.valueOf(myDistance) * 0.0006214;
        mText_distance.setText(String.format("%.2f", distance) + " mi");
        mText_time.setText(ChangeToHour.changeTomin(Integer.valueOf(myTime)));
        // Speed is the raw distance divided by the raw time, with no unit conversion. It is only
        // computed when time is above 0, which avoids dividing by zero. Example: 3000 and 600 give
        // "5.0". Otherwise the speed view keeps its layout text.
        if (Long.valueOf(myTime) > 0) {
            double speed = Double.valueOf(myDistance) / Long.valueOf(myTime);
            mText_speed.setText("" + String.format("%.1f", speed));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is requested on every resume, so onMapReady runs again each time the screen
        // comes back to the front and redraws the route.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void initView() {
        mButton_activities = (Button) findViewById(R.id.activities_to_history_back);
        mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mText_distance = (TextView) findViewById(R.id.activities_to_history_distance);
        mText_time = (TextView) findViewById(R.id.activities_to_history_time);
        mText_speed = (TextView) findViewById(R.id.activities_to_history_speed);
        mText_title = (TextView) findViewById(R.id.activities_to_history_date);
        mText_delete = (TextView) findViewById(R.id.delete_delete);
        mText_cancel = (TextView) findViewById(R.id.delete_cancel);
        preferences = MyApplication.preferences;
        pointList = new ArrayList<>();
        // Login state and email come from MyApplication's shared preferences. With "islogin"
        // false, email is left null.
        isLogin = preferences.getBoolean("islogin", false);
        if (isLogin) {
            email = preferences.getString("email", "");
        }
        Intent intent = getIntent();
        if (intent != null) {
            myTimeInter = intent.getStringExtra("timeInterval");
            myDistance = intent.getStringExtra("distance");
            myTime = intent.getStringExtra("time");
            location = intent.getStringExtra("location");
            Log.d(TAG, "location=" + location);
        }
    }

    /**
     * Sends the delete as an HTTP POST with form fields email and timeInterval, queued on the
     * VolleySingleton queue. Volley delivers the listeners later on the main thread, so the screen
     * stays open until a response arrives.
     */
    private void postDelete() {
        // 下面的是volley的用法代码
        url = Constants.ABSOLUTE_URL + "JetSon/deleteActivity.php";//接口地址
        map = new HashMap<String, String>();

        map.put("email", email);
        map.put("timeInterval", String.valueOf(myTimeInter));

        StringRequest madetailpost = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, "s====" + s);

                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(s);
                            // Status "0" is the only success, and the activity then finishes. Any
                            // other status shows the response's "error" string. A body that is not
                            // JSON, or that lacks these keys, is only logged, and the screen stays
                            // open.
                            if (jsonObject.getString("status").equals("0")) {
                                finish();
                            } else {
                                String error = jsonObject.getString("error");
                                Toast.makeText(InternetDeleteActivity.this, error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                Toast.makeText(InternetDeleteActivity.this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(madetailpost);


    }

    @Override
    public void onClick(View v) {
        // Cancel and the back button both just finish; only delete sends a request.
        switch (v.getId()) {
            case R.id.delete_cancel:
                finish();
                break;
            case R.id.delete_delete:
                postDelete();
                break;
            case R.id.activities_to_history_back:
                finish();
                break;
            default:
                break;

        }
    }

    /**
     * 地图的返回回调
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Location permission only controls the my-location layer and its button. Without it, on
        // API 23 or newer a request with code 1 is made, and the answer arrives in
        // onRequestPermissionsResult; below API 23 nothing is requested. The saved route is drawn
        // further down in either case.
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // High accuracy
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                mMap.getUiSettings().setAllGesturesEnabled(true);//允许手势顽转地图
            }
        }
        // 画已保存的轨迹不需要定位权限；每次 onResume 都重画，先清掉上次画的
        mMap.clear();
        pointList.clear();
        // A null location extra draws nothing. Malformed JSON is logged and stops drawing at the
        // bad entry; anything already added stays on the map.
        if (location != null) {
            try {
                jsonArray = new JSONArray(location);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    longitude = Double.valueOf(jsonObject.getString("longitude"));
                    latitude = Double.valueOf(jsonObject.getString("latitude"));
                    // Index 0 gets the green marker and the last index gets the red one. A
                    // one-point route gets only the green marker, because the else branch is never
                    // reached. With 3 points: green at 0, no marker at 1, red at 2.
                    if (i == 0) {
                        LatLng latlng1 = new LatLng(latitude, longitude);
                        mMap.addMarker(new MarkerOptions().position(latlng1).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                    } else {
                        if (i == (jsonArray.length() - 1)) {
                            LatLng latlng1 = new LatLng(latitude, longitude);
                            mMap.addMarker(new MarkerOptions().position(latlng1).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
                        }
                    }
                    // Called for every point, including the ones that get markers, so the line
                    // covers the whole route.
                    drawTrack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Appends the current latitude and longitude to pointList, then adds a new red, 15-pixel,
     * geodesic polyline set to every point collected so far. After the call for index i, the
     * newest polyline spans points 0 through i, and the earlier polylines stay on the map beneath
     * it.
     */
    private void drawTrack() {
        lalng = new LatLng(latitude, longitude);
        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);
        polyline = mMap.addPolyline(rectOptions);
        polyline.setWidth(15f);//设置线宽
        polyline.setColor(Color.RED);//设置线颜色
        polyline.setGeodesic(true);
        pointList.add(lalng);
        polyline.setPoints(pointList);
    }

    /**
     * 检查权限
     */

    public void checkPermission() {
        // 首先获取是否有权限
        if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }


    @Override
    public void onRequestPermissionsResult(
            final int requestCode, @NonNull final String permissions[],
            @NonNull final int[] grantResults) {

        // Request code 1 matches the request made in onMapReady. An empty grantResults means the
        // dialog was dismissed, and nothing happens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 申请的权限被允许
                        if (mMap != null) {
                            checkPermission();
                            // When permission is granted, the my-location layer is turned on and
                            // the route is redrawn from location. pointList is reset first, but
                            // the map is not cleared and the start and end markers are not added
                            // again.
                            mMap.setMyLocationEnabled(true);
                            mMap.getUiSettings().setMyLocationButtonEnabled(true);
                            mMap.getUiSettings().setAllGesturesEnabled(true);//允许手势顽转地图

                            try {
                                jsonArray = new JSONArray(location);
                                pointList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    longitude = Double.valueOf(jsonObject.getString("longitude"));
                                    latitude = Double.valueOf(jsonObject.getString("latitude"));
                                    drawTrack();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // 权限被拒绝
                        Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
                    }
                }
            }

            // Case 1 has no break and falls through into this default, which does nothing.
            default:
                break;
        }
    }
}
