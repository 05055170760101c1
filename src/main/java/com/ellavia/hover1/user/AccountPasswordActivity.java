/*
 * Changes the password of the stored account. initView loads the saved password, email and names
 * from shared preferences. Pressing Save runs setNewPassword, which checks the three fields
 * locally and only then calls post. post sends a Volley POST to the account server; on status "0"
 * it writes the new password and profile back to preferences and closes the screen. Back and the
 * three bottom-bar buttons just close the screen.
 */
package com.ellavia.hover1.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private RadioButton mRadio_me;
    private RadioButton mRadio_start;
    private RadioButton mRadio_light;
    private TextView mText_title;
    private TextView mText_tv;
    private ImageView mImage_back;
    Intent intent;
    Map<String,String> map;
    private SharedPreferences.Editor editor;
    private  SharedPreferences preferences;
    private String mSave_password , old_password , new_password , re_new_password , mEmail;
    private EditText mEdit_old_pwd , mEdit_new_pwd, mEdit_re_new_pwd ;
    private String mFirstName;
    private String mLastName;
    /**
     * The base address comes from the system property "hover1.account", falling back to the
     * built-in default, with the endpoint path appended.
     */
    String url = System.getProperty("hover1.account", "https://account-server.example/") + "app/setUserMsg.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password);
        MyApplication.addActivity(this);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initEvent();
    }

    private void initEvent() {
        mText_title.setText(R.string.password_title);
        mText_tv.setText(R.string.password_save);
        mImage_back.setOnClickListener(this);
        mRadio_me.setOnClickListener(this);
        mRadio_start.setOnClickListener(this);
        mRadio_light.setOnClickListener(this);
        mText_tv.setOnClickListener(this);
        findViewById(R.id.account_pwd_ll).setOnClickListener(this);
    }

    private void initView() {
        mText_title = (TextView) findViewById(R.id.top_action_title);
        mImage_back = (ImageView) findViewById(R.id.top_action_back);
        mText_tv = (TextView) findViewById(R.id.top_action_tv);

        mRadio_me = (RadioButton) findViewById(R.id.main_bottom_gps);
        mRadio_start = (RadioButton) findViewById(R.id.main_bottom_start);
        mRadio_light = (RadioButton) findViewById(R.id.main_bottom_light);

        mEdit_old_pwd = (EditText) findViewById(R.id.edit_old_password);
        mEdit_new_pwd = (EditText) findViewById(R.id.edit_new_password);
        mEdit_re_new_pwd = (EditText) findViewById(R.id.edit_re_new_password);

        preferences = MyApplication.preferences;
        editor = preferences.edit();
        // The old-password field is checked against this stored password.
        mSave_password = preferences.getString("password", "");
        mEmail = preferences.getString("email", "");
        mFirstName = preferences.getString("firstName", "");
        mLastName = preferences.getString("lastName", "");

    }

    @Override
    public void onClick(View v) {
        intent = new Intent();
        switch (v.getId()){
            case R.id.top_action_back:
                finish();
                break;
            case R.id.account_pwd_ll:
                SystemUtility.hideInputMethod(this, v);
                break;
            case R.id.top_action_tv:

                setNewPassword();

                break;

            // All three bottom-bar buttons simply close this screen.
            case R.id.main_bottom_gps:
                finish();
                break;
            case R.id.main_bottom_start:
                finish();
                break;
            case R.id.main_bottom_light:
                finish();
                break;
        }

    }


    /**
     * Checks in order: all three fields non-empty, old password equal to the stored one, new
     * password equal to its confirmation. The first check that fails shows its toast. Input is
     * trimmed, so with "abc" stored, an entry of " abc " matches, and a new password can never
     * start or end with spaces.
     */
    private void setNewPassword() {
        old_password = mEdit_old_pwd.getText().toString().trim();
        new_password = mEdit_new_pwd.getText().toString().trim();
        re_new_password = mEdit_re_new_pwd.getText().toString().trim();
        if (!TextUtils.isEmpty(old_password) && !TextUtils.isEmpty(new_password) && !TextUtils.isEmpty(re_new_password)) {
            if (old_password.equals(mSave_password)) {
                if (new_password.equals(re_new_password)) {
                    post();
                } else {
                    Toast.makeText(AccountPasswordActivity.this, R.string.password_new_pwd_not_match, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(AccountPasswordActivity.this, R.string.password_old_pwd_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AccountPasswordActivity.this, R.string.password_pwd_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the email as "name" together with the old and new passwords. First and last name are
     * sent again unchanged from preferences.
     */
    private void post() {
        map = new HashMap<String, String>();
        map.put("name",mEmail);
        map.put("password",new_password);
        map.put("oldPassword",old_password);
        map.put("firstName",mFirstName);
        map.put("lastName",mLastName);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                boolean success = false;
                try {
                    // Only status "0" counts as success; a reply that is not JSON leaves success
                    // false and shows the generic password_error.
                    success = new JSONObject(s).getString("status").equals("0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success) {
                    editor.putString("firstName", mFirstName);
                    editor.putString("lastName", mLastName);
                    editor.putString("email", mEmail);
                    editor.putString("password", new_password);
                    // After the update the account is marked as a non-Facebook login and as logged
                    // in.
                    editor.putString("facebook", "no");
                    editor.putBoolean("islogin", true);
                    editor.commit();
                    Toast.makeText(AccountPasswordActivity.this,R.string.password_change_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(AccountPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                Toast.makeText(AccountPasswordActivity.this, "Server connection failed, please try again later!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);

    }
}
