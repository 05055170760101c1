/*
 * Shows the user's recorded rides in a pull-to-refresh list with sticky headers. On creation it
 * reads every row from the local GPS database and turns each row's columns and its JSON location
 * array into an ActivitiesBean with its own list of LocationBeans. It then hands the accumulated
 * mList to a MyListViewAdapters. post() builds the same beans from a server response and appends
 * them to that same mList, sending limit and size as paging fields. Refresh and load-more
 * callbacks run after a two-second delay on mHandler, then reset the list's header and footer
 * through onLoad.
 */
package com.ellavia.hover1.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ellavia.hover1.R;
import com.ellavia.hover1.database.GPSInfoService;
import com.ellavia.hover1.maputils.ActivitiesInfo;
import com.ellavia.hover1.maputils.MyListViewAdapters;
import com.ellavia.hover1.maputils.StickyListHeadersListView;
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

//查看所有骑行纪录
public class ActivitiesAcvitity extends Activity implements View.OnClickListener,
        OnMapReadyCallback, StickyListHeadersListView.IXListViewListener, AbsListView.OnScrollListener {

    private static final String TAG = "ActivitiesAcvitity";
    private GoogleMap mMap;
    //声明数据库常量
    private GPSInfoService gpsinfoService;
    /**
     * Holds the result of gpsinfoService.select() only while showView iterates it; it is closed
     * there once all rows are read.
     */
    private Cursor mCursor;
    /**
     * Reassigned to a fresh instance for every track point, so each entry in a location list is a
     * distinct object.
     */
    private ActivitiesInfo.ActivitiesBean.LocationBean locationBean;

    /**
     * Handles no messages of its own; it serves only to postDelayed the refresh and load-more
     * runnables onto the thread that built the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    //listview声明
    private StickyListHeadersListView mListview;//滑动listView
    /**
     * Stays null until a load yields at least one record, which is why onLoadMore checks it before
     * notifying.
     */
    private MyListViewAdapters myAdapter;

    Intent intent;

    //mList为骑行纪录列表
    private List<ActivitiesInfo.ActivitiesBean> mList;
    //mList顶部集合;  locationBeanList地图骑行轨迹
    private List<ActivitiesInfo.ActivitiesBean.LocationBean> locationBeanList;

    private NetworkInfo networkInfo;
    private ConnectivityManager cm;
    private boolean isLogin;// 判断是否登录

    //用于获取用户id
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    //声明参数
    private String id;
    private String method;
    /**
     * Form fields for the server request, rebuilt on every post() call and returned by the
     * request's getParams.
     */
    Map<String, String> map;

    //声明网络请求获取历史记录列表的参数
    private String url;
    /**
     * Offset sent to the server as "limit"; onLoadMore advances it by the current list size.
     */
    private int limit = 0;
    /**
     * Page size sent to the server as "size".
     */
    private int size = 10; //默认为10
    private ImageView mImage_back;
    private TextView mText_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置status bar颜色
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        // The layout must be set before initView, because initView looks up views by id.
        setContentView(R.layout.activity_activities_acvitity);
        // Keeps the display on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        // initEvent must follow initView, since it uses the views and showView needs
        // gpsinfoService and the empty lists created there.
        initEvent();

    }

    /**
     * Binds the header views and list, opens the GPS database service, and reads the stored user
     * id. It also creates the empty lists that showView fills.
     */
    private void initView() {
        gpsinfoService = new GPSInfoService(this);
        mText_title = (TextView) findViewById(R.id.top_action_title);
        mImage_back = (ImageView) findViewById(R.id.top_action_back);
        mListview = (StickyListHeadersListView) findViewById(R.id.listView);
        preferences = MyApplication.preferences;
        preferencesEditor = preferences.edit();
        // Falls back to an empty string when no user id is stored; this value is sent as the "id"
        // field in post().
        id = preferences.getString("user_id", "");
        //网络管理对象
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mList = new ArrayList<>();
        locationBeanList = new ArrayList<>();
    }

    /**
     * Enabling pull-refresh and pull-load makes the list call onRefresh and onLoadMore on this
     * activity; the first display of local data happens at the end.
     */
    private void initEvent() {
        mText_title.setText("Activities");
        mImage_back.setOnClickListener(this);
        mListview.setMyScrollListener(this);
        mListview.setPullRefreshEnable(true);
        mListview.setPullLoadEnable(true);
        mListview.setXListViewListener(this);
        showView();
    }

    /**
     * Walks every row returned by the database service and builds one ActivitiesBean per row,
     * appending each to mList. If any rows were read, it sets a new adapter over the list;
     * otherwise it shows a toast.
     */
    private void showView() {
        mCursor = gpsinfoService.select();
        Log.d(TAG, "mCursor--" + mCursor);
        // A null cursor skips the loop, leaving mList empty, so the toast branch below runs.
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                ActivitiesInfo.ActivitiesBean activities = new ActivitiesInfo.ActivitiesBean();
                //timeInterval保存的是range
                activities.setTimeInterval(mCursor.getString(mCursor.getColumnIndex("timeInterval")));
                activities.setDistance(mCursor.getString(mCursor.getColumnIndex("distance")));
                activities.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                activities.setTopSpeed(mCursor.getString(mCursor.getColumnIndex("topspeed")));
                activities.setAvgSpeed(mCursor.getString(mCursor.getColumnIndex("avgspeed")));
                Log.d(TAG, "showView_distance--" + mCursor.getString(mCursor.getColumnIndex("distance")));
                try {
                    //location保存为json数组字符串
                    if (mCursor.getString(mCursor.getColumnIndex("location")) != null) {
                        String locations = mCursor.getString(mCursor.getColumnIndex("location"));
                        Log.d(TAG, "ActivitiesAcvitity_location1--" + locations);
                        Log.d(TAG, "ActivitiesAcvitity_location1--" + locations);
                        // If the stored string is not a valid JSON array, the catch below logs it
                        // and setLocation is never called for this row.
                        JSONArray jsonArray = new JSONArray(locations);
                        //每条纪录使用自己的轨迹集合
                        locationBeanList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonLocation = jsonArray.getJSONObject(i);
                            String longitude = jsonLocation.getString("longitude");
                            String latitude = jsonLocation.getString("latitude");
                            String altitude = jsonLocation.getString("altitude");
                            //更新locationBean的值
                            locationBean = new ActivitiesInfo.ActivitiesBean.LocationBean();
                            locationBean.setAltitude(altitude);
                            locationBean.setLatitude(latitude);
                            locationBean.setLongitude(longitude);
                            Log.d(TAG, "locationBean--" + locationBean);
                            //jsonarray添加至location集合
                            locationBeanList.add(locationBean);
                        }
                        // Reached only when every point parsed; a failure midway drops the whole
                        // track for this row.
                        activities.setLocation(locationBeanList);
                    }
                    Log.d(TAG, "activities--" + activities);
                    Log.d(TAG, "mList--" + mList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This add sits outside the try, so a row whose track failed to parse is still
                // listed with its other fields.
                mList.add(activities);
                Log.d(TAG, "activities--" + activities);
                Log.d(TAG, "mList--" + mList);
            }
            mCursor.close();
        }
        // The adapter is created only when at least one record was collected.
        if (mList != null && !mList.equals("null") && !mList.isEmpty()) {
            myAdapter = new MyListViewAdapters(ActivitiesAcvitity.this, mList);
            myAdapter.notifyDataSetChanged();
            mListview.setAdapter(myAdapter);
        } else {
            Toast.makeText(ActivitiesAcvitity.this, "no activities", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; it finishes the activity, returning to the
        // previous screen.
        intent = new Intent();
        switch (v.getId()) {
            case R.id.top_action_back:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    //向服务器请求数据，解析数据
    private void post() {
        method = "get";
        url = Constants.ABSOLUTE_URL + "Hover1/Model/activityRoute.php";
        map = new HashMap<>();
        map.put("id", id);
        // With limit 0 and size 10 the server is asked for the first ten records; after one
        // load-more the offset becomes 10.
        map.put("limit", String.valueOf(limit));
        // 10条
        map.put("size", String.valueOf(size));
        map.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, "s====" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Status "0" is the success value; any other status skips parsing
                            // entirely.
                            if (jsonObject.getString("status").equals("0")) {
                                JSONArray jsonArrayActivity = jsonObject.getJSONArray("activity");
                                for (int i = 0; i < jsonArrayActivity.length(); i++) {
                                    JSONObject jsonActivity = jsonArrayActivity.getJSONObject(i);
                                    //实例化JavaBean
                                    ActivitiesInfo.ActivitiesBean activities = new ActivitiesInfo.ActivitiesBean();
                                    activities.setDistance(jsonActivity.getString("distance"));
                                    // The server's "time" fills timeInterval and "timeLong" fills
                                    // time, matching how the local columns are loaded; avgSpeed is
                                    // not set from the response.
                                    activities.setTimeInterval(jsonActivity.getString("time"));
                                    activities.setTime(jsonActivity.getString("timeLong"));
                                    activities.setTopSpeed(jsonActivity.getString("topSpeed"));
                                    // getJSONArray throws when "location" is missing. That ends
                                    // parsing via the catch: earlier records remain in mList, but
                                    // the adapter is not rebuilt.
                                    JSONArray jsonLocationArray = jsonActivity.getJSONArray("location");
                                    //每条纪录使用自己的轨迹集合
                                    locationBeanList = new ArrayList<>();
                                    for (int n = 0; n < jsonLocationArray.length(); n++) {
                                        JSONObject locationObject = jsonLocationArray.getJSONObject(n);
                                        String longitude = locationObject.getString("longitude");
                                        String latitude = locationObject.getString("latitude");
                                        String altitude = locationObject.getString("altitude");
                                        //更新locationBean的值
                                        locationBean = new ActivitiesInfo.ActivitiesBean.LocationBean();
                                        locationBean.setAltitude(altitude);
                                        locationBean.setLatitude(latitude);
                                        locationBean.setLongitude(longitude);
                                        //jsonarray添加至location集合
                                        locationBeanList.add(locationBean);
                                    }
                                    // Added to the existing mList, so server pages accumulate
                                    // after the locally read records rather than replacing them.
                                    activities.setLocation(locationBeanList);
                                    //添加至集合
                                    mList.add(activities);
                                }
                                //判断list是否有值
                                if (mList != null && !mList.equals("null") && !mList.isEmpty()) {
                                    // Each successful response replaces the adapter with one over
                                    // the full accumulated list.
                                    myAdapter = new MyListViewAdapters(ActivitiesAcvitity.this, mList);
                                    myAdapter.notifyDataSetChanged();
                                    mListview.setAdapter(myAdapter);
                                } else {
                                    Toast.makeText(ActivitiesAcvitity.this, getText(R.string.history_no_activity).toString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(ActivitiesAcvitity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request is only logged; the list and adapter stay as they were.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these entries as the form-encoded body of the POST.
                return map;
            }
        };
        // Queued on the shared request queue held by VolleySingleton; the response listeners run
        // on the main thread.
        VolleySingleton.getVolleySingleton(ActivitiesAcvitity.this).addToRequestQueue(stringRequest);
    }

    @SuppressLint("NewApi")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Sets a normal map. Without fine-location permission it asks for it with request code 1;
        // with permission it enables the my-location layer, its button and all gestures.
        mMap = googleMap;

        //普通地图
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The runtime permission request exists only from API 23; on older versions this
            // branch only logs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            Log.d(TAG, "申请权限！--onClick");
        } else {
            if (mMap != null) {
                Log.d(TAG, "有权限--onClick");
                checkPermission();
                // Reached only after the fine-location check above passed, which the my-location
                // layer requires.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);//显示默认的定位按钮
                mMap.getUiSettings().setAllGesturesEnabled(true);//设置是否可以通过手势来控制GoogleMap
            }
        }

    }

    public void checkPermission()
    //检查定位权限
    {
        // Returns early when neither fine nor coarse location permission is held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Required by OnScrollListener, which is registered through setMyScrollListener; no scroll
     * state is acted on.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    /**
     * Ends both the refresh and the load-more indicators, whichever is active, and sets the
     * header's last-update label.
     */
    private void onLoad() {
        //mListView调用方法，设置更新、刷新时间
        mListview.stopRefresh();
        mListview.stopLoadMore();
        mListview.setRefreshTime("Just Now");
    }

    /**
     * After a 2000 ms delay it re-attaches the current adapter, redrawing the same mList, then
     * closes the indicator. No data is fetched here.
     */
    @Override
    public void onRefresh() {
        //刷新
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // If nothing has loaded yet, myAdapter is null and the list is left with no
                // adapter.
                mListview.setAdapter(myAdapter);

                onLoad();
            }
        }, 2000);
    }

    /**
     * After a 2000 ms delay it advances the paging offset and redraws the list, then closes the
     * indicator. The list contents are not changed here.
     */
    @Override
    public void onLoadMore() {
        //更新
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置跳过的item数
                limit = limit + mList.size();

                // Guards against the case where no load has produced an adapter yet.
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                onLoad();
            }
        }, 2000);
    }

}
