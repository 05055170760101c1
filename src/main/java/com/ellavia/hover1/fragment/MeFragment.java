/*
 * Shows the user's profile page: on every resume it reads login state, name, age, picture path and
 * user id from the shared preferences in MyApplication, then either fills the logged-in layout and
 * requests today's figures from the server, or shows the logged-out layout. The profile picture is
 * decoded from the stored path at reduced size. Clicks on the menu rows open other activities,
 * sending logged-out users to LoginActivity instead, and the logout button asks for confirmation
 * before clearing the login flag. initView runs from onViewCreated, before onResume, which needs
 * the preferences it sets.
 */
package com.ellavia.hover1.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ellavia.hover1.R;
import com.ellavia.hover1.activity.DeviceHistoryActivity;
import com.ellavia.hover1.activity.MyRankingActivity;
import com.ellavia.hover1.map.ActivitiesAcvitity;
import com.ellavia.hover1.user.AccountActivity;
import com.ellavia.hover1.user.LoginActivity;
import com.ellavia.hover1.user.RegisterActivity;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.VolleySingleton;
import com.ellavia.hover1.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {
    private CircleImageView meAccountIv;
    private Bitmap pic;
    private TextView meNameTv;
    private TextView meAgeTv;
    private TextView meTripTypeTv;
    private TextView meOdoTypeTv;
    private TextView meTripTv;
    private TextView meOdoTv;
    /**
     * Copied from preferences in onResume and set false on logout; onClick uses it to choose the
     * target activity.
     */
    private boolean isLogin;
    private View rootView;
    /**
     * Set from MyApplication.preferences in initView; editor writes the logout flag back.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String name;
    private String age;
    private String type;
    /**
     * The user_id preference, sent as uid in showMyValue.
     */
    private String id;
    private String method;
    /**
     * Built fresh for each request and returned by the request's getParams as the POST form
     * fields.
     */
    private Map<String, String> mapMyScord;
    /**
     * True unless showLoginView decoded a picture from path.
     */
    private boolean picNull;
    private String path;
    private ArrayList<String> pathList = new ArrayList<String>();
    private int limit = 0;
    public static final int REQUEST_CODE = 1000;
    private int size = 500;
    /**
     * Factor applied to both daily figures before they are displayed.
     */
    private double num = 0.6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the view to container itself.
        rootView = inflater.inflate(R.layout.fragment_me, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView must come first, since initEvent sets a listener on meAccountIv, which initView
        // finds.
        initView();
        initEvent();

    }

    private void initView() {
        preferences = MyApplication.preferences;
        // One editor is kept for the fragment and used by the logout confirm button.
        editor = preferences.edit();
        meAccountIv = (CircleImageView) rootView.findViewById(R.id.me_account_logo);
        meNameTv = (TextView) rootView.findViewById(R.id.me_name);
        meAgeTv = (TextView) rootView.findViewById(R.id.me_age);
        meTripTypeTv = (TextView) rootView.findViewById(R.id.me_trip_type);
        meOdoTypeTv = (TextView) rootView.findViewById(R.id.me_odo_type);
        meTripTv = (TextView) rootView.findViewById(R.id.me_trip);
        meOdoTv = (TextView) rootView.findViewById(R.id.me_odo);

    }

    private void initEvent() {
        // All clicks go to onClick, which tells the views apart by id.
        rootView.findViewById(R.id.me_account_ll).setOnClickListener(this);
        rootView.findViewById(R.id.me_device_ll).setOnClickListener(this);
        rootView.findViewById(R.id.me_ranking_ll).setOnClickListener(this);
        rootView.findViewById(R.id.me_track_ll).setOnClickListener(this);
        rootView.findViewById(R.id.me_logout).setOnClickListener(this);
        rootView.findViewById(R.id.me_login).setOnClickListener(this);
        rootView.findViewById(R.id.me_sign).setOnClickListener(this);
        meAccountIv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on each resume; showLoginView sets it false only when a picture decodes.
        picNull = true;
        // Read again on every resume, so a login or profile change made in another activity shows
        // when the user returns.
        isLogin = preferences.getBoolean("islogin", false);
        name = preferences.getString("name", "");
        age = preferences.getString("age", "");
        path = preferences.getString("picture path", "");
        id = preferences.getString("user_id", "");
        if (isLogin) {
            showLoginView();
            // Server figures are requested only while logged in.
            showMyValue();
        } else {
            showNoLoginView();
        }
    }

    /**
     * Posts uid and method to the challenge endpoint and shows today's speed and mileage; onResume
     * calls it when logged in.
     */
    private void showMyValue() {
        method = "daySpeedAndMileage";
        mapMyScord = new HashMap<String, String>();
        mapMyScord.put("uid", id);
        mapMyScord.put("method", method);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.CHALLENGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("myScore====", response);
                try {
                    JSONObject jb = new JSONObject(response);
                    String str = jb.getString("status");
                    // Status 0 leads to parsing the figures; any other status shows the server's
                    // error text as a toast.
                    if (str.equals("0")) {
                        double daySpeed = Double.parseDouble(jb.getString("daySpeed"));
                        double dayMileage = Double.parseDouble(jb.getString("dayMileage"));
                        // Example: daySpeed 10 gives 10 × 3.6 × 0.6 = 21.6, shown as 21.6;
                        // dayMileage 5000 gives 5000 / 1000 × 0.6 = 3.0, shown as 3.0.
                        meTripTv.setText("" + String.format("%.1f", daySpeed * 3.6 * num));
                        meOdoTv.setText("" + String.format("%.1f", dayMileage / 1000 * num));
                    } else {
                        String error = jb.getString("error");
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the text views keep their previous
                    // values.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, leaving the figures unchanged.
                Log.e("volleyerror", "erro2");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body.
                return mapMyScord;
            }
        };
        // Queued on the shared queue from VolleySingleton; the listeners run later on the main
        // thread.
        VolleySingleton.getVolleySingleton(getActivity()).addToRequestQueue(request);
    }


    /**
     * Fills the logged-in layout from the fields onResume just loaded.
     */
    private void showLoginView() {
        rootView.findViewById(R.id.me_login_ll).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.me_no_login_ll).setVisibility(View.GONE);
        meNameTv.setText(name);
        meAgeTv.setText(age);
        // With an empty path the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(path)) {
            pic = getPic();
            // getPic returns null when the file is missing or cannot be decoded, and then the
            // earlier image stays.
            if (pic != null) {
                picNull = false;
                meAccountIv.setImageBitmap(pic);
                pathList.clear();
            } else {
                picNull = true;
            }

        }
    }

    private void showNoLoginView() {
        // Restores the default icon and shows dashes in place of name and age.
        meAccountIv.setImageResource(R.mipmap.me_account);
        meNameTv.setText("— —");
        meAgeTv.setText("—");
        rootView.findViewById(R.id.me_login_ll).setVisibility(View.GONE);
        rootView.findViewById(R.id.me_no_login_ll).setVisibility(View.VISIBLE);
    }

    /**
     * Decodes in two passes so the full-size image is never loaded into memory.
     */
    public Bitmap getPic() {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight.
            BitmapFactory.decodeFile(path, options);
            int height = options.outHeight;
            int width = options.outWidth;
            // Example: a 1280x960 image gives max(1280/320, 960/480) = max(4, 2) = 4 and decodes
            // at 320x240; an image under 320x480 gives 0, which BitmapFactory treats as 1, so it
            // loads at full size.
            options.inSampleSize = 1;
            //按 320x480 计算采样率压缩图片
            options.inSampleSize = Math.max(options.outWidth / 320, options.outHeight / 480);

            // The second pass decodes the pixels using the sample size.
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);

        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Every row except the login and sign-up buttons checks isLogin, as read in the last
        // onResume, and opens LoginActivity when logged out.
        switch (v.getId()) {
            case R.id.me_account_ll:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.me_device_ll:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), DeviceHistoryActivity.class));

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.me_ranking_ll:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), MyRankingActivity.class));

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.me_track_ll:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), ActivitiesAcvitity.class));

                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.me_logout:
                // Logs out only after the dialog's confirm button is pressed.
                logoutDialog();
                break;
            case R.id.me_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));

                break;
            case R.id.me_sign:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            case R.id.me_account_logo:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
        }
    }

    private void logoutDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_warn);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_log_out, null);
        dialog.setContentView(view);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_speed_text);
        textView.setText(R.string.account_setting_logout_info);
        // The dialog layout has a value field beside the text; hiding it leaves only the logout
        // message.
        TextView value = (TextView) dialog.findViewById(R.id.tv_speed_value);
        value.setVisibility(View.GONE);
        dialog.findViewById(R.id.blt_set_ok_fix).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Updates the view at once instead of waiting for the next onResume.
                showNoLoginView();
                isLogin = false;
                // Only the islogin flag is cleared; name, age, picture path and user_id stay in
                // preferences. commit writes synchronously before the dialog closes.
                editor.putBoolean("islogin", isLogin).commit();
                dialog.dismiss();

            }
        });
        dialog.findViewById(R.id.blt_set_cancle_fix).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        // Touching outside the dialog does not dismiss it, so one of the two buttons is used.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
