/*
 * Shows a screen that switches the connected device's headlight and taillight over Bluetooth and
 * keeps three images in step with their state. Taps on the two buttons send a fixed hex command
 * through the shared LFBluetootService instance and flip the local flags at once, without waiting
 * for a reply. A broadcast receiver, registered in onCreate and unregistered in onDestroy, listens
 * for bond and GATT events, but only incoming data frames with command 0xF7 change the flags,
 * after which showLightType redraws every image. Both paths write the same two booleans, so
 * whichever runs last decides what is shown.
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
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.SystemUtility;

//1路 灯光控制
public class LightsActivity extends Activity implements View.OnClickListener {

    private static String TAG = LightsActivity .class.getSimpleName();
    private static final boolean D = true;


        /**
         * headlightIv and taillightIv show each lamp's own on/off image, while lightsIv shows one
         * combined picture chosen from both flags.
         */
        private ImageView headlightIv,taillightIv,lightsIv;
        /**
         * Both flags start off and are a local guess until a 0xF7 frame arrives; clicks and
         * received frames both overwrite them.
         */
        private boolean headlightOn = false;
        private boolean taillightOn = false;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this,R.color.black);
        setContentView(R.layout.activity_lights_silun);

        // The filter must list every action that mReceiver handles; an action missing here never
        // reaches onReceive.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);

        /***
         * 广播接收启动
         */
        registerReceiver(mReceiver, intentFilter);
        // initView must run after setContentView so findViewById finds views in that layout; until
        // it runs the image fields are null and any click or frame would fail.
        initView();
        initEvent();

    }

    private void initView(){
        ((TextView)findViewById(R.id.top_action_title)).setText(getText(R.string.lightfragment_title));
        headlightIv = (ImageView) findViewById(R.id.headlight_iv);
        taillightIv = (ImageView) findViewById(R.id.taillight_iv);
        lightsIv = (ImageView) findViewById(R.id.lights_iv);

    }
    /**
     * All three click targets route to this activity's onClick, which tells them apart by view id.
     */
    private void initEvent(){
        findViewById(R.id.top_action_back).setOnClickListener(this);
        findViewById(R.id.headlight_btn).setOnClickListener(this);
        findViewById(R.id.taillight_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action_back:
                finish();
                return;
            case R.id.headlight_btn:
                // The current flag decides which command to send, so each tap toggles: the command
                // goes out first, then the flag flips and the images change, with no check that
                // the device accepted it.
                if (headlightOn){
                    // close headlight
                    LFBluetootService.getInstent().sendHexString("AA1B000CBB");
                    headlightOn = false;
                    headlightIv.setImageResource(R.mipmap.lights_close);
                    // The combined image depends on both lamps, so after the headlight goes off it
                    // shows the taillight-only picture if the taillight is still on, otherwise the
                    // all-off picture.
                    if (taillightOn){
                        lightsIv.setImageResource(R.mipmap.taillight_on);
                    }else {
                        lightsIv.setImageResource(R.mipmap.lights_off);
                    }
                }else {
                    // open headlight
                    LFBluetootService.getInstent().sendHexString("AA1B010BBB");
                    headlightOn = true;
                    headlightIv.setImageResource(R.mipmap.lights_start);
                    if (taillightOn){
                        lightsIv.setImageResource(R.mipmap.lights_on);
                    }else {
                        lightsIv.setImageResource(R.mipmap.headlight_on);
                    }
                }
                return;
            case R.id.taillight_btn:
              // Mirrors the headlight branch with its own command strings and the roles of the two
              // flags swapped.
              if (taillightOn){
                  // close
                  LFBluetootService.getInstent().sendHexString("AA3B000BBB");
                  taillightOn = false;
                  taillightIv.setImageResource(R.mipmap.lights_close);
                  if (headlightOn){
                      lightsIv.setImageResource(R.mipmap.headlight_on);
                  }else {
                      lightsIv.setImageResource(R.mipmap.lights_off);
                  }
              }else {
                    // open
                  LFBluetootService.getInstent().sendHexString("AA3B010ABB");
                  taillightOn = true;
                  taillightIv.setImageResource(R.mipmap.lights_start);
                  if (headlightOn){
                      lightsIv.setImageResource(R.mipmap.lights_on);
                  }else {
                      lightsIv.setImageResource(R.mipmap.taillight_on);
                  }
              }
                return;

        }


    }



    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            // Bond state changes are only logged; an intent without EXTRA_BOND_STATE yields -1 and
            // matches no case.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
            {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState) {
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
                //  connected

            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED
                    .equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // data is come in
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.i("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.i("LFBluetooth_rawValue=", rawValue+"");
                // frame: AA <command> <valueH> <valueL> xx BB
                if((rawValue.length==6)&& ((rawValue[0]&0x0FF)==0xAA) &&((rawValue[5]&0x0FF)==0xBB)){
                    int command = rawValue[1]&0x0FF;
                    int valueH =rawValue[2]&0x0FF;
                    int valueL = rawValue[3]&0x0FF;
                    byte[] values = new byte[2] ;
                    values[0] =rawValue[2];
                    values[1] = rawValue[3];
                    byte valueH1 = values[0];
                    byte valueL1 = values[1];
                    Log.d(TAG,"command="+command+"valueH="+valueH+"valueL="+valueL);
                    // Integer.toHexString drops leading zeros, so the padding keeps every value at
                    // two hex digits; without it 0x05 would give "5", and the first character
                    // would be the low digit instead of "0".
                    String valueH2 = Integer.toHexString(valueH);
                    if(valueH2.length()<2)
                        valueH2="0"+valueH2;
                    String valueL2 = Integer.toHexString(valueL);
                    if(valueL2.length()<2)
                        valueL2="0"+valueL2;
                    switch (command){

                        case 0xf7:{
                            // light state: high nibble of each value byte
                            String headType =valueH2.substring(0,1);
                            String tailType =valueL2.substring(0,1);
                            Log.i("headType==",headType+"  tailType=="+tailType);
                            // A high nibble other than 0 or 1, e.g. 0x2F, leaves the flag as it
                            // was, yet showLightType below still redraws from the current flags.
                            if (headType.equals("0")){
                                headlightOn = false;
                            }else if (headType.equals("1")){
                                headlightOn = true;
                            }

                            if (tailType.equals("0")){
                                taillightOn = false;
                            }else if (tailType.equals("1")){
                                taillightOn = true;
                            }

                            showLightType(headlightOn,taillightOn);
                           break;
                        }

                    }


                }

            }
        }
    };


    /**
     * Sets all three images purely from the two arguments, covering the four on/off combinations,
     * so it rebuilds the display no matter what the images showed before.
     */
    private void showLightType(boolean head,boolean taillight){
        if (head){
            headlightIv.setImageResource(R.mipmap.lights_start);
            if (taillight){
                taillightIv.setImageResource(R.mipmap.lights_start);
                lightsIv.setImageResource(R.mipmap.lights_on);
            }else {
                taillightIv.setImageResource(R.mipmap.lights_close);
                lightsIv.setImageResource(R.mipmap.headlight_on);
            }

        }else {
            headlightIv.setImageResource(R.mipmap.lights_close);
            if (taillight){
                taillightIv.setImageResource(R.mipmap.lights_start);
                lightsIv.setImageResource(R.mipmap.taillight_on);
            }else {
                taillightIv.setImageResource(R.mipmap.lights_close);
                lightsIv.setImageResource(R.mipmap.lights_off);
            }
        }

    }

    protected void onDestroy() {
        super.onDestroy();
         // Pairs with the registerReceiver call in onCreate so the receiver does not outlive the
         // activity and keep writing to its views.
         unregisterReceiver(mReceiver);

    }
}
