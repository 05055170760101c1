/*
 * Drives a light's on/off state, colour, brightness and mode over Bluetooth by turning each user
 * choice into a text command of the form "LGHT+" + two-character mode code + two-character time +
 * six hex colour digits, sent through LFBluetootService. Colour comes from preset swatches or the
 * colour picker, brightness from an inverted seek bar, and mode from three text buttons. The
 * stored colour, brightness and mode label live in the shared preferences, and every send path
 * rereads them before building its command. Device replies arrive as ACTION_DATA_AVAILABLE
 * broadcasts, and checkLightOn parses them to update the on/off state and the mode label. An
 * isClick flag debounces taps: a tap sets it, and a delayed runnable clears it after the command
 * and confirmation sound go out.
 */
package com.ellavia.hover1.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.BytesUtils;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.Utils;
import com.ellavia.hover1.view.OldColorPickView;

import java.io.UnsupportedEncodingException;

public class LightsHover13Activity extends AppCompatActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnTouchListener {
    private static String TAG = "LightNewActivity";
    private static final boolean D = true;
    // 常量值定义
    public static final int REFRESH = 1;    //定时消息
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    /**
     * True while the mode list mLin_color_select is shown; setColorChoose and setColorUnchoose
     * keep this flag and the view's visibility in step.
     */
    private boolean isColorSelect = false;
    private LinearLayout mLin_color_select; // 选择动画
    private LinearLayout mLin_color_choose; //选择色彩
    private TextView mImage_open_close; // 开关
    private LinearLayout mLin_light; // 灯光，颜色，及模式
    private TextView mTextview_mode;
    private TextView mTextview_title; // 标题名
    private TextView mTextview_solid, mTextview_random, mTextview_stealth; // 模式的
    /**
     * Gates sendData, so no colour, brightness or mode command is sent while false. onResume loads
     * it from preferences, and checkLightOn sets it from the device's status replies.
     */
    boolean isLightOpen = false;
    private ImageView mImage_setting;
    private String modeOn;
    private ImageView mImage_liangdu_lager, mImage_liangdu_small; // 改变亮度
    private ImageView mImage_zhizhen;
    private SeekBar mSeekbar_color;
    private String result1;
    private String result;
    private ImageView select_red, select_blue, select_green, select_visible,
            select_gone, select_yellow;
    private ImageView h_green, h_blue, h_red, h_yellow;
    private int zero;


    private Handler mHandler = null;
    /**
     * Starts at 100 but UpdateLight replaces it with the stored 0–255 brightness before use, so it
     * is read on two different scales: UpdateText divides by 100, while getRGBString divides by
     * 255.
     */
    private int mBrightness = 100;
    /**
     * Channel values 0–255 written by the colour picker callback; only red, green and blue go into
     * commands, and mWhite is filled but not sent.
     */
    private int mWhite = 0x00;
    private int mRed = 0xFF;
    private int mGreen = 0x00;
    private int mBlue = 0x00;
    private String light_text_mode;

    //模式类型
    private String modeSolid = "A1"; // 常亮
    /**
     * Mode codes placed right after the "LGHT+" prefix. The power toggle in onClick sends "AE" to
     * switch the light off, and checkLightOn reads "AE" in a reply as off.
     */
    private String modeRandom = "A2";
    private String modeStealth = "A6";
    private String modeSolid17 = "A1"; // 常亮
    private String modeRandom17 = "A2";
    private String modeStealth17 = "A6";


    private TextView txtColor;


    // 模式的指令头
    private String lightTopStr = "LGHT+";
    //时间
    private String lightTime = "05";
    // 颜色字符串
    private String current_rgb = "FF0000";
    //是否开关
    private String lightOnType;
    /**
     * Runs the delayed runnables that send the status query and confirmation sound and that clear
     * isClick.
     */
    private Handler mTimerHandler;
    /**
     * Debounce flag set when a control is tapped. While it is true, further taps are ignored and
     * checkLightOn ignores device replies. It is cleared inside the delayed runnables in onClick
     * and sendData, and by sendData at once when the light is off and nothing is sent.
     */
    private boolean isClick;//防抖动

