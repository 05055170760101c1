/*
 * Runs the sign-up screen. onCreate lays out the form, and initView wires the fields, the submit,
 * back and sign_ll listeners, and a text watcher that regroups the serial number with dashes as it
 * is typed. A submit click trims every field into member strings and checks the required fields,
 * an '@' in the email and network availability. It then calls post(), which copies the values into
 * the shared map and queues a form POST through the Volley singleton. A JSON reply with status "0"
 * commits the email and password to the app-wide preferences and opens the login screen; anything
 * else shows a toast.
 */
package com.ellavia.hover1.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页
 *
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {



    private static final String TAG = "RegisterActivity";
    private EditText register_name;
    private EditText register_email_address;
    private EditText register_pwd;
    private EditText register_age;
    private EditText register_serial_no;
    private EditText register_date_purchase;
    private EditText register_retailer;
    private String rigested;
    String url = Constants.ABSOLUTE_URL + "Hover/registerVehicle.php";
    /**
     * Filled by post() just before the request is queued and returned by the request's
     * getParams(), so it always holds the form of the latest submit.
     */
    Map<String, String> map;
    /**
     * These form values are set on each submit click and read again by the response listener,
     * which stores pwd and email only after the server replies.
     */
    String name;
    String email;
    String pwd;
    String age;
    String serialNumber;
    String date;
    String retailer;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //将activity添加到集合
        MyApplication.addActivity(this);
        //亮屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The editor is taken once here and reused by the response listener, so
        // MyApplication.preferences must already be set when this screen opens.
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        this.register_name = (EditText) this.findViewById(R.id.register_name);
        this.register_email_address = (EditText) this.findViewById(R.id.register_email_address);
        this.register_pwd = (EditText) this.findViewById(R.id.register_pwd);
        this.register_age = (EditText) this.findViewById(R.id.register_age);
        this.register_serial_no = (EditText) this.findViewById(R.id.register_serial_no);
        this.register_date_purchase = (EditText) this.findViewById(R.id.register_date_purchase);
        this.register_retailer = (EditText) this.findViewById(R.id.register_retailer);


        this.findViewById(R.id.register_submit).setOnClickListener(this);

        this.findViewById(R.id.top_action_back).setOnClickListener(this);
        this.findViewById(R.id.sign_ll).setOnClickListener(this);

        //设置输入框类型
        register_serial_no.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The number input type is set just above, so the keypad offers digits; the watcher then
        // inserts the dashes itself.
        register_serial_no.addTextChangedListener(textWatcher);//每输入一个数进行一次添加格式的操作
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.register_submit:
                // Trimming makes a field holding only spaces count as empty. Age, purchase date
                // and retailer are never checked and can be sent as empty strings.
                name = register_name.getText().toString().trim();
                email = register_email_address.getText().toString().trim();
                pwd = register_pwd.getText().toString().trim();
                age = register_age.getText().toString().trim();
                serialNumber = register_serial_no.getText().toString().trim();
                date = register_date_purchase.getText().toString().trim();
                retailer = register_retailer.getText().toString().trim();
                //必填项完整
                if (!TextUtils.isEmpty(name) &&
                        !TextUtils.isEmpty(email) &&
                        !TextUtils.isEmpty(pwd)&&
                        !TextUtils.isEmpty(serialNumber)) {
                    // The checks run in order: required fields, then an '@' anywhere in the email
                    // (so "a@" passes), then the network. The first failure shows its own toast
                    // and no request is sent.
                    if (email.contains("@")) {
                        if (SystemUtility.isNetworkAvailable(this)) {                       //判断网络是否可用
                            post();                                                          //与服务器创建连接，开始注册
                        } else {
                            Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.sign_up_email_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Shown when any of name, email, password or serial number is empty after
                    // trimming.
                    Toast.makeText(this, R.string.sign_up_email_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.top_action_back:                               //返回登录页面
                // CLEAR_TOP removes any activities above an existing LoginRegisterActivity in the
                // task, and finish() keeps this screen from staying behind.
                startActivity(new Intent(this, LoginRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case R.id.sign_ll:
                // A tap on sign_ll hides the soft keyboard for view v.
                SystemUtility.hideInputMethod(this, v);
                break;
        }
    }
    /**
     * 与服务器创建连接，开始注册
     */
    private void post() {
        //发送数据给服务器
        map = new HashMap<>();
        // The server keys differ from the field names: the name goes as nickName and the purchase
        // date as purchaseTime, while method=register selects the action.
        map.put("nickName",name);
        map.put("email",email);
        map.put("password",pwd);
        map.put("age",age);
        map.put("serialNumber",serialNumber);
        map.put("purchaseTime",date);
        map.put("retailer",retailer);
        map.put("method","register");

       // Posts to the same path as Constants.USER_URL, built here from ABSOLUTE_URL at call time.
       // The body arrives as one string and is parsed as JSON.
       StringRequest mStringRequest = new StringRequest(Request.Method.POST, Constants.ABSOLUTE_URL + "Hover1/Model/user.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String register_s) {
                Log.d(TAG, "register_s="+register_s);
                try {
                    JSONObject jsonObject = new JSONObject(register_s);
                    // A reply that is not JSON or has no status field throws JSONException, which
                    // is only printed, so the user sees no message.
                    if (jsonObject.getString("status").equals("0")) {//注册成功

                        //将密码等数据存储到手机
                        editor.putString(Constants.PREFERENCES_PASSWORD, pwd);
                        editor.putString(Constants.PREFERENCES_EMAIL, email);
                        // commit() writes synchronously, so the stored values are in place before
                        // the next screen starts.
                        editor.commit();

                        //带着邮箱跳到登录界面（用户登录直接输入密码进入 ）
                        startActivity(new Intent(RegisterActivity.this,LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                        //结束自身页面
                        RegisterActivity.this.finish();
                    } else {//注册失败
                        // Any status other than "0" shows the server's error text; a reply without
                        // an error field throws and is caught below.
                        Toast.makeText(RegisterActivity.this,jsonObject.getString("error"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                // Every Volley failure, such as a timeout, no connection or an error status, ends
                // here with the same message.
                Toast.makeText(RegisterActivity.this, "Server connection failed, please try again later!", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        // Volley delivers both listeners on the main thread, so they can show toasts and start
        // activities directly.
        VolleySingleton.getVolleySingleton(RegisterActivity.this).addToRequestQueue(mStringRequest);
    }

    private String addString = "-";
    /**
     * Set while onTextChanged rewrites the field, so that the change made by its own setText is
     * skipped.
     */
    private boolean isRun = false;
    private String beforeStr = "";
    private String afterStr = "";
    private String changeStr = "";
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeStr = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // setText below fires onTextChanged again at once; that nested call finds isRun true,
            // clears it and returns, so each user edit is formatted exactly once.
            if (isRun) {
                isRun = false;
                return;
            }
            isRun = true;
            // The digits are regrouped from scratch: up to two groups of 4, then groups of 5, with
            // a dash only when more characters follow. For example, 20 digits 12345678901234567890
            // become 1234-5678-90123-45678-90, exactly 4 digits stay 1234, and 5 digits become
            // 1234-5.
            String str = s.toString().replace("-", "");//删除字符"-"
            String tmp = "";
            int index = 0;
            for (int i = 0; i <= 1; i++) {
                if (index + 4 < str.length()) {
                    tmp += str.substring(index, index + 4) + addString;
                    index += 4;
                }
            }
            while (index + 5 < str.length()) {
                tmp += str.substring(index, index + 5) + addString;
                index += 5;
            }

            tmp += str.substring(index, str.length());

            register_serial_no.setText(tmp);
            // The cursor always goes to the end, so an edit in the middle moves it there.
            register_serial_no.setSelection(tmp.length());//设置光标在文章后


        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    int index = 0;
    boolean changeIndex = true;


    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
    }

}
