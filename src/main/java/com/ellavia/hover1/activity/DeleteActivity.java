/*
 * Shows one recorded ride on a map with its date, distance, duration and average speed, and lets
 * the user save it to the server or leave without saving. All ride data comes from the launching
 * intent's extras, read once in initView. Each onResume asks the map fragment for its map, so
 * onMapReady runs again on every resume; it clears the map, parses the JSON track and draws it
 * point by point through drawTrack. Location permission is requested from onMapReady, and
 * onRequestPermissionsResult turns on the location layer and draws the track again. postSave sends
 * the ride fields as POST form parameters and closes the screen when the reply reports status "0".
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

public class DeleteActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private GoogleMap mMap;
    private Button mButton_save, mButton_delete;
    private TextView mText_title, mText_delete, mText_cancel, mText_detail_date,
            mText_distance, mText_time, mText_speed;
    /**
     * email stays "" unless the user is logged in; location holds the raw JSON array text from the
     * "JsonArray" extra and is parsed again on each draw.
     */
    private String email = "", location;
    private long timeInterval, time;
    private double distance, topSpeed;
    private boolean isLogin;
    private JSONArray jsonArray;
    private Bundle extras;
    String url;
    Map<String, String> map;
    private LatLng lalng;
    /**
     * Collects the track points drawn so far; onMapReady and onRequestPermissionsResult clear it
     * before each redraw so a redraw does not add to the previous points.
     */
    private List<LatLng> pointList;
    private Polyline polyline;
    private PolylineOptions rectOptions;
    SupportMapFragment mapFragment;
    private SharedPreferences preferences;
    /**
     * Coordinates of the point being drawn; drawTrack reads these fields rather than taking
     * parameters, so they must be set before each call.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private static final String TAG = "DeleteActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_delete);
        MyApplication.addActivity(this);
        // Keeps the display awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initEvent();
    }

    private void initEvent() {
        mButton_save.setOnClickListener(this);
        mText_delete.setOnClickListener(this);
        mText_cancel.setOnClickListener(this);

    }

    private void initView() {
        mButton_save = (Button) findViewById(R.id.track_history_save);
        mText_title = (TextView) findViewById(R.id.track_history_date);
        mText_delete = (TextView) findViewById(R.id.delete_delete);
        mText_cancel = (TextView) findViewById(R.id.delete_cancel);
        mText_detail_date = (TextView) findViewById(R.id.track_history_detail_date);
        mText_distance = (TextView) findViewById(R.id.delete_distance);
        mText_time = (TextView) findViewById(R.id.delete_time);
        mText_speed = (TextView) findViewById(R.id.delete_speed);
        preferences = MyApplication.preferences;
        // The stored email is read only when the "islogin" flag is true, so a ride saved while
        // logged out posts an empty email.
        isLogin = preferences.getBoolean("islogin", false);
        if (isLogin) {
            email = preferences.getString("email", "");
        }
        pointList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                location = extras.getString("JsonArray");
                timeInterval = extras.getLong("timeInterval");
                time = extras.getLong("time");
                distance = extras.getDouble("distance");
                topSpeed = extras.getDouble("topSpeed");
                // The boolean from ChangeToHour.getTime_12_24 selects between the two detail-date
                // formatters; in both cases timeInterval is multiplied by 1000 first, e.g.
                // 1500000000 becomes 1500000000000.
                if (ChangeToHour.getTime_12_24(this)) {
                    mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate2(Long
                            .valueOf(timeInterval * 1000)));
                } else {
                    mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate(Long
                            .valueOf(timeInterval * 1000)));
                }
                mText_title.setText(ChangeToHour.changeTimeToWeek(Long
                        .valueOf(timeInterval * 1000)));
                // 0.0006214 converts metres to miles, e.g. distance 1609 gives 0.99985, shown as
                // "1.0 mi".
                mText_distance.setText(String.format("%.1f", distance * 0.0006214) + " mi");
                mText_time.setText(ChangeToHour.changeTomin((int) time));
                // Average speed in distance per second, converted by 3.6 and 0.6213712 into miles
                // per hour, e.g. 1000 over 100 s is 10, then 36, then about 22.37, shown as
                // "22.4"; the label is set only when time is positive.
                double speed = distance / time;
                if (time > 0) {
                    mText_speed.setText(String.format("%.1f", speed * 0.6213712 * 3.6));
                }
                Log.d(TAG, "location" + location);
                Log.d(TAG, "timeInterval" + timeInterval);
                Log.d(TAG, "time" + time);
                Log.d(TAG, "distance" + distance);
                Log.d(TAG, "topSpeed" + topSpeed);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map fragment is looked up on every resume, so onMapReady is called again each time
        // the activity returns to the foreground.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(DeleteActivity.this);


    }

    /**
     * 绘制运动轨迹
     */
    private void drawTrack() {
        // Each call adds a new polyline holding the whole pointList, including the new point, so
        // the newest polyline always spans the track from its first point.
        lalng = new LatLng(latitude, longitude);
        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);
        polyline = mMap.addPolyline(rectOptions);
        polyline.setWidth(15f);
        polyline.setColor(Color.RED);
        polyline.setGeodesic(true);
        pointList.add(lalng);
        polyline.setPoints(pointList);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.track_history_save:
                // Saving needs the extras, because all the ride fields posted by postSave come
                // from them.
                if (extras != null) {
                    postSave();
                }
                break;
            case R.id.delete_delete:
                // Delete only closes the screen without posting anything, and does so only when
                // extras were supplied.
                if (extras != null) {
                    finish();
                }
                break;
            case R.id.delete_cancel:
                // Cancel closes the screen whether or not extras were present.
                finish();
                break;
        }
    }

    private void postCurrentTime() {
        url = Constants.ABSOLUTE_URL + "app/getCurrentTimeInterval.php";
        // Posts to getCurrentTimeInterval.php with no form parameters; a reply whose status is not
        // "0" shows its "error" text, and a network failure is only logged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) { //注意！此处String就是服务器回传需要的数据
                Log.d(TAG, "s====" + s);
                try {
                    JSONObject resultJson = new JSONObject(s);
                    if (!resultJson.getString("status").equals("0")) {
                        Toast.makeText(DeleteActivity.this, resultJson.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
            }
        });
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    /**
     * 提交保存信息
     */
    private void postSave() {
        url = Constants.ABSOLUTE_URL + "app/saveActivity.php";
        // Every value is sent as a string; time, distance and topSpeed go through String.valueOf,
        // so a distance of 1609.0 is sent as "1609.0".
        map = new HashMap<>();
        map.put("email", email);
        map.put("location", location);
        map.put("timeInterval", String.valueOf(timeInterval));
        map.put("distance", String.valueOf(distance));
        map.put("time", String.valueOf(time));
        map.put("topSpeed", String.valueOf(topSpeed));
        Log.d(TAG, "email--" + map.get("email").toString());
        Log.d(TAG, "location--" + map.get("location").toString());
        Log.d(TAG, "timeInterval--" + map.get("timeInterval").toString());
        Log.d(TAG, "distance--" + map.get("distance").toString());
        Log.d(TAG, "time--" + map.get("time").toString());
        Log.d(TAG, "topspeed--" + map.get("topSpeed").toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) { //注意！此处String就是服务器回传需要的数据
                Log.d(TAG, "s====" + s);
                try {
                    JSONObject resultJson = new JSONObject(s);
                    // Status "0" means the save succeeded and the screen closes; any other status
                    // keeps it open and shows the reply's "error" text.
                    if (resultJson.getString("status").equals("0")) {
                        finish();
                    } else {
                        Toast.makeText(DeleteActivity.this, resultJson.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged, so the screen stays open and the user sees no
                // message.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return map;

            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onMapReady(GoogleMap mMap) {
        this.mMap = mMap;
        this.mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Without fine location permission the location layer stays off and, on Android 6.0 and
        // later, permission is requested; the track below is still drawn in either case.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//系统版本不低于23
            {
                // Request code 1 is the value onRequestPermissionsResult checks for.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        } else if (this.mMap != null) {
            Log.d(TAG, "有权限--onClick");
            checkPermission();
            this.mMap.setMyLocationEnabled(true);
            this.mMap.getUiSettings().setMyLocationButtonEnabled(true);
            this.mMap.getUiSettings().setAllGesturesEnabled(true);
        }
        // 画已保存的轨迹不需要定位权限；每次 onResume 都重画，先清掉上次画的
        this.mMap.clear();
        // Clearing the list too means the new polylines start again from the first point instead
        // of continuing the previous draw.
        pointList.clear();
        try {
            // Each element must be an object whose "longitude" and "latitude" are strings
            // parseable as doubles; a parse failure of the JSON stops the loop and leaves the
            // track drawn so far.
            jsonArray = new JSONArray(location);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obs = jsonArray.getJSONObject(i);
                longitude = Double.valueOf(obs.getString("longitude"));
                latitude = Double.valueOf(obs.getString("latitude"));
                // The first point gets the green marker and the last the red one; with a single
                // point only the green marker appears, since i == 0 is tested first.
                if (i == 0) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                } else if (i == jsonArray.length() - 1) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
                }
                drawTrack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //-----判断地图权限-------
    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)//接收回调结果
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Handles only the request made from onMapReady with code 1, and ignores an empty result
        // array, which can come from a cancelled request.
        if (requestCode == 1 && grantResults.length > 0) //1是自定义返回码
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.mMap != null) {
                    checkPermission();
                    this.mMap.setMyLocationEnabled(true);
                    this.mMap.getUiSettings().setMyLocationButtonEnabled(true);
                    this.mMap.getUiSettings().setAllGesturesEnabled(true);
                    try {
                        jsonArray = new JSONArray(location);
                        // This redraw neither clears the map nor adds start and end markers, so
                        // its polylines are added over the ones drawn in onMapReady.
                        pointList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obs = jsonArray.getJSONObject(i);
                            longitude = Double.valueOf(obs.getString("longitude"));
                            latitude = Double.valueOf(obs.getString("latitude"));
                            drawTrack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
            }
        }
    }
}
