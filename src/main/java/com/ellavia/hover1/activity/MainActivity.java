/*
 * Runs the app's main screen: a bottom tab bar that shows the vehicle or the Me fragment, two buttons that
 * open a GPS screen or a lights screen, and a broadcast receiver for bond and GATT events sent by
 * LFBluetootService. onCreate asks for permissions, starts an update check, registers the
 * receiver, prompts for GPS, wires the views and tabs, then loads the last saved device address
 * and name. onResume reloads the stored carStyle, which decides whether the lights button shows,
 * and binds the service once. When the service reports the device code as OK, a worker thread
 * sends "GETDEVID". The reply, arriving as data, is mapped to a two-digit carStyle and saved to
 * the same preferences that onResume and the lights button read.
 */
package com.ellavia.hover1.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.fragment.MeFragment;
import com.ellavia.hover1.fragment.VehicleFragment;
import com.ellavia.hover1.map.GPSActivity;
import com.ellavia.hover1.utils.CheckAppUpdataUtils;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system enable-Bluetooth prompt that onStart launches whenever the
     * adapter is off.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static String TAG = "MainActivity";
    private static final boolean D = true;
    private RadioGroup mRadig_group;
    private RadioButton button_vehicle, button_me;
    private String carStyle;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Button button_light;
    private Button button_sports;
    /**
     * Time in ms of the last back press that showed the exit toast. It starts at zero, so the
     * first press always shows the toast.
     */
    private long exitTime;
    private FragmentTransaction transaction;
    /**
     * fragmentList and tabButtonList are parallel lists: entry i of tabButtonList is the tab for
     * fragment i. switchBarItem indexes both with the same i, so they must stay the same length.
     */
    private List<Fragment> fragmentList;
    private List<RadioButton> tabButtonList;
    /**
     * onResume sets isShow and isSendCarStyle to true and reads isLogin from the stored "islogin"
     * flag, defaulting to false.
     */
    private boolean isShow, isSendCarStyle, isLogin;
    /**
     * Request code for the batch of permissions that onCreate requests when coarse location is not
     * yet granted.
     */
    private static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
    private String url = System.getProperty("hover1.store", "https://play.google.com/") + "store/apps/details?id=com.ellavia.hover1";

    private String mConnectedDeviceName = null;

    private ArrayAdapter<String> mConversationArrayAdapter;
    private StringBuffer mOutStringBuffer;

    String LastDeviceNameKey = "LastDeviceName";// 同下
    String LastAddrKey = "LastDeviceAddress";// 保存上次连接的地址
    String LastAddress = null;// 上次连接设备地址
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. onResume binds only while it
     * is null, so the service is bound once per connection.
     */
    private LFBluetootService bleService = null;

    private boolean gattDiscovered = false;
    /**
     * Becomes true when the service reports the code as OK. The disconnect toast therefore appears
     * only after a connection was announced, and only once per connection, because the handler
     * resets the flag.
     */
    private boolean isDisconnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarFull(this);
        setContentView(R.layout.activity_main_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.addActivity(this);
        // 在应用运行时，判断有没有获取定位权限，没有则申请
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The whole list is requested only when coarse location is missing. onStart separately
            // asks for coarse location alone on API 23 and above.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.CHANGE_WIFI_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.INTERNET,Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.GET_TASKS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            }, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.BLUETOOTH);
        }
        CheckAppUpdataUtils.checkUpdate(this,url);//检测App更新
        // The receiver is registered here and unregistered in onDestroy, so it receives broadcasts
        // for the whole life of the activity, even while it is paused or stopped.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        filter.addAction(LFBluetootService.ACTION_BLE_CODE_OK);
        registerReceiver(mReceiver, filter);
        // Order matters: initEvent sets listeners on views that initView looks up, and
        // initializeFragments adds button_vehicle to the tab list, so initView must run first.
        initGPS();
        initView();
        initEvent();
        initBle();
    }

    /**
     * With no Bluetooth adapter, the activity shows a toast and finishes before any saved device
     * data is read.
     */
    private void initBle() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.no_bt_device, Toast.LENGTH_LONG).show();
            finish();
            return;// 退出
        }
        SharedPreferences lastDevicePreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both the last address and the last device name default to an empty string when nothing
        // was ever saved.
        LastAddress = lastDevicePreferences.getString(LastAddrKey, "");// 为LastAddress赋值
        mConnectedDeviceName = lastDevicePreferences.getString(LastDeviceNameKey, "");
    }

    private void initView() {

        // The editor is taken from the shared MyApplication.preferences store. onResume and
        // onClick read carStyle from the same store.
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        mRadig_group = (RadioGroup) findViewById(R.id.main_bottom_rg);
        button_vehicle = (RadioButton) findViewById(R.id.main_bottom_vehicle);
        button_me = (RadioButton) findViewById(R.id.main_bottom_me);
        button_sports = (Button) findViewById(R.id.main_bottom_sports);
        button_light = (Button) findViewById(R.id.main_bottom_light);

    }

    /**
     * The optional "personal_mode" extra picks the starting tab, and a missing extra (-1) picks
     * tab 0. Because switchBarItem only loops over existing fragments, an index beyond the list
     * hides every added fragment and shows none. For example, index 3 with one fragment shows
     * nothing.
     */
    private void initEvent() {
        mRadig_group.setOnCheckedChangeListener(this);
        button_sports.setOnClickListener(this);
        button_light.setOnClickListener(this);
        initializeFragments();
        Intent intent = getIntent();
        if (null != intent) {
            int childCode = intent.getIntExtra("personal_mode", -1);
            if (childCode != -1) {
                if (childCode == 0) {
                    tabButtonList.get(0).setSelected(true);
                }
                switchBarItem(childCode);
            } else {
                switchBarItem(0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start. It repeats the coarse location request with its own request
        // code, 18, and shows the enable-Bluetooth prompt each time the adapter is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 18);
            }
        }
        // If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        isSendCarStyle = true;
        isShow = true;
        // A carStyle that was never saved defaults to "01", which keeps the lights button visible.
        carStyle = preferences.getString("carStyle", "01");
        isLogin = preferences.getBoolean("islogin", false);
        Log.i("main_carStyle==", carStyle);
        // The test for "05" uses contains while the others use equals, so any stored value
        // containing "05" also hides the button. For example, "05" and "14" hide it, and "02"
        // shows it.
        if (carStyle.contains("05") || carStyle.equals("06") || carStyle.equals("14") || carStyle.equals("18")) {
            button_light.setVisibility(View.GONE);
        } else {
            button_light.setVisibility(View.VISIBLE);
        }

        if (bleService == null) {
            Intent gattServiceIntent = new Intent(this, LFBluetootService.class);
            bindService(gattServiceIntent,serviceConnection, Context.BIND_AUTO_CREATE);
        }


    }


    /**
     * The vehicle fragment and its tab are index 0, the Me fragment and its tab index 1. The tab
     * list is sized from the fragment list to keep the two in step.
     */
    private void initializeFragments() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new VehicleFragment());
        fragmentList.add(new MeFragment());

        tabButtonList = new ArrayList<>(fragmentList.size());
        tabButtonList.add(button_vehicle);
        tabButtonList.add(button_me);
    }

    /**
     * Builds one transaction per call. The fragment at index is added on first use (or has
     * onResume called if it was already added) and shown. Every other fragment that is already
     * added gets onPause, is hidden and has its tab unchecked. For example, index 0 with one
     * fragment adds it on the first call and then shows it again on later calls.
     */
    public void switchBarItem(int index) {
        transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            RadioButton tabButton = tabButtonList.get(i);
            if (index == i) {// 要显示该fragment
                if (fragment.isAdded()) {// 如果Fragment已经添加过了
                    fragment.onResume();
                    tabButton.setSelected(true);
                } else {// 尚未添加Fragment
                    transaction.add(R.id.fragment_container, fragment);
                    tabButton.setSelected(true);
                }
                transaction.show(fragment);
            } else {// 隐藏该fragment
                if (fragment.isAdded()) {
                    fragment.onPause();
                    transaction.hide(fragment);
                    tabButton.setChecked(false);
                }
            }
        }
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // Radio ids with no case keep index at -1, and the bounds check then skips the switch, so
        // unknown ids are ignored.
        int index = -1;
        switch (i) {
            case R.id.main_bottom_vehicle:
                index = 0;
                tabButtonList.get(0).setSelected(true);
                break;
            case R.id.main_bottom_me:
                index = 1;
                break;
        }

        if (index > -1 && index < tabButtonList.size()) {
            tabButtonList.get(index).setSelected(true);
            switchBarItem(index);
        }
    }

    /**
     * Maps a device reply to a carStyle code. The string is re-encoded as UTF-8 and decoded as
     * GBK, and if that fails the original string is kept. Only replies containing the common
     * prefix are handled. An exact match sets carStyle, for example suffix 07 gives "07", and
     * suffixes 13 and 17 both give "13". A prefixed reply with no exact match leaves the current
     * carStyle as it is but still saves and applies it.
     */
    private void checkCarStyle(String code_ok) {
        try {
            code_ok = new String(code_ok.getBytes("utf-8"), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (code_ok.contains("imoogoo")) {
            if (code_ok.equals("imoogoo-hover01")) {
                carStyle = "01";
            } else if (code_ok.equals("imoogoo-hover02")) {
                carStyle = "02";
            } else if (code_ok.equals("imoogoo-hover03")) {
                carStyle = "03";
            } else if (code_ok.equals("imoogoo-hover04")) {
                carStyle = "04";
            } else if (code_ok.equals("imoogoo-hover05")) {
                carStyle = "05";
            } else if (code_ok.equals("imoogoo-hover06")) {
                carStyle = "06";
            } else if (code_ok.equals("imoogoo-hover07")) {
                carStyle = "07";
            } else if (code_ok.equals("imoogoo-hover08")) {
                carStyle = "08";
            } else if (code_ok.equals("imoogoo-hover09")) {
                carStyle = "09";
            } else if (code_ok.equals("imoogoo-hover10")) {
                carStyle = "10";
            } else if (code_ok.equals("imoogoo-hover11")) {
                carStyle = "11";
            } else if (code_ok.equals("imoogoo-hover13") || code_ok.equals("imoogoo-hover17")) {
                carStyle = "13";
            }else if (code_ok.equals("imoogoo-hover14")) {
                carStyle = "14";
            }else if (code_ok.equals("imoogoo-hover18")) {
                carStyle = "18";
            }

            Log.i("code_ok_main==", code_ok + "  carStyle==" + carStyle);
            // commit writes synchronously, so the lights button's onClick, which re-reads the
            // store, sees the new style at once.
            editor.putString("carStyle", carStyle).commit();
            // Unlike onResume, this test uses equals for "05", so only the exact code hides the
            // lights button here.
            if (carStyle.equals("05") || carStyle.equals("06") || carStyle.equals("14") || carStyle.equals("18")) {
                button_light.setVisibility(View.GONE);
                return;
            }
            button_light.setVisibility(View.VISIBLE);
        }
    }

    /*退出程序统一调用，判断是否退出*/
    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits. For example, a press at t=10000 shows the toast and
        // stores 10000, and a press at t=11500 gives a difference of 1500, which is not more than
        // 2000, so MyApplication.exit runs.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.toast_exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            MyApplication.exit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("main_onDestroy=", "onDestroy");
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_bottom_sports:
                startActivity(new Intent(MainActivity.this, GPSActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.main_bottom_light:
                // carStyle is re-read from the store rather than taken from the field, so a style
                // saved by checkCarStyle picks the matching lights screen.
                carStyle = preferences.getString("carStyle", "01");

                // "10" opens LightsActivity, "02" opens LightNewActivity, "11" opens
                // LightsIUActivity and "13" opens LightsHover13Activity. Every other value,
                // including the default "01", opens LightOldActivity.
                if (carStyle.equals("10")) {
                    startActivity(new Intent(MainActivity.this, LightsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (carStyle.equals("02")) {
                    startActivity(new Intent(MainActivity.this, LightNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (carStyle.equals("11")) {
                    startActivity(new Intent(MainActivity.this, LightsIUActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (carStyle.equals("13")) {
                    startActivity(new Intent(MainActivity.this, LightsHover13Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    startActivity(new Intent(MainActivity.this, LightOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                break;

        }
    }


    /**
     * Shows the dialog only when the GPS provider is disabled. OK opens the system location
     * settings with request code 0, and cancel just dismisses the dialog.
     */
    private void initGPS() {
        // 判断gps是否打开，没有打开，提示是否跳转到设置界面打开
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            dialog.setMessage("Please Open GPS!");
            dialog.setPositiveButton(R.string.label_common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 跳转到打开GPS的界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            dialog.setNeutralButton(R.string.label_common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }

    BluetoothDevice mDevice;

    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
        {
            // A missing bond-state extra yields -1, which falls to the default branch and logs
            // nothing.
            final int state 	= intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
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
                default:
                    break;
            }
        }else if(LFBluetootService.ACTION_BLE_CODE_OK.equals(action)){
            // The 400 ms sleep runs on a new thread so that onReceive, which runs on the main
            // thread, returns at once. The send then goes through the service's static instance.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(400);
                        LFBluetootService.getInstent().sendString("GETDEVID");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            isDisconnect = true;
            Toast.makeText(MainActivity.this,getText(R.string.bluetooth_alert_connected),Toast.LENGTH_SHORT).show();
        }else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
            Log.d(TAG,LFBluetootService.ACTION_GATT_CONNECTED);

        } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
            // Shows the disconnect toast only if a code-OK event came first, then clears the flag
            // so repeated disconnect events stay silent.
            if (isDisconnect){
                isDisconnect = false;
                Toast.makeText(MainActivity.this,getText(R.string.bluetooth_alert_disconnected),Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG,LFBluetootService.ACTION_GATT_DISCONNECTED);
        } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            Log.d(TAG,LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
            Log.d(TAG,LFBluetootService.ACTION_DATA_AVAILABLE);
            Log.d(TAG,LFBluetootService.ACTION_DATA_AVAILABLE);
            // The payload bytes are decoded with the platform default charset before checkCarStyle
            // re-encodes them.
            byte[] readBuf = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
           String code_ok = new String(readBuf);
            checkCarStyle(code_ok);
        }
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((LFBluetootService.LocalBinder) iBinder).getService();
            // If the bound service fails to initialize, the activity finishes, because nothing
            // else here can reach the device.
            if (!bleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference lets the next onResume bind again.
            bleService = null;
        }
    };


}
