/*
 * Shows one recorded trip in detail: initView reads the trip's values from the launching intent's
 * extras, and initEvent formats them into the date, distance, speed and duration views. Each
 * onResume asks the map fragment for its map, and onMapReady parses the saved route JSON, places
 * start and end markers and builds the red track through drawTrack, which shares the latitude,
 * longitude and pointList fields with the loops that call it. Clicks show and hide a bottom
 * options panel and a confirm dialog. Confirming deletes the locally stored GPSInfo record that
 * matches the trip's time interval and returns to ActivitiesAcvitity.
 */
package com.ellavia.hover1.map;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesToHistory extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {
    private GPSInfoService gpsinfoService;
    private LatLng lalng;
    private List<LatLng> pointList;//点集合
    private ImageView mButton_activities;
    private TextView mButton_delete;
    private TextView mTop_Speed;
    private TextView mAvg_Speed;
    private TextView mText_title;
    private TextView mText_detail_date;
    private TextView mText_time;
    private TextView mDistance;
    /**
     * Timestamp of the trip in seconds, kept as a string; initEvent multiplies it by 1000 before
     * formatting, so a value of 1500000000 becomes 1500000000000 milliseconds. It is also the key
     * that identifies the record to delete.
     */
    private String myTimeInter;
    private String myDistance;
    private String myTopSpeed;
    private String myAvgSpeed;
    /**
     * Trip duration in seconds, as a string; it divides the distance for the average speed and is
     * passed to changeTomin.
     */
    private String myTime;
    /**
     * JSON array text whose objects hold "latitude" and "longitude" as strings; it is parsed again
     * on every map draw rather than kept as points.
     */
    private String myLocation;

    /**
     * Scratch coordinates written by the parsing loops just before each drawTrack call, which
     * reads them instead of taking parameters.
     */
    private Double latitude = 0.00;
    private Double longitude = 0.00;

    private ImageView activities_do_view;
    private LinearLayout activity_history_do;
    FrameLayout ll_dialog;

    /**
     * Rebuilt from myLocation each time the track is drawn.
     */
    private JSONArray jsonArray;//存放所有点的集合

    private PolylineOptions rectOptions;
    private Polyline polyline;

    Intent intent;
    SupportMapFragment mapFragment;//整个地图的载体
    private GoogleMap mMap;//地图
    private static final String TAG = "ActivitiesToHistory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        // The layout must be set before initView, because every findViewById there reads from it.
        setContentView(R.layout.activity_activities_to_history);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initView must run first: initEvent reads the extras that initView stores in the fields.
        initView();
        initEvent();

    }

    private SharedPreferences preferences;

    private String share_text;

    private void initView() {
        // 初始化页面控件
        mButton_activities = (ImageView) findViewById(R.id.activities_to_history_back);
        mButton_delete = (TextView) findViewById(R.id.activities_to_history_delete);
        mText_detail_date = (TextView) findViewById(R.id.activities_to_history_detail_date);
        mText_time = (TextView) findViewById(R.id.activities_to_history_time);
        mText_title = (TextView) findViewById(R.id.activities_to_history_date);
        mTop_Speed = (TextView) findViewById(R.id.activity_top_speed);
        mAvg_Speed = (TextView) findViewById(R.id.activity_avg_speed);
        mDistance = (TextView) findViewById(R.id.activities_distance);
        //底部弹出选项框
        activity_history_do = (LinearLayout) findViewById(R.id.activity_history_do);
        //模态窗口
        ll_dialog = (FrameLayout) findViewById(R.id.ll_dialog);
        // Shared preferences of the application; deleteTrip reads the saved "token" from them.
        preferences = MyApplication.preferences;

        pointList = new ArrayList<LatLng>();
        //取出intent中的数据
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // All values arrive as strings. A missing key leaves its field null, which the
                // distance and top speed branches in initEvent handle but the timestamp and time
                // parsing does not.
                myTimeInter = bundle.getString("timeInterval");
                myDistance = bundle.getString("distance");
                myTopSpeed = bundle.getString("topSpeed");
                myAvgSpeed = bundle.getString("avg_speed");
                myTime = bundle.getString("time");
                myLocation = bundle.getString("JsonArray");
                Log.d(TAG, "myTimeInter==" + myTimeInter);
                Log.d(TAG, "myTime==" + myTime);
                Log.d(TAG, "myAvgSpeed==" + myAvgSpeed);
                Log.d(TAG, "myLocation==" + myLocation);
                Log.d(TAG, myTimeInter + "--" + myDistance + "--" + myTime + "--" + myLocation);
            }
        }


    }

    /**
     * Factor applied to the distance and to both speeds before they are shown with mile units.
     */
    private double num = 0.6;

    private void initEvent() {
        mButton_delete.setOnClickListener(this);//delete
        mButton_activities.setOnClickListener(this);//返回按钮
        findViewById(R.id.activities_do_view).setOnClickListener(this);
        findViewById(R.id.activities_to_history_cancel).setOnClickListener(this);
        findViewById(R.id.activities_to_history_delete).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_ok).setOnClickListener(this);


        //设置日期--判断时间戳是否为0
        if (Long.valueOf(myTimeInter) > 0) {
            mText_title.setText(ChangeToHour.changeTimeToWeek(Long.parseLong(myTimeInter) * 1000));
            // The clock setting returned here picks which of the two detail date formatters is
            // used.
            if (ChangeToHour.getTime_12_24(this)) {
                mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate2(Long.parseLong(myTimeInter) * 1000));
            } else {
                mText_detail_date.setText(ChangeToHour.changeTimeToDetailDate(Long.parseLong(myTimeInter) * 1000));
            }

        }
        //设置距离，平均速度，最高速度
        if (myDistance != null) {
            long seconds = Long.parseLong(myTime);
            float distance = (float) Double.parseDouble(myDistance);
            mDistance.setText(String.format("%.1f", distance * num / 1000) + " Miles");
            mAvg_Speed.setText(String.format("%.1f", distance / seconds * 3.6 * num) + " MPH");
        } else {
            mDistance.setText("0.0 Miles");
            mAvg_Speed.setText("0.0 MPH");
        }

        // Top speed is scaled by the same factor, so "20" is shown as "12.0 MPH".
        if (myTopSpeed != null) {
            float topSpeed = (float) (Double.valueOf(myTopSpeed) * num);
            mTop_Speed.setText(String.format("%.1f", topSpeed) + " MPH");
        } else {
            mTop_Speed.setText("0.0 MPH");
        }
        //设置耗时
        mText_time.setText(ChangeToHour.changeTomin(Integer.valueOf(myTime)));

    }

    @Override
    public void onClick(View v) {
        // Each click replaces the intent field, though none of the cases reads it.
        intent = new Intent();
        switch (v.getId()) {
            // The options panel is only hidden with INVISIBLE, so it keeps its place in the
            // layout.
            case R.id.activities_do_view://三个点击事件
                activity_history_do.setVisibility(View.VISIBLE);
                break;
            case R.id.activities_to_history_back://返回按钮
                finish();
                break;
            case R.id.activities_to_history_cancel:
                activity_history_do.setVisibility(View.INVISIBLE);
                break;
            // Choosing delete closes the options panel and opens the confirm dialog; nothing is
            // removed until dialog_ok.
            case R.id.activities_to_history_delete:
                activity_history_do.setVisibility(View.INVISIBLE);
                //模态窗口
                ll_dialog.setVisibility(View.VISIBLE);
                break;
            case R.id.dialog_cancel:
                //模态窗口
                ll_dialog.setVisibility(View.INVISIBLE);
                break;
            case R.id.dialog_ok:
                //模态窗口
                ll_dialog.setVisibility(View.INVISIBLE);
                // The record is matched only by its time interval, so this GPSInfo carries no
                // other fields.
                gpsinfoService = new GPSInfoService(getApplicationContext());
                GPSInfo gps = new GPSInfo();
                gps.setTimeInterval(myTimeInter);
                gpsinfoService.deletea(gps);
                // With CLEAR_TOP, an ActivitiesAcvitity instance already in the task has every
                // activity above it finished, this one included, so the deleted trip's screen does
                // not stay on the back stack.
                Intent mu_intent = new Intent(this, ActivitiesAcvitity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mu_intent);
                break;
        }

    }

    /**
     * Posts the token, the given time and method "delete" as form parameters to the activityRoute
     * endpoint. A "status" of "0" in the reply returns to ActivitiesAcvitity the same way the
     * local delete does; any other status shows the reply's "error" text in a toast. Replies that
     * are not JSON and network errors are only logged.
     */
    private void deleteTrip(String myTime) {
        //获取token
        String token = preferences.getString("token", "");
        final Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("time", myTime);
        map.put("method", "delete");
        Log.i("myTime==", myTime + "  method==" + "delete");
        String url = Constants.ABSOLUTE_URL + "Hover1/Model/activityRoute.php";
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("delete_s=", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("status").equals("0")) {
                                Intent intent = new Intent(ActivitiesToHistory.this, ActivitiesAcvitity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                Toast.makeText(ActivitiesToHistory.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("volley_error==", String.valueOf(volleyError.getMessage()));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // getMapAsync runs on every resume, so onMapReady redraws the track each time the screen
        // returns to the foreground.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //初始化地图
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);//设置地图类型
        //权限判断，
        int permissionCheck2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the fine location permission only the my-location layer waits: the saved route
        // needs no permission and is drawn below either way. On API 23 and above the request result
        // arrives in onRequestPermissionsResult with request code 1.
        if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Below API 23 no request is made, and the my-location layer stays off.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

            }
            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                mMap.setMyLocationEnabled(true);//启用我的位置层
                mMap.getUiSettings().setMyLocationButtonEnabled(true);//启用我的位置按钮
                mMap.getUiSettings().setAllGesturesEnabled(true);
            }
        }
        // Each resume redraws: the markers and polylines of the last draw are cleared first.
        mMap.clear();
        try {
            jsonArray = new JSONArray(myLocation);
            pointList.clear();
            // The first point gets the green marker and the last gets the red one. Because the i
            // == 0 test comes first, a route with a single point gets only the green marker.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                longitude = Double.valueOf(jsonObject.getString("longitude"));
                latitude = Double.valueOf(jsonObject.getString("latitude"));
                if (i == 0) {
                    LatLng start_Colling = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(start_Colling).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_green)));
                } else if (i == jsonArray.length() - 1) {
                    LatLng end_Colling = new LatLng(latitude, longitude);
                    mMap.addMarker(new MarkerOptions().position(end_Colling).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_red)));
                }
                // drawTrack is called once per point, so the track grows one point per call.
                drawTrack();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the latitude and longitude fields just set by the caller's loop. It appends that point
     * to pointList, which its callers clear before each redraw.
     */
    private void drawTrack() {
        // Each call adds a new polyline and then sets its points to the whole list so far. For
        // three points, three polylines are added, holding one, two and three points, and the last
        // covers the full route.
        lalng = new LatLng(latitude, longitude);
        rectOptions = new PolylineOptions();
        rectOptions.add(lalng);

        polyline = mMap.addPolyline(rectOptions);
        polyline.setWidth(15);//线条粗细
        polyline.setColor(Color.RED);//线条颜色
        // Geodesic segments follow the earth's curve between recorded points instead of straight
        // screen lines.
        polyline.setGeodesic(true);
        pointList.add(lalng);
        polyline.setPoints(pointList);
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "requestCode=" + requestCode);
        // Request code 1 matches the request made in onMapReady. An empty result array, as when
        // the request is interrupted, is ignored.
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The map is only set up here if onMapReady has already stored it.
                if (mMap != null) {
                    //手动权限判断
                    checkPermission();
                    mMap.setMyLocationEnabled(true);//启用我的位置层
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);//启用我的位置按钮
                    mMap.getUiSettings().setAllGesturesEnabled(true);
                    try {
                        // The route is parsed and drawn again here without clearing the map and
                        // without markers. Clearing pointList makes drawTrack start a new track
                        // from the first point.
                        jsonArray = new JSONArray(myLocation);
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
                // When permission is denied, the track drawn in onMapReady stays as it is, and the
                // my-location layer stays off.
                Log.d(TAG, "权限被拒绝--onRequestPermissionsResult");
            }

        }
    }
}
