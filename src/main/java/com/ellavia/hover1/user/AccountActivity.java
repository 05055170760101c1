/*
 * Shows and edits the signed-in user's profile, which is held in the shared preferences from
 * MyApplication, and uploads a new avatar. initView loads the stored values into the form, and
 * initEvent wires the listeners and shows any saved avatar. The first edit the user makes reveals
 * the Save action. Saving checks the name and the purchase date, then postChange sends a Volley
 * POST; on status "0" it writes the values back and closes the screen. Picking an avatar goes
 * through ImageSelector: onActivityResult stores the chosen path, decodes a scaled bitmap through
 * getPic and hands it to UploadTask for a multipart upload on a background thread.
 */
package com.ellavia.hover1.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ellavia.hover1.utils.GlideLoader;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MultipartEntity;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.VolleySingleton;
import com.ellavia.hover1.view.CircleImageView;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AccountActivity";
    /**
     * Request code passed to ImageSelector in setPhoto and matched in onActivityResult to
     * recognise the selector's result.
     */
    public static final int REQUEST_CODE = 1000;
    /**
     * Form parameters for the profile update; each postChange call rebuilds them and the request's
     * getParams returns them.
     */
    Map<String, String> map;
    private EditText account_name, account_age, account_date, account_retailer;
    private TextView account_email, account_serial;
    /**
     * Working copies of the profile values. They are loaded from preferences in initView and
     * overwritten from the edit fields on Save, and are written back only after the server accepts
     * them. path is the avatar file path; token is sent to the server with each request.
     */
    private String name, email, age, date, serialNumber, retailer, path, token;
    private boolean isLogin = false;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private String rigested;
    private String addString = "-";
    private boolean isRun = false;
    private String beforeStr = "";
    private String afterStr = "";
    private String changeStr = "";
    int index = 0;
    boolean changeIndex = true;
    private CircleImageView accountLogo;
    /**
     * Paths handed to ImageSelector as the current selection; refilled from the selector's result
     * and cleared again once the avatar is shown.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Asks for storage access, which reading the picked image file needs. The request is
        // asynchronous, so the views are set up at once without waiting for the answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        // initView must run before initEvent: showDate fills the fields before textWatcher1 is
        // attached, so the prefilled text does not reveal the Save action.
        initView();
        initEvent();
    }

    private void initView() {
        // The editor is kept for the later writes in getPic, onClick and postChange.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        ((TextView) findViewById(R.id.top_action_title)).setText(getText(R.string.account_title));
        ((TextView) findViewById(R.id.top_action_tv)).setText(getText(R.string.account_save));
        // Save stays hidden until textWatcher1 sees a field change.
        findViewById(R.id.top_action_tv).setVisibility(View.GONE);

        account_name = (EditText) findViewById(R.id.account_name);
        account_email = (TextView) findViewById(R.id.account_email);
        account_age = (EditText) findViewById(R.id.account_age);
        account_serial = (TextView) findViewById(R.id.account_serial);
        account_date = (EditText) findViewById(R.id.account_date);
        account_retailer = (EditText) findViewById(R.id.account_retailer);
        accountLogo = (CircleImageView) findViewById(R.id.account_logo);
        // Every key falls back to false or an empty string when nothing is stored, so with no
        // stored values the form starts empty.
        isLogin = preferences.getBoolean("islogin", false);
        name = preferences.getString("name", "");
        email = preferences.getString("email", "");
        age = preferences.getString("age", "");
        serialNumber = preferences.getString("serialNumber", "");
        date = preferences.getString("date", "");
        retailer = preferences.getString("retailer", "");
        token = preferences.getString("token", "");
        path = preferences.getString("picture path", "");
        showDate();
    }

    private void initEvent() {
        account_serial.setInputType(InputType.TYPE_CLASS_NUMBER);
        account_name.addTextChangedListener(textWatcher1);
        account_age.addTextChangedListener(textWatcher1);
        account_date.addTextChangedListener(textWatcher1);
        account_retailer.addTextChangedListener(textWatcher1);
        findViewById(R.id.top_action_back).setOnClickListener(this);
        findViewById(R.id.top_action_tv).setOnClickListener(this);
        findViewById(R.id.account_logout).setOnClickListener(this);
        findViewById(R.id.account_avatar_ll).setOnClickListener(this);
        findViewById(R.id.account_ll).setOnClickListener(this);
        account_serial.setOnClickListener(this);
        // Shows the stored avatar if its file still decodes; a missing or unreadable file leaves
        // the layout's default image.
        if (!TextUtils.isEmpty(path)) {
            Bitmap pic = getPic();
            if (pic != null) {
                accountLogo.setImageBitmap(pic);
                pathList.clear();
            }
        }
    }

    /**
     * Copies the loaded values into the views; email and serial number go into display-only
     * TextViews.
     */
    private void showDate() {
        account_name.setText(name);
        account_email.setText(email);
        account_age.setText(age);
        account_serial.setText(serialNumber);
        account_date.setText(date);
        account_retailer.setText(retailer);
    }

    /**
     * Decodes the avatar at path in two passes: bounds only first, to learn the size, then the
     * pixels with a subsampling factor. Returns null when path is empty or the file cannot be
     * decoded. It also re-saves path to preferences on every call.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            editor.putString("picture path", path);
            editor.commit();
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            options.inSampleSize = 1;
            // Picks the factor that brings the image near 320x480. A 1280x1920 image gives max(4,
            // 4) = 4 and decodes at 320x480; a 200x300 image gives 0, which BitmapFactory treats
            // as 1, so it decodes at full size.
            options.inSampleSize = Math.max(options.outWidth / 320, options.outHeight / 480);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * Shared by the four editable fields; any edit, even clearing a field, makes the Save action
     * visible.
     */
    private final TextWatcher textWatcher1 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            findViewById(R.id.top_action_tv).setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_avatar_ll:
                // Changing the avatar requires a network connection because the picked image is
                // uploaded at once.
                if (SystemUtility.isNetworkAvailable(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    setPhoto();
                } else
                    Toast.makeText(this, getText(R.string.homefragment_check_network).toString(), Toast.LENGTH_SHORT).show();
                break;
            case R.id.account_ll:
                SystemUtility.hideInputMethod(this, v);
                break;
            // Logout clears the form and marks the user logged out; the other stored profile
            // values and the token stay in preferences.
            case R.id.account_logout:
                account_name.setText("");
                account_email.setText("");
                account_age.setText("");
                account_serial.setText("");
                account_date.setText("");
                account_retailer.setText("");
                editor.putBoolean("islogin", false).commit();
                finish();
                break;
            case R.id.top_action_back:
                finish();
                break;
            case R.id.top_action_tv:
                // Email and serial number are not re-read here; they keep the values loaded from
                // preferences.
                name = account_name.getText().toString().trim();
                age = account_age.getText().toString().trim();
                date = account_date.getText().toString().trim();
                retailer = account_retailer.getText().toString().trim();
                Log.i("account_et==", name + "  email==" + email + "  age==" + age + "  serialNumber==" + serialNumber
                        + "  date==" + date + "  retailer==" + retailer);
                if (SystemUtility.isNetworkAvailable(this)) {
                    if (!TextUtils.isEmpty(name)) {
                        // Only the shape of the date is checked: ten characters with '/' at
                        // positions 2 and 5. So "ab/cd/efgh" passes, while a dash-separated or
                        // shorter value shows date_purchase_error.
                        if (date.length() == 10) {
                            if (date.substring(2, 3).equals("/") && date.substring(5, 6).equals("/")) {
                                postChange();
                            } else {
                                Toast.makeText(this, R.string.date_purchase_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.date_purchase_error, Toast.LENGTH_SHORT).show();
                        }
                    } else
                        Toast.makeText(this, R.string.name_empty, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.homefragment_check_network, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the edited profile, with the stored token, to user.php using method updateUserInfo.
     * Volley calls the listeners on the main thread, so they touch views and preferences directly.
     */
    private void postChange() {
        String url = Constants.ABSOLUTE_URL + "app/Model/user.php";
        map = new HashMap<String, String>();
        map.put("token", token);
        map.put("nickName", name);
        map.put("age", age);
        map.put("purchaseTime", date);
        map.put("retailer", retailer);
        map.put("method", "updateUserInfo");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("updateUserInfo_s=", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Status "0" means accepted: the server's "result" text is shown and the
                    // values are saved locally. Any other status shows the server's "error" text
                    // and keeps the form open. A reply that is not JSON, or that lacks these keys,
                    // is only logged.
                    if (jsonObject.getString("status").equals("0")) {
                        Toast.makeText(AccountActivity.this, jsonObject.getString("result"), Toast.LENGTH_LONG).show();
                        editor.putString("name", name);
                        editor.putString("email", email);
                        editor.putString("age", age);
                        editor.putString("serialNumber", serialNumber);
                        editor.putString("date", date);
                        editor.putString("retailer", retailer);
                        editor.putBoolean("islogin", true);
                        editor.commit();
                        finish();
                    } else {
                        Toast.makeText(AccountActivity.this, jsonObject.getString("error"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("volleyerror", "erro2");
                Toast.makeText(AccountActivity.this, "Server connection failed, please try again later!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        VolleySingleton.getVolleySingleton(this).addToRequestQueue(request);
    }

    /**
     * Opens ImageSelector for one image with cropping and a camera option, styled in the app's
     * colours; the result comes back to onActivityResult under REQUEST_CODE.
     */
    private void setPhoto() {
        ImageSelector.open(this, new ImageConfig.Builder(
                new GlideLoader())
                .steepToolBarColor(getResources().getColor(R.color.blue))
                .titleBgColor(getResources().getColor(R.color.blue))
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                .titleTextColor(getResources().getColor(R.color.white))
                .singleSelect()
                .crop()
                .mutiSelectMaxSize(9)
                .pathList(pathList)
                .filePath("/ImageSelector/Pictures")
                .showCamera()
                .requestCode(REQUEST_CODE)
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // The selector returns the chosen file paths under "select_result".
                List<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
                for (String s : stringArrayListExtra) {
                    Log.i(TAG, s);
                }
                pathList.clear();
                pathList.addAll(stringArrayListExtra);
                // Uses the last returned path. If the list is empty, path keeps its previous
                // value, which is then re-saved and uploaded again.
                if (stringArrayListExtra.size() > 0)
                    path = stringArrayListExtra.get(stringArrayListExtra.size() - 1);
                editor.putString("picture path", path);
                editor.commit();
                Bitmap pic = getPic();
                if (pic != null) {
                    // The upload runs in the background while the view shows the new image at
                    // once.
                    new UploadTask().execute(pic);
                    accountLogo.setImageBitmap(pic);
                    pathList.clear();
                }
            }
        }
    }

    /**
     * Encodes the avatar and posts it as multipart form data to upload.php with Apache HttpClient,
     * off the main thread. The result is the response body, or null when no response could be
     * read.
     */
    private class UploadTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            if (params[0] == null)
                return null;
            Bitmap bitmap = params[0];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int options = 100;
            // Starts with PNG at full quality; the loop below switches to JPEG only if that PNG is
            // larger than 150 MB.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

            // os.size()/1024/1024 counts whole megabytes, so 150.9 MB rounds down to 150 and ends
            // the loop. Each pass lowers the JPEG quality by 10: 90, then 80, then 70.
            while (os.size() / 1024 / 1024 > 150) {  //循环判断压缩后图片是否大于150MB,大于继续压缩
                options -= 10;
                // 重置os即清空os
                os.reset();
                // 这里压缩options%，把压缩后的数据存放到os中
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
            }
            InputStream inputStream = new ByteArrayInputStream(os.toByteArray());

            HttpResponse response = null;
            HttpClient httpclient = new DefaultHttpClient();
            String url = Constants.ABSOLUTE_URL + "app/Model/upload.php";
            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("Content-Type", "multipart/form-data; boundary=AaB03x");
            MultipartEntity entity = new MultipartEntity();
            // Reads the activity's path field from the background thread; it is used only in the
            // log lines below.
            String httppost_path = path;
            Log.d(TAG, "httppost_path=" + httppost_path);
            Log.d(TAG, "name" + httppost_path.substring(httppost_path.lastIndexOf("/") + 1));
            // The part's file name is the current time in milliseconds plus ".png"; the token is
            // passed as the first argument.
            entity.addPart(token, "upfile", System.currentTimeMillis() + ".png", inputStream);
            httppost.setEntity(entity);
            Log.i(TAG, "request " + httppost.getRequestLine());
            try {
                // Network errors are only logged and leave response null, which leads to the null
                // result.
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null) {
                Log.i(TAG, "response " + response.getStatusLine().toString());

                try {
                    HttpEntity resEntity = response.getEntity();
                    InputStream is = resEntity.getContent();
                    StringBuffer sb = new StringBuffer();
                    byte[] buf = new byte[4096];
                    int len = -1;

                    // Reads the body in 4096-byte chunks, each decoded with the platform's default
                    // charset.
                    while ((len = is.read(buf)) != -1) {
                        sb.append(new String(buf, 0, len));
                    }
                    is.close();
                    // The connection manager is shut down only on this path, after the whole body
                    // was read.
                    httpclient.getConnectionManager().shutdown();
                    String regId = sb.toString();
                    Log.d(TAG, "------" + regId);
                    return regId;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Reached only when no body was returned; closes the in-memory streams.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d(TAG, "result=" + s);
            if (s == null)
                Toast.makeText(AccountActivity.this, "Server connection failed, please try again later!", Toast.LENGTH_LONG).show();
        }
    }
}
