/*
 * Lets the user set a light's colour, brightness, on/off state and mode, and sends each change as
 * a hex frame through LFBluetootService. Every frame is built the same way: "AA", a six-digit mode
 * field, a six-digit RGB value, a two-digit brightness, a two-digit checksum that counts the zero
 * bits of those three fields, then "BB". Picker changes reach UpdateLight through a Handler
 * message, preset buttons go through setLightStyle, mode buttons through selectLightType, and the
 * seek bar through a delayed runnable. The paths share state through SharedPreferences keys
 * (color_rgb, color_liangdu, color_data, isLightOpen, light_text_mode), so each one reads what the
 * others last saved.
 */
package com.ellavia.hover1.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;
import com.ellavia.hover1.utils.Utils;
import com.ellavia.hover1.view.OldColorPickView;

import java.util.HashSet;
import java.util.Set;

/**
 * 灯光设置
 */
public class LightOldActivity extends AppCompatActivity implements View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private static String TAG = "LightNewActivity";
    private static final boolean D = true;
    private Context context;
    private ImageView select_gone, mImage_zhizhen, select_visible,
            select_red, select_blue, select_green, select_yellow,
            mImage_liangdu_small, mImage_liangdu_lager,
            mImage_setting, h_green, h_blue, h_red, h_yellow;
    private SeekBar mSeekbar_color;
    private ValueAnimator indicatorAnimator;

    private TextView mImage_open_close;
    private TextView mTextview_title;
    private TextView mTextview_random,
            mTextview_solid, mTextview_stealth,
            mTextview_mode;
    private LinearLayout mLin_color_select,
            mLin_color_choose, mLin_light;
    private boolean isColorSelect = false;
    boolean isLightOpen = true;
    private int b, g, r;
    private int red;
    private int green;
    private int blue;
    private String color_r;
    private String color_g;
    private String color_b;
    private String color_rgb;
    private String color_liangdu;
    private String zero_liangdu;
    private String result;
    private String result1;
    private int zero;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private int liangduCount = 0;
    /**
     * Filled in initView from the "device_saved" preference; the one-element set {"a"} is only the
     * default returned when that key is absent.
     */
    private Set<String> siteno;
    /**
     * Channel values last decoded from the colour picker; they start as pure red so that
     * UpdateLight has a non-black colour before the picker is touched.
     */
    int mWhite = 0x00;
    int mRed = 0xFF;
    int mGreen = 0x00;
    int mBlue = 0x00;
    private Handler mHandler = null;
    private Handler mTimerHandler;
    /**
     * Percentage applied to each channel in UpdateLight and UpdateText; at 100 the bytes equal the
     * raw channels, at 50 a channel of 0xFF becomes 255*50/100 = 127.
     */
    int mBrightness = 100;
    private OldColorPickView myView;
    private TextView txtColor;

    private SharedPreferences.Editor preferencesEditor;
    private String light_text_mode;

    private double atan;
    private Bitmap bitmap;
    private float eventX;
    private float eventY;
    private float ex;
    private float ey;
    private int mImage_bgheight;
    private int mImage_bgwidth;
    private int pixel;
    private int rgb1;
    private int rgb2;
    private int rgb3;
    private int rgb4;
    private float v1;
    private float x_x;
    private float x_y;
    private float yuan_x;
    private float yuan_y;
    private float yx;
    private float yy;

    /**
     * Runs UpdateLight on the main thread when a COLOR_CHANGE message arrives; COLOR_CHANGE and
     * REFRESH share the value 1.
     */
    Handler mColorhandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case COLOR_CHANGE:
                    UpdateLight();
                    break;
            }

        }
    };

    public static final int REFRESH = 1;
    private static final int COLOR_CHANGE = 1;

    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    public static boolean flagOfColorChange = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_old_light);

        MyApplication.addActivity(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Background thread that loops until the activity is destroyed, setting
        // flagOfColorChange back to false whenever it finds it true; it sleeps between rounds
        // rather than spin a core.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!isDestroyed()) {

                    if (flagOfColorChange) {
                        flagOfColorChange = false;

                    }
                    try { Thread.sleep(100); } catch (InterruptedException e) { }
                }
            }
        }).start();

        // These actions match the events that mReceiver handles; the receiver is unregistered in
        // onDestroy.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, intentFilter);
        // initView must run first, because initEvent attaches listeners to the views it looks up
        // and shows the light_text_mode value it reads.
        initView();

        initEvent();
    }

    @SuppressLint("HandlerLeak")
    private void initView() {

        preferences = MyApplication.preferences;
        // preferencesEditor and editor (set just below) are both editors of the same
        // MyApplication.preferences, so writes through either land in one store.
        preferencesEditor = preferences.edit();
        mTextview_title = (TextView) findViewById(R.id.top_action_title);
        select_gone = (ImageView) findViewById(R.id.select_gone);
        select_visible = (ImageView) findViewById(R.id.select_visible);
        select_red = (ImageView) findViewById(R.id.select_red);
        select_blue = (ImageView) findViewById(R.id.select_blue);
        select_green = (ImageView) findViewById(R.id.select_green);
        select_yellow = (ImageView) findViewById(R.id.select_yellow);
        h_green = (ImageView) findViewById(R.id.h_green);
        h_blue = (ImageView) findViewById(R.id.h_blue);
        h_red = (ImageView) findViewById(R.id.h_red);
        h_yellow = (ImageView) findViewById(R.id.h_yellow);

        mImage_zhizhen = (ImageView) findViewById(R.id.light_color_zhizhen);
        mSeekbar_color = (SeekBar) findViewById(R.id.color_seekbar);
        mImage_open_close = (TextView) findViewById(R.id.light_open_close);
        mLin_color_select = (LinearLayout) findViewById(R.id.light_text_select);
        mLin_light = (LinearLayout) findViewById(R.id.light_lin);
        mTextview_solid = (TextView) findViewById(R.id.light_solid);
        mTextview_random = (TextView) findViewById(R.id.light_random);
        mTextview_stealth = (TextView) findViewById(R.id.light_stealth);
        mLin_color_choose = (LinearLayout) findViewById(R.id.light_color_choose);
        mTextview_mode = (TextView) findViewById(R.id.light_text_mode);
        txtColor = (TextView) findViewById(R.id.txt_color);



        myView = (OldColorPickView) findViewById(R.id.color_picker_view);

        mTimerHandler = new Handler();
        preferences = MyApplication.preferences;
        editor = preferences.edit();
        siteno = new HashSet<String>();
        siteno.add("a");
        siteno = preferences.getStringSet("device_saved", siteno);
        // The saved mode label falls back to the localized "solid" string when nothing has been
        // stored yet.
        light_text_mode = preferences.getString("light_text_mode",getString(R.string.lightragment_solid));
        // Routes REFRESH messages posted by UpdateAllParameter into UpdateLight.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH:
                        UpdateLight();
                        break;

                }
                super.handleMessage(msg);
            }
        };
        myView.setOnColorChangedListener(new OldColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChange(int color) {
                byte[] color_byte;
                // Integer.toHexString drops leading zeros, so the colour only gives eight digits
                // (four bytes, read as white, red, green, blue below) when its top byte is
                // non-zero.
                String str = Integer.toHexString(color).toUpperCase();

                if (Utils.isHexChar(str)) {
                    color_byte = Utils.hexStringToBytes(str);
                    // Masking with 0xff turns each signed byte into 0..255, e.g. byte -1 becomes
                    // 255.
                    mWhite = (color_byte[0] & 0xff);
                    mRed = (color_byte[1] & 0xff);
                    mGreen = (color_byte[2] & 0xff);
                    mBlue = (color_byte[3] & 0xff);

                    // Sending is deferred through mHandler rather than done here, so the frame is
                    // built and sent from the Handler's message loop.
                    UpdateAllParameter();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    private void UpdateText() {
        String str;
        byte[] value = new byte[3];
        value[0] = (byte) ((mRed & 0xFF) * mBrightness / 100);
        value[1] = (byte) ((mGreen & 0xFF) * mBrightness / 100);
        value[2] = (byte) ((mBlue & 0xFF) * mBrightness / 100);

        str = "当前颜色:    " + "0x" + Utils.bytesToHexString(value).toUpperCase() +
                " [红绿蓝]";

        txtColor.setText(str);

    }

    /**
     * Builds and sends a full colour frame from the picker channels, saving the colour so the
     * other paths reuse it.
     */
    private void UpdateLight() {
        byte[] value = new byte[3];
        value[0] = (byte) ((mRed & 0xFF) * mBrightness / 100);
        value[1] = (byte) ((mGreen & 0xFF) * mBrightness / 100);
        value[2] = (byte) ((mBlue & 0xFF) * mBrightness / 100);
        // Brightness is stored as 0..255 and written as two hex digits; toHexString(15) gives "f",
        // padded to "0f".
        color_liangdu = Integer.toHexString(preferences.getInt("color_liangdu", 255));
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        int c2_3 = getZeroOfTime(color_liangdu);
        current_rgb = Utils.bytesToHexString(value).toUpperCase();
        String color_data = "33FFFF";
        // An all-black result (for example every channel at 0) is replaced by the last saved
        // colour, or "FF0000" when none exists, so a frame never carries 000000 from this path.
        if(current_rgb.equals("000000")){
            current_rgb = preferences.getString("color_rgb","FF0000");
        }
        // Saving color_data and color_rgb here lets setLightStyle, selectLightType, the seek bar
        // and the on/off switch rebuild the same colour later.
        editor.putString("color_data", color_data).commit();
        preferencesEditor.putString("color_rgb", current_rgb).commit();
        int c2_4 = getZeroOfTime(current_rgb);
        Log.d(TAG, "current_rgb==" + current_rgb);
        // The fixed 4 is the zero-bit count of "33FFFF" (0x33 has four zero bits, FFFF none). For
        // red FF0000 at brightness "ff": 8 + 0 + 4 = 12, written "0c", giving
        // "AA33FFFFFF0000ff0cBB".
        zero = c2_3 + c2_4 + 4;
        String zero2 = Integer.toHexString(zero);
        if (zero2.length() < 2) {
            zero2 = "0" + zero2;
        }
        result1 = "AA" + color_data + current_rgb + color_liangdu + zero2 + "BB";
        Log.d("result--color_liangdu", "result1==" + result1);
        // The colour is still saved while the light is off; only the send is skipped.
        if (isLightOpen) {
            LFBluetootService.getInstent().sendHexString(result1);
        }

    }

    /**
     * Posts a REFRESH message so that UpdateLight runs from mHandler's queue rather than inside
     * the picker callback.
     */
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
        // The seek bar is inverted against stored brightness: brightness 255 shows as progress 0,
        // brightness 0 as progress 255.
        int pro = 255 - preferences.getInt("color_liangdu", 255);
        mSeekbar_color.setProgress(pro);
        // Restores the switch state written by the light_open_close branch of onClick.
        isLightOpen = preferences.getBoolean("isLightOpen", true);
        if (isLightOpen) {
            mImage_open_close.setSelected(true);
        } else {
            mImage_open_close.setSelected(false);
        }

    }

    private String current_rgb;

    // Number of zero bits in the hex string, used as the frame checksum
    public static int getZeroOfTime(String time) {
        int count = 0;
        // Parsed as hex, so the input must be a valid hex string of at most seven digits to fit an
        // int; every caller passes two or six digits.
        int zero = Integer.parseInt(time, 16);
        while (zero != 0) {
            count++;
            // Clears the lowest set bit each pass, so the loop runs once per one bit: for 0x9b
            // (10011011) it runs five times.
            zero &= zero - 1;
        }
        // Zero bits are the total bits (four per hex digit) minus the one bits: "FF0000" gives 24
        // - 16 = 8, "ff" gives 8 - 8 = 0, "9b" gives 8 - 5 = 3.
        return time.length() * 4 - count;

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only releasing the thumb sends a frame; onProgressChanged does nothing, so dragging
        // alone never reaches the device.
        if (seekBar.getId() == R.id.color_seekbar) {
            // The frame is built 200 ms after release, on mTimerHandler, reading the seek bar's
            // progress at that moment.
            mTimerHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Uses the last saved colour, defaulting to "FF0000", and the last saved mode
                    // field, defaulting to "33FFFF", so brightness changes keep whichever colour
                    // and mode the other paths chose.
                    color_rgb = preferences.getString("color_rgb", "FF0000");
                    String color_data = preferences.getString("color_data", "33FFFF");

                    // Buckets the inverted progress into a level from 5 down to 0: 0..50 gives 5,
                    // 51..101 gives 4, 102..152 gives 3, 153..203 gives 2, 204..254 gives 1, and
                    // 255 gives 0.
                    if (mSeekbar_color.getProgress() <= 50) {

                        liangduCount = 5;
                    } else if (mSeekbar_color.getProgress() <= 50 + 51) {

                        liangduCount = 4;
                    } else if (mSeekbar_color.getProgress() <= 152) {

                        liangduCount = 3;
                    } else if (mSeekbar_color.getProgress() <= 203) {

                        liangduCount = 2;
                    } else if (mSeekbar_color.getProgress() <= 254) {

                        liangduCount = 1;
                    } else if (mSeekbar_color.getProgress() >= 255) {

                        liangduCount = 0;
                    }
                    // Undoes the inversion: progress 100 gives brightness 155, written "9b".
                    color_liangdu = Integer.toHexString(255 - mSeekbar_color.getProgress());
                    Log.d(TAG, "progress" + mSeekbar_color.getProgress());
                    Log.d(TAG, "color_liangdu" + color_liangdu);
                    if (color_liangdu.length() < 2) {
                        color_liangdu = "0" + color_liangdu;
                    }
                    // For FF0000 at "9b" in the "33FFFF" mode the checksum is 8 + 3 + 4 = 15,
                    // written "0f", giving "AA33FFFFFF00009b0fBB".
                    int c2_2 = getZeroOfTime(color_rgb);
                    int c2_3 = getZeroOfTime(color_liangdu);
                    zero = c2_2 + c2_3 + getZeroOfTime(color_data);
                    String zero2 = Integer.toHexString(zero);
                    if (zero2.length() < 2) {
                        zero2 = "0" + zero2;
                    }
                    result = "AA" + color_data + color_rgb + color_liangdu + zero2 + "BB";
                    // Brightness is saved even when the light is off, so the next switch-on in
                    // onClick sends the new level.
                    editor.putInt("color_liangdu", 255 - mSeekbar_color.getProgress());
                    editor.putString("color_data", color_data);
                    editor.putInt("liangdu_count", liangduCount);
                    editor.commit();
                    // Frame text mixes case: the colour may be uppercase while the brightness and
                    // checksum from toHexString are lowercase.
                    if (isLightOpen) {
                        Log.d(TAG, "result2=" + result);
                        LFBluetootService.getInstent().sendHexString(result);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Shows the free colour picker and hides every preset marker, including select_gone
            // itself.
            case R.id.select_gone: {
                myView.setVisibility(View.VISIBLE);
                select_yellow.setVisibility(View.GONE);
                select_red.setVisibility(View.GONE);
                select_blue.setVisibility(View.GONE);
                select_green.setVisibility(View.GONE);
                select_visible.setVisibility(View.GONE);
                select_gone.setVisibility(View.GONE);
            }

            break;
            // Each preset button hides the picker, shows only its own marker plus select_visible
            // and select_gone, then sends the preset colour.
            case R.id.h_green: {

                myView.setVisibility(View.GONE);
                select_yellow.setVisibility(View.GONE);
                select_red.setVisibility(View.GONE);
                select_blue.setVisibility(View.GONE);
                select_green.setVisibility(View.VISIBLE);
                select_visible.setVisibility(View.VISIBLE);
                select_gone.setVisibility(View.VISIBLE);
                setLightStyle("green", "00FF00");
                Log.e("-------", "setLightGreen");
            }

            break;
            case R.id.h_blue: {

                myView.setVisibility(View.GONE);
                select_yellow.setVisibility(View.GONE);
                select_red.setVisibility(View.GONE);
                select_blue.setVisibility(View.VISIBLE);
                select_green.setVisibility(View.GONE);
                select_visible.setVisibility(View.VISIBLE);
                select_gone.setVisibility(View.VISIBLE);
                setLightStyle("blue", "0000FF");
                Log.e("-------", "setLightBlue");
            }

            break;
            case R.id.h_red: {

                myView.setVisibility(View.GONE);
                select_yellow.setVisibility(View.GONE);
                select_red.setVisibility(View.VISIBLE);
                select_blue.setVisibility(View.GONE);
                select_green.setVisibility(View.GONE);
                select_visible.setVisibility(View.VISIBLE);
                select_gone.setVisibility(View.VISIBLE);
                setLightStyle("red", "FF0000");
            }

            break;
            case R.id.h_yellow: {

                myView.setVisibility(View.GONE);
                select_yellow.setVisibility(View.VISIBLE);
                select_red.setVisibility(View.GONE);
                select_blue.setVisibility(View.GONE);
                select_green.setVisibility(View.GONE);
                select_visible.setVisibility(View.VISIBLE);
                select_gone.setVisibility(View.VISIBLE);
                setLightStyle("yellow", "FFFF00");
            }

            break;
            case R.id.light_back:
                finish();
                break;
            // Toggles the mode panel; the isColorSelect flag decides whether this tap opens or
            // closes it.
            case R.id.light_color_choose:
                if (isColorSelect) {// 选择颜色模式之后点击picker变为取消选择模式
                    setColorUnchoose();
                } else {
                    setColorChoose();// 选择颜色模式
                }

                break;
            case R.id.light_open_close:
                // When switching off, a fixed frame is sent unconditionally, since isLightOpen is
                // still true at this point.
                if (isLightOpen) {// 关闭所有灯光
                    mImage_open_close.setSelected(false);
                    result = "AA33FFFF0000000024BB";
                    LFBluetootService.getInstent().sendHexString(result);

                    isLightOpen = false;
                } else {// 打开灯光

                    isLightOpen = true;
                    mImage_open_close.setSelected(true);

                    // When switching on, the frame is rebuilt from saved colour, brightness and mode,
                    // so the light returns to its last colour and mode rather than to the picker's
                    // current channels.
                    color_rgb = preferences.getString("color_rgb", "FF0000");
                    color_liangdu = Integer.toHexString(preferences.getInt("color_liangdu", 255));

                    if (color_liangdu.length() < 2) {
                        color_liangdu = "0" + color_liangdu;
                    }
                    int c2_3 = getZeroOfTime(color_liangdu);
                    int c2_4 = getZeroOfTime(color_rgb);
                    String color_data = preferences.getString("color_data", "33FFFF");
                    int c2_5 = getZeroOfTime(color_data);
                    // Here the mode field's zero count is computed rather than written as 4; for
                    // "33FFFF" both give 4, so the checksum matches the other paths.
                    zero_liangdu = Integer.toHexString(c2_3 + c2_4 + c2_5);
                    if (zero_liangdu.length() < 2) {
                        zero_liangdu = "0" + zero_liangdu;
                    }
                    result = "AA" + color_data + color_rgb + color_liangdu + zero_liangdu + "BB";
                    LFBluetootService.getInstent().sendHexString(result);
                }

                // The new state is saved in both branches and read back by onResume.
                editor.putBoolean("isLightOpen", isLightOpen).commit();
                Log.d(TAG, "result--color_liangdu----=====" + result);
                break;
            // Each mode button passes a display name and a six-digit mode field; selectLightType
            // puts that field in place of "33FFFF" in the frame.
            case R.id.light_solid:
                selectLightType("Solid", "330005");
                break;
            case R.id.light_random:
                selectLightType("Random", "33A205");
                break;
            case R.id.light_stealth:
                selectLightType("Strobe", "33A305");
                break;
        }
    }

    /**
     * 选择灯模式
     */
    private void selectLightType(String tv_mode, String color_data) {
        // Only these three names change the label and the saved light_text_mode; any other name
        // skips that step but still sends the frame.
        if (tv_mode.equals("Solid")) {
            mTextview_mode.setText("Solid");
            // The saved value is a localized string, which initView reads back and initEvent shows
            // in mTextview_mode.
            editor.putString("light_text_mode",getString(R.string.lightragment_solid));
        } else if (tv_mode.equals("Random")) {
            mTextview_mode.setText("Random");
            editor.putString("light_text_mode",getString(R.string.lightfragment_random));
        } else if (tv_mode.equals("Strobe")) {
            mTextview_mode.setText("Strobe");
            editor.putString("light_text_mode",getString(R.string.lightfragment_stealth));
        }
        color_rgb = preferences.getString("color_rgb", "FF0000");
        color_liangdu = Integer.toHexString(preferences.getInt("color_liangdu", 255));
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        int c2_3 = getZeroOfTime(color_liangdu);
        // The checksum counts the actual mode field's zero bits instead of the fixed 4 used for
        // "33FFFF"; "330005" gives 4 + 8 + 6 = 18 zero bits.
        int c2_5 = getZeroOfTime(color_data);
        int c2_4 = getZeroOfTime(color_rgb);
        zero = c2_4 + c2_5 + c2_3;
        zero_liangdu = Integer.toHexString(zero);
        if (zero_liangdu.length() < 2) {
            zero_liangdu = "0" + zero_liangdu;
        }
        result = "AA" + color_data + color_rgb + color_liangdu + zero_liangdu + "BB";
        // The send depends on the light being on, but the mode is saved below in either case.
        if (isLightOpen) {
            LFBluetootService.getInstent().sendHexString(result);
        }
        //存储灯模式
        editor.putString("color_data", color_data);
        // Also commits the light_text_mode value put in the branches above, since those used the
        // same editor without committing.
        editor.commit();
        // Closes the mode panel after every choice.
        setColorUnchoose();
    }

    /**
     * Sends a preset colour in the default "33FFFF" mode and saves it as both color_data and
     * color_rgb, replacing any chosen mode.
     */
    private void setLightStyle(String style, String color_rgb_f) {

        String color_data_f = "33FFFF";
        editor.putString("color_data", color_data_f).commit();
        preferencesEditor.putString("color_rgb", color_rgb_f).commit();
        color_liangdu = Integer.toHexString(preferences.getInt("color_liangdu", 255));
        if (color_liangdu.length() < 2) {
            color_liangdu = "0" + color_liangdu;
        }
        int c2_3 = getZeroOfTime(color_liangdu);
        // zero is set only for the four known style names; any other name leaves the field's
        // previous value in place.
        int c2_4 = 0;
        if (style.equals("red")) {
            // Each style's zero count comes from its own literal, not from color_rgb_f, so the two
            // must agree; all four presets have 8 zero bits, e.g. "FFFF00" has 24 - 16 = 8.
            c2_4 = getZeroOfTime("FF0000");
            zero = c2_3 + c2_4 + 4;
        } else if (style.equals("green")) {
            c2_4 = getZeroOfTime("00FF00");
            zero = c2_3 + c2_4 + 4;
        } else if (style.equals("blue")) {
            c2_4 = getZeroOfTime("0000FF");
            zero = c2_3 + c2_4 + 4;
        } else if (style.equals("yellow")) {
            c2_4 = getZeroOfTime("FFFF00");
            zero = c2_3 + c2_4 + 4;
        }
        String zero2 = Integer.toHexString(zero);
        if (zero2.length() < 2) {
            zero2 = "0" + zero2;
        }
        // Red at brightness 255 gives 0 + 8 + 4 = 12, so the frame is "AA33FFFFFF0000ff0cBB".
        result = "AA" + color_data_f + color_rgb_f + color_liangdu + zero2 + "BB";
        if (isLightOpen) {
            LFBluetootService.getInstent().sendHexString(result);
        }
    }

    /**
     * Hides the mode panel and clears isColorSelect, so the next tap on light_color_choose opens
     * it again.
     */
    private void setColorUnchoose() {
        mLin_color_select.setVisibility(View.GONE);
        isColorSelect = false;
    }

    private void setColorChoose() {
        isColorSelect = true;
        mLin_color_select.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning true consumes every touch on mLin_light, so the view's own touch handling
        // never runs.
        return true;

    }

    /**
     * Logs bond state changes and GATT events from the bluetooth service.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Bond changes and GATT events are only logged; none of them changes this screen's
            // state.
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A missing extra reads as -1, which matches none of the cases, so nothing is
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
            }


            if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);

            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);

            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.i("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.i("LFBluetooth_rawValue=", String.valueOf(rawValue));
                // Accepts only six-byte replies that start with 0xAA and end with 0xBB; any other
                // length or framing is skipped.
                if (rawValue.length == 0x06) {
                    if ((rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB) {
                        // Byte 1 is taken as the command and bytes 2 and 3 as its high and low
                        // values, each masked to 0..255.
                        int command = rawValue[1] & 0xFF;
                        int valueH = rawValue[2] & 0xFF;
                        int valueL = rawValue[3] & 0xFF;

                        byte[] valueHL = new byte[2];
                        valueHL[0] = rawValue[2];
                        valueHL[1] = rawValue[3];

                        byte valueH1 = valueHL[0];
                        byte valueL1 = valueHL[1];

                        Log.d(TAG, "command=" + command
                                + "valueH=" + (valueH)
                                + "valueL=" + (valueL));
                        String valueHStr = "";
                        String valueLStr = "";
                        // Both values are padded to two lowercase hex digits, e.g. 10 becomes
                        // "0a".
                        valueHStr = Integer.toHexString(valueH);
                        if (valueHStr.length() < 2) {
                            valueHStr = "0" + valueHStr;
                        }
                        valueLStr = Integer.toHexString(valueL);
                        if (valueLStr.length() < 2) {
                            valueLStr = "0" + valueLStr;
                        }
                        // The switch has only a default branch, so no command value leads to
                        // further action here.
                        switch (command) {

                            default:
                                break;
                        }
                    }

                }


            }
        }


    };
}
