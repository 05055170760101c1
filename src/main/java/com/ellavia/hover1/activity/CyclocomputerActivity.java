/*
 * Lets the user pick low, medium or high on the connected device and shows the level the device
 * reports back. Each button sends a set command through the shared LFBluetootService instance,
 * then a query command 300 ms later. The broadcast receiver decodes incoming data as text and
 * updates the three buttons and the mode picture only when that text exactly matches a known level
 * string. The screen therefore reflects what the device returns, not which button was pressed.
 * initEvent sends one query on entry so the current level appears, and the receiver lives from
 * onCreate to onDestroy.
 */
package com.ellavia.hover1.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.BytesUtils;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.SystemUtility;

import java.io.UnsupportedEncodingException;

public class CyclocomputerActivity extends Activity implements View.OnClickListener{
    /**
     * Holds the full class name and is used as the tag for every log call here.
     */
    private String TAG=CyclocomputerActivity.class.getName();
    private ImageView lowIv,mediumIv,highIv,cyclocomputerModeIv;
    /**
     * Created on the main thread in initEvent, so the delayed queries also run on the main thread.
     */
    private Handler mHandler;
    /**
     * Taken once from LFBluetootService.getInstent() in initEvent and reused for every send
     * afterwards.
     */
    private LFBluetootService bleService;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_cyclocomputer);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registered before initView; this is fine because broadcasts are delivered on the main
        // thread, and onCreate holds it until the views are set.
        this.registerReceiver(mReceiver, intentFilter);
        initView();
        initEvent();
    }
    private void initView() {
        TextView topTitle=(TextView) findViewById(R.id.top_action_title);
        topTitle.setText(getText(R.string.cyclocomputer_title));
        lowIv=(ImageView) findViewById(R.id.cyclocomputer_low);
        mediumIv=(ImageView) findViewById(R.id.cyclocomputer_medium);
        highIv=(ImageView) findViewById(R.id.cyclocomputer_high);
        cyclocomputerModeIv=(ImageView)findViewById(R.id.cyclocomputer_mode_iv);
    }

    private void initEvent() {
        bleService=LFBluetootService.getInstent();
        mHandler=new Handler();
        findViewById(R.id.top_action_back).setOnClickListener(this);
        lowIv.setOnClickListener(this);
        mediumIv.setOnClickListener(this);
        highIv.setOnClickListener(this);
        // First query on entry; all three buttons stay unselected until a matching frame arrives.
        bleService.sendString("+TIM=L?");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action_back:
                finish();
                break;
            // Each level button sends its own value (high L7, low L1, medium L4) and re-queries
            // after 300 ms. The selection then comes from the device's reply, not from the click.
            case R.id.cyclocomputer_high:
                bleService.sendString("+TIM=L7");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleService.sendString("+TIM=L?");
                    }
                },300);
                break;
            case R.id.cyclocomputer_low:
                bleService.sendString("+TIM=L1");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleService.sendString("+TIM=L?");
                    }
                },300);
                break;
            case R.id.cyclocomputer_medium:
                bleService.sendString("+TIM=L4");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bleService.sendString("+TIM=L?");
                    }
                },300);
                break;
            default:
                break;
        }
    }

    /**
     * Bond changes and connection actions are only logged; only ACTION_DATA_AVAILABLE changes the
     * display.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (state) {
                    case BluetoothDevice.BOND_BONDING:// 正在配对
                        Log.e(TAG, "BluetoothDevice bonding");

                        break;
                    case BluetoothDevice.BOND_BONDED:// 配对结束
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:// 取消配对/未配对
                        Log.e(TAG, "BluetoothDevice not bonded");
                    default:
                        break;
                }

            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                // 连接成功时不做处理
            } else if (LFBluetootService.ACTION_BLE_CODE_OK.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                final byte[] data = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // The BytesUtils result is replaced by decoding the same bytes as GBK. It survives
                // only if that charset is unsupported, in which case the stack trace is printed.
                String readMessage = BytesUtils.BytesToString(data);
                try {
                    readMessage = new String(data, "gbk");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "readMessage cy=" + readMessage);
                // Matching is exact, so a frame with any extra characters matches nothing and the
                // display is left as it was. After a match, exactly one button is selected.
                if ("+TIM=L1".equals(readMessage)){//low
                    lowIv.setSelected(true);
                    mediumIv.setSelected(false);
                    highIv.setSelected(false);
                    cyclocomputerModeIv.setImageResource(R.mipmap.cyclocomputer_1_spark2);
                }else if ("+TIM=L3".equals(readMessage) || "+TIM=L4".equals(readMessage)){//medium
                    lowIv.setSelected(false);
                    mediumIv.setSelected(true);
                    highIv.setSelected(false);
                    cyclocomputerModeIv.setImageResource(R.mipmap.cyclocomputer_2_spark2);
                }else if ("+TIM=L7".equals(readMessage)){//high
                    lowIv.setSelected(false);
                    mediumIv.setSelected(false);
                    highIv.setSelected(true);
                    cyclocomputerModeIv.setImageResource(R.mipmap.cyclocomputer_3_spark2);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        this.unregisterReceiver(mReceiver);
    }
}
