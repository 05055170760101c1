/*
 * Lists the logged-in user's devices in a grid fetched from the server. On creation it reads the
 * user id and login flag from the shared preferences and, only when logged in, posts a "getModel"
 * request with that id. On a reply with status "0", each element of "modelArr" becomes a
 * DeviceBean holding that element's JSON text, and the grid adapter is attached; otherwise, or on
 * a network failure, a toast is shown.
 */
package com.ellavia.hover1.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavia.hover1.R;
import com.ellavia.hover1.adapter.GridViewAdapter;
import com.ellavia.hover1.bean.DeviceBean;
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

/**
 * 我的设备
 */

public class DeviceHistoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridview;
    private List<DeviceBean> mList;
    private boolean isLogin;
    private String uid;
    private SharedPreferences preferences;
    private Map<String, String> mapDevice;
    private GridViewAdapter adapter;
    private String method;
    private int limit = 0;
    private int size = 500;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_history_device);
        initView();
        initEvent();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.top_action_title);
        title.setText(getText(R.string.me_device));
        gridview = (GridView) findViewById(R.id.grid_view);
        preferences = MyApplication.preferences;
        // uid falls back to "" when no user id is stored.
        uid = preferences.getString("user_id", "");
        isLogin = preferences.getBoolean("islogin", false);
        mList = new ArrayList<>();
        // The adapter wraps mList itself, so entries appended later become visible after
        // notifyDataSetChanged.
        adapter = new GridViewAdapter(this, mList);
    }

    private void initEvent() {
        findViewById(R.id.top_action_back).setOnClickListener(this);
        gridview.setOnItemClickListener(this);
        // Without a login no request is made and the grid stays without an adapter, so nothing is
        // shown.
        if (isLogin) {
            postDevice();
        }
    }

    private void postDevice() {
        method = "getModel";
        mapDevice = new HashMap<>();
        mapDevice.put("uid", uid);
        // "method" tells the shared user endpoint which operation to run; both values are sent as
        // POST form parameters through getParams.
        mapDevice.put("method", method);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.USER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) { //注意！此处String就是服务器回传需要的数据
                Log.i("getModel_s====", s);
                try {
                    JSONObject resultJson1 = new JSONObject(s);
                    if (resultJson1.getString("status").equals("0")) {
                        JSONArray jsonArray = resultJson1.getJSONArray("modelArr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DeviceBean spBean = new DeviceBean();
                            // The whole JSON object is stored as text in the bean's model field,
                            // e.g. an element {"name":"A"} is stored as that string, left for the
                            // adapter to interpret.
                            spBean.setModel(jsonObject.toString());
                            mList.add(spBean);
                        }
                        adapter.notifyDataSetChanged();
                        // The adapter is attached only after the first successful reply, so the
                        // grid is empty until then.
                        gridview.setAdapter(adapter);
                    } else {
                        Toast.makeText(DeviceHistoryActivity.this, resultJson1.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                Toast.makeText(DeviceHistoryActivity.this, "Server connection failed, please try again later!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return mapDevice;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered for clicks, so any click reaching here closes the
        // screen.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


    }
}
