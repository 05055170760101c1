/*
 * Shows a settings screen for a Bluetooth device, picks which rows appear from the stored
 * carStyle, and either opens other screens or sends commands through the LFBluetootService
 * singleton. A BroadcastReceiver is registered in onCreate and removed in onDestroy. It tracks
 * connection state in isConnect and parses six-byte frames that start with 0xAA and end with 0xBB,
 * updating the karting state, a stored riding-mode preference and the shutdown-time index min. The
 * shutdown-time dialog shares that index: it preselects it, lets the user change it and sends the
 * matching entry of orders on OK. While the dialog is open, selectDownTime stops device reports
 * from overwriting min.
 */
package com.ellavia.hover1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.BytesUtils;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.user.AccountActivity;
import com.ellavia.hover1.user.LoginActivity;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

import java.util.Timer;

/**
 * Every clickable row and image is routed to the single onClick below, which switches on the view
 * id, so a new row needs both a setOnClickListener call in initEvent and a case in onClick.
 */
public class SettingActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Compile-time switch for the diagnostic logging in the receiver; every Log call guarded by it
     * is dropped when it is false.
     */
    private final static boolean D = true;
    private static String TAG = "SettingActivity";
    /**
     * Message code that the receiver sends to mHandler when a karting report maps to the beginner
     * mode.
     */
    private static final int FUNC_SET_NAME = 1;
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    private LinearLayout mLin_rename, mLin_xiumian, mLin_xitong_info, mLin_about, mLin_faq, mCustomer_service, mLin_check_info, mTerm;
    private ImageView mImage_back;
    private TextView mText_title;
    private AlertDialog.Builder builder;

    /**
     * Five labels that line up index for index with orders; an index into one is valid for the
     * other.
     */
    private String[] types;
    /**
     * Hex command strings for the shutdown-time dialog, indexed by min (0 to 4); OK sends
     * orders[min].
     */
    private String[] orders;
    /**
     * Seven hex command strings, one for each wheel-diameter button in the order 16, 18, 20, 22,
     * 24, 26, 28, matching the positions passed to wheelDiameterSelect.
     */
    private String[] wheelDiameter;
    /**
     * Holds the password dialog so that showRePwdDialog can dismiss an earlier one before it
     * builds a new one.
     */
    private AlertDialog mCurrentDlg;
    /**
     * Shutdown-time index shared by the receiver, which writes it from 0xFA reports, and
     * showTimerDialog, which reads it to preselect a row and writes it when a row is tapped; kept
     * within 0 to 4 so orders[min] stays in bounds.
     */
    private int min = 0;
    private String value_psw;
    /**
     * False until the receiver sees a GATT connect or a data broadcast, so right after the screen
     * opens, rename and karting treat the device as disconnected even if a link already exists.
     */
    private boolean isConnect;
    private AlertDialog dialog_xiumian;
    private int selectMin = 0;
    /**
     * True while the shutdown-time dialog is open; the receiver then ignores 0xFA reports so that
     * the user's pick in min is kept.
     */
    private boolean selectDownTime = false;
    private String carStyle;
    private ImageView kartingModeIv, constantSpeedIv;
    /**
     * Last karting state reported by the device, first loaded from the stored "karting_mode"
     * value; clicks do not change it, only 0xF6 reports do.
     */
    private boolean kartingOn = false;
    /**
     * Click guard for the karting image: set on a click and cleared by a Runnable one second
     * later, so taps in between are ignored.
     */
    private boolean isClickKarting = false;
    /**
     * Shared preferences instance taken from MyApplication; preferencesEditor is built once from
     * it in initView and reused by the receiver.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private String kadingSend;
    /**
     * Read in initView and again in every onResume, so returning from the login screen picks up a
     * new login state before the account row is tapped.
     */
    private boolean isLogin;
    /**
     * Main-thread handler used only for delayed Runnables: the karting click guard reset and the
     * shutdown-time sound.
     */
    private Handler mTimerHandler;
    private Dialog setting_dialog;
    private Timer timer;
    private int indexWhich;
    /**
     * True from onStart until onPause.
     */
    private boolean isCurrent;

    /**
     * Only message 4 has an effect here: it toggles the soft keyboard, and showRePwdDialog sends
     * it when the dialog opens and again after a button press, so the show and hide calls pair up.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // FUNC_SET_NAME ends without any action, and other codes fall through the switch
            // unhandled.
            switch (msg.what) {
                case FUNC_SET_NAME:
                    break;
                case 4:
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    };

    /**
     * initView has to run before initEvent, because initEvent attaches listeners to fields that
     * initView fills. The receiver is registered last, so broadcasts arrive only once the views
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(SettingActivity.this, R.color.black);
        setContentView(R.layout.activity_setting_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Adds this screen to the application's activity list.
        MyApplication.addActivity(this);
        initView();
        initEvent();
        // Covers bond changes from the platform and the service's connect, disconnect, discovery
        // and data actions; mReceiver handles each one and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Besides the buttons held in fields, several rows are found by id here directly, including
     * the seven wheel-diameter buttons and the store and product links.
     */
    private void initEvent() {
        mLin_rename.setOnClickListener(this);
        mLin_xiumian.setOnClickListener(this);
        mLin_xitong_info.setOnClickListener(this);
        mLin_check_info.setOnClickListener(this);
        mLin_faq.setOnClickListener(this);
        mLin_about.setOnClickListener(this);
        mImage_back.setOnClickListener(this);
        mCustomer_service.setOnClickListener(this);
        findViewById(R.id.setting_product).setOnClickListener(this);
        kartingModeIv.setOnClickListener(this);
        constantSpeedIv.setOnClickListener(this);
        mTerm.setOnClickListener(this);
        mText_title.setText(R.string.setting_title);
        findViewById(R.id.setting_headLights).setOnClickListener(this);
        findViewById(R.id.setting_account).setOnClickListener(this);
        findViewById(R.id.setting_cyclocomputer).setOnClickListener(this);

        findViewById(R.id.wheel_diameter_16).setOnClickListener(this);
        findViewById(R.id.wheel_diameter_18).setOnClickListener(this);
        findViewById(R.id.wheel_diameter_20).setOnClickListener(this);
        findViewById(R.id.wheel_diameter_22).setOnClickListener(this);
        findViewById(R.id.wheel_diameter_24).setOnClickListener(this);
        findViewById(R.id.wheel_diameter_26).setOnClickListener(this);
        findViewById(R.id.wheel_diameter_28).setOnClickListener(this);
        findViewById(R.id.setting_store).setOnClickListener(this);
    }

    /**
     * Fills the command tables, looks up the views, then loads carStyle, isLogin and kartingOn
     * from preferences and shows or hides rows by carStyle. Unknown styles, including the default
     * "01", take the final else branch.
     */
    private void initView() {
        // Each label lines up with the same index in orders.
        types = new String[]{"10\t\t\t\tMinutes", "30\t\t\t\tMinutes", "60\t\t\t\tMinutes",
                "90\t\t\t\tMinutes", "120\t\t\t\tMinutes"};
        orders = new String[]{"AABF0A07BB", "AABF1E05BB", "AABF3C05BB",
                "AABF5A05BB", "AABF7805BB"};

        wheelDiameter = new String[]{"AABF0A07BB", "AABF1E05BB", "AABF3C05BB",
                "AABF5A05BB", "AABF7805BB", "AABF1E05BB", "AABF1E05BB"};
        // Created on the main thread, so the Runnables posted to it run on the UI thread and may
        // touch views.
        mTimerHandler = new Handler();
        mLin_rename = (LinearLayout) findViewById(R.id.setting_lin_rename);
        mLin_xiumian = (LinearLayout) findViewById(R.id.setting_lin_shutdown_time);
        mLin_xitong_info = (LinearLayout) findViewById(R.id.setting_lin_system_info);
        mLin_check_info = (LinearLayout) findViewById(R.id.setting_lin_check);
        mImage_back = (ImageView) findViewById(R.id.top_action_back);
        mText_title = (TextView) findViewById(R.id.top_action_title);
        mLin_about = (LinearLayout) findViewById(R.id.setting_lin_about);
        mLin_faq = (LinearLayout) findViewById(R.id.setting_lin_faq);
        mTerm = (LinearLayout) findViewById(R.id.setting_term_conditions);
        mCustomer_service = (LinearLayout) findViewById(R.id.setting_customer_service);
        kartingModeIv = (ImageView) findViewById(R.id.setting_set_karting_mode);
        constantSpeedIv = (ImageView) findViewById(R.id.setting_constant_speed_iv);

        preferences = MyApplication.preferences;
        preferencesEditor = preferences.edit();
        // The style code chooses the row layout below, the light screen and check screen in
        // onClick, and whether OK in the shutdown dialog plays a sound.
        carStyle = preferences.getString("carStyle", "01");
        isLogin = preferences.getBoolean("islogin", false);
        // The karting icon is not set from this value here; it changes only on a click or when a
        // 0xF6 report arrives.
        kartingOn = preferences.getBoolean("karting_mode", false);
        // This style shows the cyclocomputer, wheel-diameter and constant-speed rows and hides the
        // karting and shutdown-time rows.
        if (carStyle.equals("0002068694100")) {
            findViewById(R.id.setting_set_karting_mode_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_cyclocomputer).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.setting_cyclocomputer_iv)).setImageResource(R.mipmap.setting_cyclocomputer);
            findViewById(R.id.setting_lin_shutdown_time).setVisibility(View.GONE);
            findViewById(R.id.setting_wheel_diameter).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_constant_speed_ll).setVisibility(View.VISIBLE);
        } else if (carStyle.equals("05")) {
            // Style "05" is the only one shown here that displays the karting switch.
            findViewById(R.id.setting_set_karting_mode_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_cyclocomputer).setVisibility(View.GONE);
            findViewById(R.id.setting_lin_shutdown_time).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_wheel_diameter).setVisibility(View.GONE);
            findViewById(R.id.setting_constant_speed_ll).setVisibility(View.GONE);
        } else if (carStyle.equals("14")) {
            ((ImageView) findViewById(R.id.setting_cyclocomputer_iv)).setImageResource(R.mipmap.setting_cyclocomputer_spark2);
            // Style "14" shows only the cyclocomputer row, with a different icon, from the
            // optional rows.
            findViewById(R.id.setting_set_karting_mode_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_cyclocomputer).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_lin_shutdown_time).setVisibility(View.GONE);
            findViewById(R.id.setting_wheel_diameter).setVisibility(View.GONE);
            findViewById(R.id.setting_constant_speed_ll).setVisibility(View.GONE);
        } else {
            // Every other style keeps only the shutdown-time row visible.
            findViewById(R.id.setting_set_karting_mode_ll).setVisibility(View.GONE);
            findViewById(R.id.setting_cyclocomputer).setVisibility(View.GONE);
            findViewById(R.id.setting_lin_shutdown_time).setVisibility(View.VISIBLE);
            findViewById(R.id.setting_wheel_diameter).setVisibility(View.GONE);
            findViewById(R.id.setting_constant_speed_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each return to this screen. It refreshes isLogin and sends the "+INS?" text command
     * when the service has a live instance; when it has none, nothing is sent and no error is
     * shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isLogin = preferences.getBoolean("islogin", false);
        if (LFBluetootService.getInstent() != null)
            LFBluetootService.getInstent().sendString("+INS?");
    }

    /**
     * Dispatches on the clicked view id; each case either starts another screen, opens a dialog or
     * sends a command.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_action_back:
                finish();
                break;
            case R.id.setting_lin_rename:
                dialogRename();
                break;
            case R.id.setting_lin_shutdown_time:
                selectDownTime = true;
                showTimerDialog();
                break;
            case R.id.setting_lin_system_info:
                // FLAG_ACTIVITY_CLEAR_TOP means that, if the target screen is already in the task,
                // the screens above it are closed and that instance is reused.
                startActivity(new Intent(SettingActivity.this, SystemInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.setting_lin_check:
                // Style "14" gets its own check screen; every other style uses CheckInfoActivity.
                if (carStyle.equals("14")) {
                    startActivity(new Intent(SettingActivity.this, CheckInfoSpark2Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    startActivity(new Intent(SettingActivity.this, CheckInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                break;
            case R.id.setting_lin_faq: // faq
                startActivity(new Intent(SettingActivity.this, FaqActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.setting_customer_service:
                startActivity(new Intent(SettingActivity.this, CustomerServiceActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.setting_lin_about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.setting_headLights:
                // Each style with its own light screen is listed here; any other value, including
                // the default "01", opens LightOldActivity.
                if (carStyle.equals("10")) {
                    startActivity(new Intent(SettingActivity.this, LightsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (carStyle.equals("02")) {
                    startActivity(new Intent(SettingActivity.this, LightNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (carStyle.equals("11")) {
                    startActivity(new Intent(SettingActivity.this, LightsIUActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else if (carStyle.equals("13")) {
                    startActivity(new Intent(SettingActivity.this, LightsHover13Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    startActivity(new Intent(SettingActivity.this, LightOldActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            case R.id.setting_cyclocomputer:
                startActivity(new Intent(SettingActivity.this, CyclocomputerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.setting_account:
                // Uses the isLogin value from the last onResume, not a fresh read.
                if (isLogin) {
                    startActivity(new Intent(SettingActivity.this, AccountActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    startActivity(new Intent(SettingActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                break;
            case R.id.setting_product:
                // Opens the address in whatever app handles ACTION_VIEW for it, usually a browser.
                Uri uri = Uri.parse("http://www.scooter-maker.example/manuals");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            // The icon flips at once to the requested state, but kartingOn is left unchanged until
            // the device replies with a 0xF6 frame. Tapping again before a reply sends the same
            // command and shows the same icon.
            case R.id.setting_set_karting_mode:
                // While the guard is set, a tap does nothing at all, including the disconnect
                // dialog.
                if (!isClickKarting) {
                    isClickKarting = true;
                    // When disconnected, nothing is sent and a disconnect dialog is shown instead.
                    if (isConnect) {
                        // The command chosen is the opposite of the last reported state: on sends
                        // the off command, off sends the on command.
                        if (kartingOn) {
                            kartingModeIv.setImageResource(R.mipmap.setting_kating_off);
                            kadingSend = "AAF6000ABB";
                        } else {
                            kadingSend = "AAF60109BB";
                            kartingModeIv.setImageResource(R.mipmap.setting_kating_on);
                        }
                        // Unlike onResume and the wheel-diameter sends below, this call does not
                        // check getInstent for null.
                        LFBluetootService.getInstent().sendHexString(kadingSend);
                    } else {
                        SystemUtility.disconnectDialog(this);
                    }

                    // The guard is cleared one second after every accepted tap, whether or not a
                    // command was sent.
                    mTimerHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            isClickKarting = false;
                        }
                    }, 1000);
                }
                break;
            case R.id.setting_term_conditions:
                startActivity(new Intent(SettingActivity.this, TermsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;

            case R.id.setting_constant_speed_iv:


                break;

            // The index passed to wheelDiameterSelect and the index into wheelDiameter must match
            // the button's position in the 16 to 28 order.
            case R.id.wheel_diameter_16:
                wheelDiameterSelect(0);
                // The selection highlight changes whether or not the send reaches a device;
                // isConnect is not checked for these buttons, and as in onResume nothing is sent
                // while the service has no instance.
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(wheelDiameter[0]);
                break;

            case R.id.wheel_diameter_18:
                wheelDiameterSelect(1);
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(wheelDiameter[1]);
                break;

            case R.id.wheel_diameter_20:
                wheelDiameterSelect(2);
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(wheelDiameter[2]);
                break;
            case R.id.wheel_diameter_22:
                wheelDiameterSelect(3);
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(wheelDiameter[3]);
                break;
            case R.id.wheel_diameter_24:
                wheelDiameterSelect(4);
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(wheelDiameter[4]);
                break;
            case R.id.wheel_diameter_26:
                wheelDiameterSelect(5);
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(wheelDiameter[5]);
                break;
            case R.id.wheel_diameter_28:
                wheelDiameterSelect(6);
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(wheelDiameter[6]);
                break;
            case R.id.setting_store:
                Uri uri2 = Uri.parse("http://www.scooter-maker.example/partsandaccessories/");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                startActivity(intent2);
                break;
        }

    }

    /**
     * A custom-styled dialog asks for a new device name. OK sends it as the text command "SN+"
     * followed by the name, and only while isConnect is true.
     */
    private void dialogRename() {
        final Dialog dialogRename = new Dialog(SettingActivity.this, R.style.dialog_warn);
        LayoutInflater mInflater = LayoutInflater.from(SettingActivity.this);
        View mView = mInflater.inflate(R.layout.dialog_rename, null);
        dialogRename.setContentView(mView);

        final EditText renameTv = (EditText) dialogRename.findViewById(R.id.dialog_rename_tv);

        // An empty or all-space name shows a toast and returns before dismiss, so the dialog stays
        // open to be corrected; the other two outcomes close it.
        dialogRename.findViewById(R.id.dialog_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isConnect) {
                    String name = renameTv.getText().toString().trim();
                    // The text is trimmed before this check, so for example "  " counts as empty.
                    if (name.isEmpty()) {
                        Toast.makeText(SettingActivity.this.getApplicationContext(),
                                R.string.empty_name, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The success toast follows right after the send call and does not wait for
                    // any reply from the device.
                    LFBluetootService.getInstent().sendString("SN+" + name);
                    Toast.makeText(SettingActivity.this.getApplicationContext(),
                            R.string.setting_rename_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingActivity.this.getApplicationContext(),
                            R.string.toast_Disconnected, Toast.LENGTH_LONG).show();
                }
                dialogRename.dismiss();
            }
        });
        dialogRename.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogRename.dismiss();
            }
        });
        // Touches outside the dialog do not close it; the Cancel button or back must be used.
        dialogRename.setCanceledOnTouchOutside(false);
        dialogRename.show();
    }

    /**
     * Marks exactly one of the seven wheel-diameter buttons as selected and clears the rest; a
     * position outside 0 to 6 matches no branch and leaves every button unchanged.
     */
    private void wheelDiameterSelect(final int selectPosition) {
        if (selectPosition == 0) {
            findViewById(R.id.wheel_diameter_16).setSelected(true);
            findViewById(R.id.wheel_diameter_18).setSelected(false);
            findViewById(R.id.wheel_diameter_20).setSelected(false);
            findViewById(R.id.wheel_diameter_22).setSelected(false);
            findViewById(R.id.wheel_diameter_24).setSelected(false);
            findViewById(R.id.wheel_diameter_26).setSelected(false);
            findViewById(R.id.wheel_diameter_28).setSelected(false);
        } else if (selectPosition == 1) {
            findViewById(R.id.wheel_diameter_16).setSelected(false);
            findViewById(R.id.wheel_diameter_18).setSelected(true);
            findViewById(R.id.wheel_diameter_20).setSelected(false);
            findViewById(R.id.wheel_diameter_22).setSelected(false);
            findViewById(R.id.wheel_diameter_24).setSelected(false);
            findViewById(R.id.wheel_diameter_26).setSelected(false);
            findViewById(R.id.wheel_diameter_28).setSelected(false);
        } else if (selectPosition == 2) {
            findViewById(R.id.wheel_diameter_16).setSelected(false);
            findViewById(R.id.wheel_diameter_18).setSelected(false);
            findViewById(R.id.wheel_diameter_20).setSelected(true);
            findViewById(R.id.wheel_diameter_22).setSelected(false);
            findViewById(R.id.wheel_diameter_24).setSelected(false);
            findViewById(R.id.wheel_diameter_26).setSelected(false);
            findViewById(R.id.wheel_diameter_28).setSelected(false);
        } else if (selectPosition == 3) {
            findViewById(R.id.wheel_diameter_16).setSelected(false);
            findViewById(R.id.wheel_diameter_18).setSelected(false);
            findViewById(R.id.wheel_diameter_20).setSelected(false);
            findViewById(R.id.wheel_diameter_22).setSelected(true);
            findViewById(R.id.wheel_diameter_24).setSelected(false);
            findViewById(R.id.wheel_diameter_26).setSelected(false);
            findViewById(R.id.wheel_diameter_28).setSelected(false);
        } else if (selectPosition == 4) {
            findViewById(R.id.wheel_diameter_16).setSelected(false);
            findViewById(R.id.wheel_diameter_18).setSelected(false);
            findViewById(R.id.wheel_diameter_20).setSelected(false);
            findViewById(R.id.wheel_diameter_22).setSelected(false);
            findViewById(R.id.wheel_diameter_24).setSelected(true);
            findViewById(R.id.wheel_diameter_26).setSelected(false);
            findViewById(R.id.wheel_diameter_28).setSelected(false);
        } else if (selectPosition == 5) {
            findViewById(R.id.wheel_diameter_16).setSelected(false);
            findViewById(R.id.wheel_diameter_18).setSelected(false);
            findViewById(R.id.wheel_diameter_20).setSelected(false);
            findViewById(R.id.wheel_diameter_22).setSelected(false);
            findViewById(R.id.wheel_diameter_24).setSelected(false);
            findViewById(R.id.wheel_diameter_26).setSelected(true);
            findViewById(R.id.wheel_diameter_28).setSelected(false);
        } else if (selectPosition == 6) {
            findViewById(R.id.wheel_diameter_16).setSelected(false);
            findViewById(R.id.wheel_diameter_18).setSelected(false);
            findViewById(R.id.wheel_diameter_20).setSelected(false);
            findViewById(R.id.wheel_diameter_22).setSelected(false);
            findViewById(R.id.wheel_diameter_24).setSelected(false);
            findViewById(R.id.wheel_diameter_26).setSelected(false);
            findViewById(R.id.wheel_diameter_28).setSelected(true);
        }
    }

    /**
     * Builds a message dialog with a single OK button that only dismisses it, and keeps it in
     * setting_dialog.
     */
    public void showSettingDialog(String msg) {
        builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        // The dialog is kept in a field after it is shown.
        setting_dialog = builder.create();
        setting_dialog.setCanceledOnTouchOutside(false);
        setting_dialog.show();
    }

    /**
     * Also marks the screen current, the counterpart of onPause below.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // timer is created here in onStart; the one of an earlier onStart is cancelled first and
        // the last one in onDestroy.
        isCurrent = true;
        if (timer != null) timer.cancel();
        timer = new Timer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrent = false;
    }

    /**
     * Unregistering here pairs with the registration in onCreate; registering in any other
     * lifecycle callback would have to move this call too.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        timer.cancel();
    }

    /**
     * Runs on the main thread for each broadcast, so it updates views and fields directly. Bond
     * changes are only logged; connect and data actions set isConnect, disconnect clears it, and
     * data frames are parsed.
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            // EXTRA_BOND_STATE defaults to -1 here, which matches no case and is ignored.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final int devicestatue = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                switch (devicestatue) {
                    case BluetoothDevice.BOND_NONE:
                        if (D)
                            Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                // A connect broadcast marks the link usable for rename and karting.
                isConnect = true;
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any data arriving is also treated as proof of a connection, so isConnect can
                // turn true even if the connect broadcast came before registration.
                isConnect = true;
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                // The frame is read from EXTRA_DATA and only a frame of exactly six bytes, with
                // 0xAA first and 0xBB last, is parsed; all others are ignored.
                byte[] Re_buf = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);

                if ((Re_buf.length == 6) && ((Re_buf[0] & 0xFF) == 0xAA)
                        && ((Re_buf[5] & 0xFF) == 0xBB)) {
                    // Byte 1 picks the command; bytes 2 and 3 are the values, masked with 0xFF so
                    // that a negative Java byte becomes 0 to 255.
                    int instruction = Re_buf[1] & 0xFF;
                    int valueH = Re_buf[2] & 0xFF;
                    int valueL = Re_buf[3] & 0xFF;
                    // Values are zero-padded to two hex digits so the nibble substrings below
                    // never go out of range; for example 0x05 becomes "05", not "5".
                    String valueHstr = Integer.toHexString(valueH);
                    if (valueHstr.length() < 2) {
                        valueHstr = "0" + valueHstr;
                    }
                    String valueLstr = Integer.toHexString(valueL);
                    if (valueLstr.length() < 2) {
                        valueLstr = "0" + valueLstr;
                    }

                    // Only 0xF6 and 0xFA are handled; any other command byte is ignored.
                    switch (instruction) {
                        case 0xF6:// 卡丁车
                            Log.i("valueH", "" + valueHstr);
                            Log.i("valueL", "" + valueLstr);

                            // These split the two value bytes into four hex nibbles. For example
                            // valueH 0x13 and valueL 0x52 give ia "1", ib "3", ic "5" and id "2".
                            String ia = valueHstr.substring(0, 1);
                            String ib = valueHstr.substring(1, 2);
                            String ic = valueLstr.substring(0, 1);
                            String id = valueLstr.substring(1, 2);
                            // Only nibbles 0 and 1 change the karting state; any other value keeps
                            // the previous kartingOn but it is still saved below.
                            if (ia.equals("0")) {
                                kartingOn = false;
                                kartingModeIv.setImageResource(R.mipmap.setting_kating_off);
                            } else if (ia.equals("1")) {
                                kartingOn = true;
                                kartingModeIv.setImageResource(R.mipmap.setting_kating_on);
                            }
                            // commit writes the value at once on this thread, so the next initView
                            // reads the reported state.
                            preferencesEditor.putBoolean("karting_mode", kartingOn).commit();
                            Log.i("ia", "" + Integer.parseInt(ia, 16));
                            // The three levels below come from ib, ic and id, read as hex digits
                            // from 0 to 15.
                            int progress_sudu = Integer.parseInt(ib, 16);
                            Log.i("ib", "" + progress_sudu);
                            // ic is clamped to 1 through 10 before the mode test; for example 0
                            // becomes 1 and 0xC becomes 10.
                            int speed_progress = Integer.parseInt(ic, 16);
                            Log.i("ic", "" + speed_progress);
                            if (speed_progress > 10) {
                                speed_progress = 10;
                            } else if (speed_progress < 1) {
                                speed_progress = 1;
                            }
                            int progress_jiasu = Integer.parseInt(id, 16);
                            Log.i("id", "progress_sudu--------------" + progress_sudu
                                    + "------" + progress_jiasu + "-------" + speed_progress);
                            // Beginner needs all three levels within the lower limits,
                            // intermediate needs them within the middle limits, and advanced
                            // covers the rest. For example ib 3, id 2 and ic 5 pass the first test
                            // but fail the second because 3 is above 1, so intermediate is stored.
                            if (progress_sudu <= 4 && progress_jiasu <= 5 && speed_progress <= 6) {
                                if (progress_sudu <= 1 && progress_jiasu <= 3 && speed_progress <= 3) {
                                    preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_BEGINNER).commit();
                                    mHandler.sendEmptyMessage(FUNC_SET_NAME);
                                } else {
                                    preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_INTERMEDIATE).commit();
                                    mHandler.sendEmptyMessage(2);
                                }
                            } else {
                                preferences.edit().putString(Constants.PREFERENCE_MODE_SELECT, Constants.PREFERENCE_MODE_ADVANCED).commit();
                                mHandler.sendEmptyMessage(3);
                            }
                            break;

                        // The shutdown-time report updates min only when the dialog is closed.
                        case 0xFA:// 休眠时间
                            if (!selectDownTime) {
                                // Integer division turns the value into a row index. For example
                                // 60 gives 2, which preselects the down_time60_ll row; 45 gives 1;
                                // 150 gives 5, which is clamped to 4.
                                min = valueH / 30;
                                if (min < 0) {
                                    min = 0;
                                } else if (min > 4) {
                                    min = 4;
                                }
                                Log.i("minmin==", min + "");
                            }
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Builds the shutdown-time dialog each time it is opened: it preselects the row for min, lets
     * row taps move min, sends orders[min] on OK, and clears selectDownTime on OK, Cancel and
     * back.
     */
    private void showTimerDialog() {
        final Dialog dialogShutdownTime = new Dialog(SettingActivity.this, R.style.dialog_warn);
        LayoutInflater mInflater = LayoutInflater.from(SettingActivity.this);
        View mView = mInflater.inflate(R.layout.dialog_set_time, null);
        dialogShutdownTime.setContentView(mView);
        // Preselection reads min as left by the last device report or the last tap in this dialog.
        if (min == 0) {
            dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(true);
            dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
        } else if (min == 1) {
            dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(true);
            dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
        } else if (min == 2) {
            dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(true);
            dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
        } else if (min == 3) {
            dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(true);
            dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
        } else if (min == 4) {
            dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
            dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(true);
        }
        // Each row writes min as soon as it is tapped, before OK, so a row tapped and then
        // cancelled is still the one preselected the next time the dialog opens.
        dialogShutdownTime.findViewById(R.id.down_time10_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                min = 0;
                dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(true);
                dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
            }
        });
        dialogShutdownTime.findViewById(R.id.down_time30_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                min = 1;
                dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(true);
                dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
            }
        });
        dialogShutdownTime.findViewById(R.id.down_time60_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                min = 2;
                dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(true);
                dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
            }
        });
        dialogShutdownTime.findViewById(R.id.down_time90_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                min = 3;
                dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(true);
                dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(false);
            }
        });
        dialogShutdownTime.findViewById(R.id.down_time120_ll).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                min = 4;
                dialogShutdownTime.findViewById(R.id.down_time10_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time30_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time60_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time90_ll).setSelected(false);
                dialogShutdownTime.findViewById(R.id.down_time120_ll).setSelected(true);
            }
        });
        // Cancel sends nothing and lets device reports update min again.
        dialogShutdownTime.findViewById(R.id.down_time_cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDownTime = false;
                dialogShutdownTime.dismiss();
            }
        });
        // Sends the command at index min. When the service has no instance, nothing is sent but
        // the dialog still closes and selectDownTime is cleared.
        dialogShutdownTime.findViewById(R.id.down_time_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i("orders==", orders[min]);
                if (LFBluetootService.getInstent() != null)
                    LFBluetootService.getInstent().sendHexString(orders[min]);
                selectDownTime = false;
                // For styles "13" and "18" a sound is played 200 ms after the send, posted through
                // mTimerHandler.
                if (carStyle.equals("13") || carStyle.equals("18")) {
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BytesUtils.sendSound();
                        }
                    }, 200);
                }
                dialogShutdownTime.dismiss();
            }
        });
        // Back cancels the dialog; that too lets device reports update min again.
        dialogShutdownTime.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                selectDownTime = false;
            }
        });
        // As in the rename dialog, outside touches are ignored; back still cancels and reaches the
        // cancel listener above.
        dialogShutdownTime.setCanceledOnTouchOutside(false);
        dialogShutdownTime.show();
    }

    /**
     * Builds a password-entry dialog that accepts only digits, stores the trimmed input in
     * value_psw on OK, and shows a toast. Nothing is sent to the device here.
     */
    private void showRePwdDialog() {
        // Asks for the keyboard to be visible and the window to resize around it while the dialog
        // is open.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Any earlier password dialog is closed first, so at most one is open at a time through
        // this field.
        if (mCurrentDlg != null) {
            mCurrentDlg.dismiss();
        }
        // The input view is created in code and passed to the builder with setView, not inflated
        // from a layout.
        final EditText editValue = new EditText(SettingActivity.this);
        editValue
                .setLayoutParams(new android.view.ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The key listener limits typed characters to the ten digits returned by getAcceptedChars.
        editValue.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                String numbers = "0123456789";
                char[] chars = new char[numbers.length()];
                numbers.getChars(0, numbers.length(), chars, 0);
                return chars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        });
        // The limit is 6, using the weighted character count from getCharacterNum.
        lengthFilter(this, editValue, 6, R.string.passwd_length_tip);
        // Both buttons send message 4 to toggle the keyboard off again, balancing the toggle sent
        // right after show.
        mCurrentDlg = new AlertDialog.Builder(SettingActivity.this)
                .setTitle(R.string.blt_set_repassword)
                .setCancelable(true)
                .setView(editValue)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                mHandler.sendEmptyMessage(4);
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            private String address;

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The trimmed text is kept in the value_psw field.
                                value_psw = editValue.getText().toString().trim();
                                // Empty input shows a toast and returns without the success toast.
                                if (value_psw.isEmpty()) {
                                    Toast.makeText(
                                            SettingActivity.this.getApplicationContext(),
                                            R.string.empty_passwd,
                                            Toast.LENGTH_LONG).show();
                                    mHandler.sendEmptyMessage(4);
                                    return;
                                }
                                Toast.makeText(
                                        SettingActivity.this.getApplicationContext(),
                                        R.string.label_main_menu_renpwd_result,
                                        Toast.LENGTH_LONG).show();
                                mHandler.sendEmptyMessage(4);
                            }
                        }).create();
        mCurrentDlg.setCanceledOnTouchOutside(false);
        mCurrentDlg.show();
        // Sent after show so the keyboard toggle acts while the dialog is on screen.
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Replaces the EditText's filters with a single LengthFilter whose filter method is
     * overridden, so the count comes from getCharacterNum on the current text dest, not from the
     * plain length. Returning "" drops the incoming text, and returning source keeps it. The tip
     * resource id is not read in the body.
     */
    public static void lengthFilter(final Context mContext, final EditText editText,
                                    final int maxLen, int tip) {
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLen) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (getCharacterNum(dest.toString()) > maxLen) {
                    return "";
                } else {
                    return source;
                }
            }
        }};
        editText.setFilters(filters);
    }

    /**
     * 获取字符个数（一个中文算2个字符）
     */
    public static int getCharacterNum(final String content) {
        // Null and "" both give 0. Any other string counts its length plus one extra for each
        // character counted by getChineseNum; for example "a中" gives 2 + 1 = 3.
        return null == content || "".equals(content) ? 0
                : (content.length() + getChineseNum(content));
    }

    /**
     * 获取字符中非单字节字符的个数
     */
    public static int getChineseNum(String s) {
        // Counts characters that do not survive a round trip through a byte.
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            // Casting to byte keeps the low 8 bits and casting back sign-extends them, so only
            // characters 0 to 127 come back unchanged. For example 'a' (0x61) is not counted,
            // while 'é' (0xE9) becomes 0xFFE9 and is counted, as is any CJK character.
            if ((char) (byte) myChar[i] != myChar[i]) {
                num++;
            }
        }
        return num;
    }
}
