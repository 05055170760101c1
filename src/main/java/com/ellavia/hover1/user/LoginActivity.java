/*
 * Logs a user in with email and password. The fields are filled in from SharedPreferences, and the
 * submit button posts a form request through the Volley queue. A JSON reply with status "0" stores
 * the session and profile in preferences and opens MainActivity. Any other status shows the
 * server's error text in a toast, and a network failure shows a fixed message. The map of form
 * fields is built just before the request and read back by getParams when Volley sends it.
 */
package com.ellavia.hover1.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavia.hover1.R;
import com.ellavia.hover1.activity.MainActivity;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：邮箱和密码（注册后已保存）登录服务器，保存用户信息后进入主页
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private EditText login_email;
    private EditText login_pwd;
    private String email;
    private String pwd;
    /**
     * Built in post and returned by getParams, so it is set before the request is queued.
     */
    private Map<String, String> map;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_login);
        MyApplication.addActivity(this);
        // The preferences object comes from MyApplication, the same one the other screens here
        // use.
        preferences = MyApplication.preferences;
        ((TextView) findViewById(R.id.top_action_title)).setText("Log In");
        login_email = (EditText) findViewById(R.id.login_email);
        login_pwd = (EditText) findViewById(R.id.login_pwd);
        // Gives an empty string when nothing is stored, which leaves the field blank.
        login_email.setText(preferences.getString(Constants.PREFERENCES_EMAIL, ""));
        login_pwd.setText(preferences.getString(Constants.PREFERENCES_PASSWORD, ""));
        findViewById(R.id.login_submit).setOnClickListener(this);
        findViewById(R.id.top_action_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit:
                // Trimmed, so leading or trailing spaces never reach the server, while empty
                // fields are still sent.
                email = login_email.getText().toString().trim();
                pwd = login_pwd.getText().toString().trim();
                post();
                break;
            case R.id.top_action_back:
                finish();
                break;
        }
    }

    /**
     * 登录：成功后保存token、用户id和资料
     */
    private void post() {
        map = new HashMap<>();
        map.put("email", email);
        map.put("password", pwd);
        // The method field tells the server that this form is a login.
        map.put("method", "login");
        StringRequest request = new StringRequest(Request.Method.POST, Constants.USER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String login_s) {
                Log.d(TAG, "login_s=" + login_s);
                try {
                    JSONObject jsonObject = new JSONObject(login_s);
                    // getString turns a numeric status into text, so "status":0 also matches. A
                    // missing status, token or uid throws JSONException, which is only printed.
                    if (jsonObject.getString("status").equals("0")) {
                        // token and uid use getString and must be present, while the profile
                        // fields use optString and become an empty string when absent. commit
                        // writes synchronously, so the values are stored before MainActivity
                        // starts.
                        preferences.edit().putBoolean(Constants.PREFERENCES_ISLOGIN, true)
                                .putString(Constants.PREFERENCES_TOKEN, jsonObject.getString("token"))
                                .putString(Constants.PREFERENCES_USER_ID, jsonObject.getString("uid"))
                                .putString(Constants.PREFERENCES_NAME, jsonObject.optString("nickName"))
                                .putString(Constants.PREFERENCES_EMAIL, email)
                                .putString(Constants.PREFERENCES_AGE, jsonObject.optString("age"))
                                .putString(Constants.PREFERENCES_SERIAL_NUMBER, jsonObject.optString("serialNumber"))
                                .putString(Constants.PREFERENCES_DATE, jsonObject.optString("purchaseTime"))
                                .putString(Constants.PREFERENCES_RETAILER, jsonObject.optString("retailer"))
                                .putString(Constants.PREFERENCES_PASSWORD, pwd)
                                .commit();
                        // CLEAR_TOP removes any activities above an existing MainActivity in the
                        // task, and finish closes this screen too.
                        startActivity(new Intent(LoginActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else {
                        // The reply must contain error; otherwise the JSONException lands in the
                        // catch below and no toast shows.
                        Toast.makeText(LoginActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                // One message covers timeouts, no network and HTTP error statuses alike.
                Toast.makeText(LoginActivity.this, "Server connection failed, please try again later!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this while building the body, which it sends as form-encoded
                // fields.
                return map;
            }
        };
        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts directly.
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }
}