    private String color_rgb, carStyle;
    //颜色盘
    private OldColorPickView myView;

    /**
     * Taken from MyApplication. Keys used here are "color_rgb" (unscaled six-digit hex colour),
     * "liangdu_hover_13" (brightness 0–255), "light_text_mode" (mode label), "isLightOpen",
     * "carStyle" and "color_data_IU".
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor, preferencesEditor;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_old_light);
        //保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.addActivity(LightsHover13Activity.this);
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mIntentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        mIntentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        mIntentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        mIntentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, mIntentFilter);
        initView();
        initEvent();
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        //取得sharedPreferences实例
        preferences = MyApplication.preferences;
        editor = preferences.edit();

        mTextview_title = findViewById(R.id.top_action_title);
        findViewById(R.id.light_seekbar_rl).setVisibility(View.VISIBLE);

        select_gone = findViewById(R.id.select_gone);
        select_visible = findViewById(R.id.select_visible);
        select_red = findViewById(R.id.select_red);
        select_blue = findViewById(R.id.select_blue);
        select_green = findViewById(R.id.select_green);
        select_yellow = findViewById(R.id.select_yellow);
        h_green = findViewById(R.id.h_green);
        h_blue = findViewById(R.id.h_blue);
        h_red = findViewById(R.id.h_red);
        h_yellow = findViewById(R.id.h_yellow);
        mImage_zhizhen = findViewById(R.id.light_color_zhizhen);

        mSeekbar_color = findViewById(R.id.color_seekbar);

        mImage_open_close = findViewById(R.id.light_open_close);
        mLin_color_select = findViewById(R.id.light_text_select);
        mLin_light = findViewById(R.id.light_lin);

        mTextview_solid = findViewById(R.id.light_solid);
        mTextview_random = findViewById(R.id.light_random);
        mTextview_stealth = findViewById(R.id.light_stealth);

        mLin_color_choose = findViewById(R.id.light_color_choose);
        mTextview_mode = findViewById(R.id.light_text_mode);

        txtColor = (TextView) findViewById(R.id.txt_color);
        myView = (OldColorPickView) findViewById(R.id.color_picker_view);

        mTimerHandler = new Handler();


        // The saved mode label, defaulting to the solid string; initEvent shows it in
        // mTextview_mode.
        light_text_mode = preferences.getString("light_text_mode", getString(R.string.lightragment_solid));


        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case REFRESH:
                        UpdateLight();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };


        myView.setOnColorChangedListener(new OldColorPickView.OnColorChangedListener() {

            @Override
            public void onColorChange(int color) {
                // The colour is turned into uppercase hex, e.g. 0xFF00FF00 becomes "FF00FF00".
                // Indexes 0–3 of the parsed bytes then go to mWhite, mRed, mGreen and mBlue,
                // giving 255, 0, 255, 0.
                final String colorString = Integer.toHexString(color)
                        .toUpperCase();
                // The conversion runs only when the hex check passes; otherwise the picked colour
                // is dropped and the channels keep their previous values.
                boolean isHex = Utils.isHexChar(colorString);
                if (isHex) {
                    byte[] bytes = Utils.hexStringToBytes(colorString);
                    // RGB值
                    mWhite = (bytes[0] & 0xFF);
                    mRed = (bytes[1] & 0xFF);
                    mGreen = (bytes[2] & 0xFF);
                    mBlue = (bytes[3] & 0xFF);
                    //颜色确定
                    UpdateAllParameter();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }


    @SuppressLint("HandlerLeak")
    Handler mColorhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            switch (what) {
                case COLOR_CHANGE:
                    break;
            }
        }
    };

    private static final int COLOR_CHANGE = 1;
    public static boolean flagOfColorChange = true;

    Thread ReadThread = new Thread() {
        public void run() {
            while (true) {
                if (flagOfColorChange) {
                    flagOfColorChange = false;
                }
            }
        }
    };

    // Receives Bluetooth bond state and GATT events
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Bond state and connection events are only logged; only ACTION_DATA_AVAILABLE changes
        // anything, by passing the received bytes to checkLightOn.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDING:
                        // 正在配对
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // 配对结束
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // 取消配对/未配对
                        Log.e(TAG, "BluetoothDevice not bonded");
                    default:
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] data = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                // 处理收到的信息
                String result = new String(data);
                checkLightOn(result);
            }
        }
    };


    /**
     * Builds a display string of the current channels scaled by mBrightness/100. For example, mRed
     * 255 at brightness 50 gives 127, shown as 7F, and the result is written to txtColor.
     */
    private void UpdateText() {
        Log.e("LightIUActivity", "result100==");
        byte[] informationByte = new byte[]{
                (byte) ((mRed & 0xFF) * mBrightness / 100 & 0xFF),
                (byte) ((mGreen & 0xFF) * mBrightness / 100 & 0xFF),
                (byte) ((mBlue & 0xFF) * mBrightness / 100 & 0xFF)};
        final String information = Utils.bytesToHexString(informationByte)
                .toUpperCase();

        txtColor.setText("当前颜色:    0x" + information + " [红绿蓝]");
    }

