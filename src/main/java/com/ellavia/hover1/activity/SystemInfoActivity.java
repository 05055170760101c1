/*
 * Shows the connected device's hardware and software version numbers. onResume sends a fixed hex
 * command through the shared LFBluetootService instance, and onPause sends a different one.
 * Replies arrive as broadcasts at mReceiver, which is registered in onCreate and unregistered in
 * onDestroy. Bond-state and GATT connection events are only logged. A data broadcast whose payload
 * matches the six-byte version frame is decoded and written into the two TextViews.
 */
package com.ellavia.hover1.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.SystemUtility;

@SuppressLint("NewApi")
public class SystemInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = "SystemInfoActivity";
    private TextView mText_title;
    private ImageView mImage_back;
    private String result;
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 1500;
    private Handler mTimerHandler;
    private TextView mText_hard;
    private TextView mText_soft;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_system_info);
        // Keeps the display awake while this page is open, so it does not sleep while waiting for
        // a reply.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // The receiver is registered before initView runs, yet onReceive writes to mText_hard and
        // mText_soft. This works because broadcasts to a receiver registered this way are handled
        // on the main thread, so none can be handled until onCreate returns and the views exist.
        registerReceiver(mReceiver, intentFilter);

        initView();
        initEvent();
    }

    private void initEvent() {
        mText_title.setText(R.string.system_info_title);
        mImage_back.setOnClickListener(this);
    }

    private void initView() {
        mText_title = (TextView) findViewById(R.id.top_action_title);
        mImage_back = (ImageView) findViewById(R.id.top_action_back);
        mText_soft = (TextView) findViewById(R.id.setting_system_info_soft);
        mText_hard = (TextView) findViewById(R.id.setting_system_info_hard);

        mTimerHandler = new Handler();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action_back:
                finish();
                break;
            default:
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // This command is sent every time the activity comes to the foreground, so coming back to
        // this screen asks the device again, as onPause stopped it.
        result = "AA9F0109BB";
        LFBluetootService.getInstent().sendHexString(result);
    }

    protected void onPause() {
        super.onPause();
        // This command is sent every time the activity leaves the foreground. That also happens on
        // the way to onDestroy after Back.
        result = "AA9F000ABB";
        LFBluetootService.getInstent().sendHexString(result);
    }

    private static final boolean D = true;

    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate. The receiver stays active from
        // creation to destruction, including while the activity is paused.
        unregisterReceiver(mReceiver);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();


            //if the bond state key value change in device. Send BroadcastReceiver Broadcast
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // -1 is the default when the extra is missing. It matches no case, so nothing is
                // logged.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }

            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);

            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.i("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                // The payload is read from EXTRA_DATA and is used only if it passes the frame
                // check below.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);

                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));

                // system version reply: AA F9 <hardware> <software> .. BB
                if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB
                        && (rawValue[1] & 0xFF) == 0xF9) {
                    // The frame must be exactly six bytes, with 0xAA first, 0xF9 second and 0xBB
                    // last. Anything else leaves the text unchanged. Bytes 2 and 3 are masked with
                    // 0xFF so that values 128 to 255 read as positive numbers rather than negative
                    // ones.
                    int Hi = rawValue[2] & 0xFF;
                    int Li = rawValue[3] & 0xFF;

                    String strHi = Integer.toString(Hi);
                    String strLi = Integer.toString(Li);

                    Log.e("Hi", "" + strHi);
                    Log.e("Li", "" + strLi);

                    // Worked example: Hi 5 becomes "5", is padded to "05" and shows as "0.5". Hi
                    // 12 becomes "12" and shows as "1.2".
                    if (strHi.length() < 2) {
                        strHi = "0" + strHi; //pad to two digits
                    }
                    if (strLi.length() < 2) {
                        strLi = "0" + strLi;
                    }

                    // Only the first two characters are used, so a three-digit value such as 123
                    // shows as "1.2".
                    String HiLeft = strHi.substring(0, 1); //split into the first two digits
                    String HiRigth = strHi.substring(1, 2);
                    String LiLeft = strLi.substring(0, 1);
                    String LiRigth = strLi.substring(1, 2);

                    mText_hard.setText(HiLeft + "." + HiRigth);
                    mText_soft.setText(LiLeft + "." + LiRigth);
                }

            }
        }
    };


}
