/*
 * Customer-support screen: the back arrow closes it, one button places a phone call, and the other
 * entries open an email chooser or a web page in an external app. Without CALL_PHONE, Call asks
 * for it under request code 1, and when the grant arrives onRequestPermissionsResult tries the
 * call again. The screen stays on while this window is
 * visible.
 */
package com.ellavia.hover1.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

public class CustomerServiceActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView top_action_title;
    private Button call_phone;
    private TextView set_Feedback;
    /**
     * Request code that onRequestPermissionsResult matches to treat a result as the
     * call-permission answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE=1;
    private ImageView top_action_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_custormer);
        // FLAG_KEEP_SCREEN_ON holds only while this window is showing and needs no cleanup.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.addActivity(this);
        initView();
        initEvent();
    }



    /**
     * All five clickable views share this activity as their listener, and onClick tells them apart
     * by view id.
     */
    private void initEvent() {
        set_Feedback.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        top_action_back.setOnClickListener(this);
        findViewById(R.id.customer_home).setOnClickListener(this);
        findViewById(R.id.customer_ticket).setOnClickListener(this);
    }


    private void initView() {
        top_action_title = (TextView) findViewById(R.id.top_action_title);
        set_Feedback = (TextView) findViewById(R.id.set_Feedback);
        top_action_back = (ImageView) findViewById(R.id.top_action_back);
        call_phone = (Button) findViewById(R.id.call_phone);
        top_action_title.setText("Customer Service");

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {

        Intent web;

        switch(v.getId()) {
            case R.id.call_phone :
                callPhone();
                break;
            case R.id.set_Feedback :
                // ACTION_SEND with type message/rfc822 and a recipient in EXTRA_EMAIL asks for
                // apps that handle mail, and the chooser makes the user pick one each time instead
                // of using a saved default.
                Intent selectorIntent = new Intent(Intent.ACTION_SEND);
                selectorIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{"support@example.com"});
                selectorIntent.setType("message/rfc822");

                Intent chooserIntent = Intent.createChooser(selectorIntent, "Choose Email Client");
                startActivity(chooserIntent);
                break;
            case R.id.top_action_back:
                finish();
                break;
            case R.id.customer_home:
                // Opens the page in whatever app handles the URL; the web variable is reused by
                // both link cases.
                web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/troubleshoot/"));
                startActivity(web);
                break;
            case R.id.customer_ticket:
                web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://helpdesk.example/support/tickets/new"));
                startActivity(web);
                break;
            default:
                break;

        }
    }

    /**
     * 直接拨打电话（没有 CALL_PHONE 权限时先申请权限）
     */

    public void callPhone() {
        // ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE must be
        // checked first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "18005550100");
        intent.setData(data);
        // 判断是否有权限
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, ask for it; the answer comes to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                // Only the first entry of grantResults is checked: a grant repeats callPhone, and
                // a denial shows a short toast.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();

                } else {
                    Toast.makeText(this, "Permission Denied",Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            default:
                // Any other request code goes to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