    private void UpdateLight() {
        // The brightness is reread so the picked colour is sent at the level last saved by the
        // seek bar or its default of 255.
        mBrightness = preferences.getInt("liangdu_hover_13", 255);

        byte[] bytes = new byte[]{(byte) (mRed & 0xFF),
                (byte) (mGreen & 0xFF), (byte) (mBlue & 0xFF)};
        final String rgbString = Utils.bytesToHexString(bytes);
        current_rgb = rgbString.toUpperCase();
        // The colour is stored unscaled, so later brightness changes rescale from the full colour
        // and not from an already dimmed one.
        editor.putString("color_rgb", current_rgb).commit();
        //最后确定然后改变的值，这个就是设置颜色
        result1 = lightTopStr + modeSolid + lightTime
                + getRGBString(mBrightness, current_rgb);
        editor.putString("light_text_mode", getString(R.string.lightragment_solid));
        editor.commit();
        mTextview_mode.setText(getString(R.string.lightragment_solid));
        sendData(result1);
    }

    private void UpdateAllParameter() {
        Message msg = new Message();
        msg.what = REFRESH;
        mHandler.sendMessage(msg);
    }


    private void initEvent() {
        mTextview_title.setText(R.string.lightfragment_title);
        mSeekbar_color.setOnSeekBarChangeListener(this);
        h_green.setOnClickListener(this);
        h_blue.setOnClickListener(this);
        h_red.setOnClickListener(this);
        h_yellow.setOnClickListener(this);
        select_gone.setOnClickListener(this);
        mImage_open_close.setOnClickListener(this);
        mLin_color_choose.setOnClickListener(this);
        // onTouch returns true for this layout, so every touch reaching it is consumed there.
        mLin_light.setOnTouchListener(this);

        mTextview_solid.setOnClickListener(this);
        mTextview_random.setOnClickListener(this);
        mTextview_stealth.setOnClickListener(this);
        mTextview_mode.setText(light_text_mode);

        findViewById(R.id.light_back).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();


        // The seek bar is inverted: a stored brightness of 200 becomes progress 55, and full
        // brightness 255 becomes progress 0.
        int intensity = preferences.getInt("liangdu_hover_13", 255);

        mSeekbar_color.setProgress(255 - intensity);//255是满亮度
        isLightOpen = preferences.getBoolean("isLightOpen", false);
        carStyle = preferences.getString("carStyle", "17");
        if (LFBluetootService.getInstent() != null) {
            // Asks the device for its current light state; the reply is handled by checkLightOn
            // through the receiver.
            LFBluetootService.getInstent().sendString(lightTopStr + "?");
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is sent only when the finger is released, not on every progress change.
        if (seekBar.getId() == R.id.color_seekbar) {
            color_rgb = preferences.getString("color_rgb", "FF0000");//读取保存的颜色rgb值
            // 界面显示的颜色大小与实际发送的颜色大小相反，所以要转换
            int colorP = (255 - mSeekbar_color.getProgress());
            if (colorP < 2) {
                colorP = 2;
            }
            String colorProgress = getRGBString(colorP, color_rgb);
            result = lightTopStr + modeSolid + lightTime
                    + colorProgress;
            // Only while the light is on is the new brightness sent and saved; otherwise the
            // release changes nothing and the bar no longer matches the stored value.
            if (isLightOpen) {
                mTextview_mode.setText(getString(R.string.lightragment_solid));
                sendData(result);
                editor.putString("light_text_mode", getString(R.string.lightragment_solid));
                editor.putInt("liangdu_hover_13", colorP);
                editor.commit();
                Log.d(TAG, "result2=" + result);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.light_color_choose:
                if (isColorSelect) {
                    setColorUnchoose();
                } else {
                    setColorChoose();
                }
                break;
            case R.id.light_open_close:
                if (isClick == false) {
                    isClick = true;


                    color_rgb = preferences.getString("color_rgb", "FF0000");//读取保存的颜色rgb值
                    // The mode is chosen by comparing the visible label with the literal "Random"
                    // or "Stealth"; any other text, including other labels, falls back to solid.
                    light_text_mode = mTextview_mode.getText().toString();
                    if (light_text_mode.equals("Random")) {
                        modeOn = modeRandom;
                    } else if (light_text_mode.equals("Stealth")) {
                        modeOn = modeStealth;
                    } else {
                        modeOn = modeSolid;
                    }
                    // Turning off sends "AE". Turning on sends the chosen mode with the stored
                    // colour scaled by the saved brightness, as the other commands send it.
                    if (isLightOpen) { // 如果已经开着，要关掉
                        result = lightTopStr + "AE" + lightTime + color_rgb;
                    } else {
                        result = lightTopStr + modeOn + lightTime
                                + getRGBString(preferences.getInt("liangdu_hover_13", 255), color_rgb);
                    }
                    // This path calls the service directly, so it sends even while the light is
                    // off, unlike sendData.
                    LFBluetootService.getInstent().sendString(result);
                    // After 150 ms the state is queried and isClick is cleared in the same
                    // runnable, so the reply, which arrives later, is no longer ignored by
                    // checkLightOn and updates the on/off display.
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LFBluetootService.getInstent().sendString(lightTopStr + "?");
                            isClick = false;
                        }
                    }, 150);
                    // The confirmation sound follows at 300 ms, after the status query.
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BytesUtils.sendSound();
                        }
                    }, 300);
                }
                break;
            case R.id.light_solid:
                if (isClick == false) {
                    isClick = true;
                    selectSpecial(modeSolid);//常亮
                }
                break;
            case R.id.light_random:
                if (isClick == false) {
                    isClick = true;
                    selectSpecial(modeRandom);
                }
                break;
            case R.id.light_stealth:
                if (isClick == false) {
                    isClick = true;
                    selectSpecial(modeStealth);
                }
                break;
            // A preset swatch hides the colour picker, shows only this swatch's marker and sends
            // its fixed colour in solid mode.
            case R.id.h_yellow:
                if (isClick == false) {
                    isClick = true;
                    myView.setVisibility(View.GONE);
                    select_yellow.setVisibility(View.VISIBLE);
                    select_red.setVisibility(View.GONE);
                    select_blue.setVisibility(View.GONE);
                    select_green.setVisibility(View.GONE);
                    select_visible.setVisibility(View.VISIBLE);
                    select_gone.setVisibility(View.VISIBLE);
                    setLightType("FFFF00");
                }
                break;
            case R.id.h_red:
                if (isClick == false) {
                    isClick = true;
                    myView.setVisibility(View.GONE);
                    select_yellow.setVisibility(View.GONE);
                    select_red.setVisibility(View.VISIBLE);
                    select_blue.setVisibility(View.GONE);
                    select_green.setVisibility(View.GONE);
                    select_visible.setVisibility(View.VISIBLE);
                    select_gone.setVisibility(View.VISIBLE);
                    setLightType("FF0000");
                    Log.e("-------", "setLightRed");
                }
                break;
            case R.id.h_blue:
                if (isClick == false) {
                    isClick = true;
                    myView.setVisibility(View.GONE);
                    select_yellow.setVisibility(View.GONE);
                    select_red.setVisibility(View.GONE);
                    select_blue.setVisibility(View.VISIBLE);
                    select_green.setVisibility(View.GONE);
                    select_visible.setVisibility(View.VISIBLE);
                    select_gone.setVisibility(View.VISIBLE);
                    setLightType("0000FF");
                    Log.e("-------", "setLightBlue");
                }
                break;
            case R.id.h_green:
                if (isClick == false) {
                    isClick = true;
                    myView.setVisibility(View.GONE);
                    select_yellow.setVisibility(View.GONE);
                    select_red.setVisibility(View.GONE);
                    select_blue.setVisibility(View.GONE);
                    select_green.setVisibility(View.VISIBLE);
                    select_visible.setVisibility(View.VISIBLE);
                    select_gone.setVisibility(View.VISIBLE);
                    setLightType("00FF00");
                    Log.e("-------", "setLightGreen");
                }
                break;
            // Restores the colour picker and hides all swatch markers; no command is sent.
            case R.id.select_gone:
                myView.setVisibility(View.VISIBLE);
                select_yellow.setVisibility(View.GONE);
                select_red.setVisibility(View.GONE);
                select_blue.setVisibility(View.GONE);
                select_green.setVisibility(View.GONE);
                select_visible.setVisibility(View.GONE);
                select_gone.setVisibility(View.GONE);
                break;
            case R.id.light_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Parses a device reply and mirrors its light state in the UI.
     */
    private void checkLightOn(String resultString) {
        String resultString_gbk = resultString;
        byte[] bytes = new byte[0];
        try {
            // The text is re-encoded as UTF-8 bytes and read back as GBK. If either charset is
            // missing, the original string is used unchanged.
            bytes = resultString.getBytes("utf-8");
            resultString_gbk = new String(bytes, "gbk");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (resultString_gbk.contains(lightTopStr)) {
            // Replies shorter than 7 characters cannot hold a mode code and are ignored.
            if (resultString_gbk.length() < 7) {
                return;
            }
            // Assumes the prefix starts the reply, so indexes 5 and 6 are the two characters after
            // "LGHT+". For example, "LGHT+A2…" yields "A2".
            lightOnType = resultString_gbk.substring(5, 7);
            // Replies are ignored while a tap is pending, so a stale status cannot overwrite a
            // state the user just requested.
            if (isClick == false) {
                if (lightOnType.equals("AE")) {
                    isLightOpen = false;
                    mImage_open_close.setSelected(false);
                } else {
                    isLightOpen = true;
                    mImage_open_close.setSelected(true);
                    // Any code other than "AE" marks the light on; the label changes only for A1,
                    // A2 and A6, and other codes leave the previous label in place.
                    if (lightOnType.equals("A1")) {
                        mTextview_mode.setText(getString(R.string.lightragment_solid));
                    } else if (lightOnType.equals("A2")) {
                        mTextview_mode.setText(getText(R.string.lightfragment_random));
                    } else if (lightOnType.equals("A6")) {
                        mTextview_mode.setText(getText(R.string.lightfragment_stealth));
                    }
                }
                Log.w("lightOnType==", lightOnType + "  code_ok==" + resultString_gbk);
            }
        }
    }

    /**
     * Switches to the given mode at the stored brightness and colour. It updates the label and
     * saved mode, collapses the mode list, and sends the command if the light is on.
     */
    private void selectSpecial(String select) {
        String colorProgress;

        int colorP = preferences.getInt("liangdu_hover_13", 255);

        color_rgb = preferences.getString("color_rgb", "FF0000");//读取保存的颜色rgb值
        if (select.equals(modeSolid)) {
            mTextview_mode.setText(getString(R.string.lightragment_solid));
            editor.putString("light_text_mode", getString(R.string.lightragment_solid));
        } else if (select.equals(modeRandom)) {
            mTextview_mode.setText(getString(R.string.lightfragment_random));
            editor.putString("light_text_mode", getString(R.string.lightfragment_random));
        } else if (select.equals(modeStealth)) {
            mTextview_mode.setText(getString(R.string.lightfragment_stealth));
            editor.putString("light_text_mode", getString(R.string.lightfragment_stealth));
        }
        // For example, a stored brightness of 255 and "00FF00" give "00FF00"; with stealth mode
        // the command is "LGHT+A60500FF00".
        colorProgress = getRGBString(colorP, color_rgb);
        result = lightTopStr + select + lightTime + colorProgress;
        editor.putString("color_data_IU", select);
        editor.commit();
        setColorUnchoose();
        sendData(result);
    }

    /**
     * Sends a preset colour in solid mode at the stored brightness, then saves that colour
     * unscaled as the new base colour.
     */
    private void setLightType(String color_rgb) {
        String colorProgress;
        int colorP = preferences.getInt("liangdu_hover_13", 255);
        colorProgress = getRGBString(colorP, color_rgb);
        result = lightTopStr + modeSolid + lightTime + colorProgress;
        sendData(result);
        editor.putString("color_rgb", color_rgb);
        editor.putString("light_text_mode", getString(R.string.lightragment_solid));
        editor.commit();
        mTextview_mode.setText(getString(R.string.lightragment_solid));
    }

    private void setColorUnchoose() {
        mLin_color_select.setVisibility(View.GONE);
        isColorSelect = false;
    }

    private void setColorChoose() {
        isColorSelect = true;
        mLin_color_select.setVisibility(View.VISIBLE);
    }

    /**
     * Scales each two-digit channel of current_rgb by colorProgress/255 using integer division and
     * pads it to two hex digits. For example, (128, "FF8000") gives 128, 64 and 0, which is
     * "804000". current_rgb needs at least six hex digits, or substring or parseInt throws. A
     * colorProgress of 0–255 keeps each channel within two digits.
     */
    public String getRGBString(int colorProgress, String current_rgb) {
        String rValue = "", bValue = "", gValue = "";
        int value1 = Integer.parseInt(current_rgb.substring(0, 2), 16);
        int value2 = Integer.parseInt(current_rgb.substring(2, 4), 16);
        int value3 = Integer.parseInt(current_rgb.substring(4, 6), 16);
        rValue = Integer.toHexString(value1 * colorProgress / 255);
        if (rValue.length() < 2) {
            rValue = "0" + rValue;
        }
        gValue = Integer.toHexString(value2 * colorProgress / 255);
        if (gValue.length() < 2) {
            gValue = "0" + gValue;
        }
        bValue = Integer.toHexString(value3 * colorProgress / 255);
        if (bValue.length() < 2) {
            bValue = "0" + bValue;
        }
        return rValue + gValue + bValue;
    }

    /**
     * Sends a command only while the light is on. The sound and the isClick reset follow 200 ms
     * later in one runnable, so the next tap is accepted only after that; while the light is off
     * isClick is reset at once.
     */
    private void sendData(String string) {
        if (isLightOpen) {
            LFBluetootService.getInstent().sendString(string);
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //带声音
                    BytesUtils.sendSound();

                    isClick = false;
                }
            }, 200);
        } else {
            isClick = false;
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Returning true marks the touch as handled, so the view's own touch handling does not run.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
