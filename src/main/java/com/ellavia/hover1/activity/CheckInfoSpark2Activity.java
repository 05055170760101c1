/*
 * Runs a five-item self check on the connected device and shows each item as OK or Fault. onResume
 * sends a start command through the shared Bluetooth service, the broadcast receiver parses
 * incoming data frames into the five text views, and onPause sends a stop command, so the check
 * runs only while the screen is in the foreground. The receiver is registered in onCreate before
 * initView looks up the views. That order is fine because broadcasts are delivered on the main
 * thread, which onCreate holds until it returns.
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
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

import java.util.ArrayList;
import java.util.List;

public class CheckInfoSpark2Activity extends Activity implements View.OnClickListener {
	private TextView mText1, mText2, mText3, mText4, mText5;
	private List<TextView> resultList;
	private String result;

	private static final String TAG = "CheckInfoSpark2Activity";
	/**
	 * Gates the debug logging; as a constant true it leaves every log call in the receiver active.
	 */
	private static final boolean D = true;

	/**
	 * Bond changes and the GATT connection actions are only logged; ACTION_DATA_AVAILABLE is the
	 * only action that changes the screen.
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
						if (D) {
							Log.e(TAG, "BluetoothDevice bonding");
						}
						break;
					case BluetoothDevice.BOND_BONDED:// 配对结束
						if (D) {
							Log.e(TAG, "BluetoothDevice bonded");
						}
						break;
					case BluetoothDevice.BOND_NONE:// 取消配对/未配对
						if (D) {
							Log.e(TAG, "BluetoothDevice not bonded");
						}
					default:
						break;
				}
			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				if (D)
					Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
				final byte[] data = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
				// Masking with 0xff turns each signed byte into 0 to 255 so it can be compared
				// with the hex constants below.
				int first = data[0] & 0xff;
				int second = data[1] & 0xff;
				int tail1 = data[data.length - 2] & 0xff;
				int tail2 = data[data.length - 1] & 0xff;
				// A frame is accepted only when its first two bytes and its last two bytes match
				// these fixed values; any other frame leaves the views unchanged.
				if ((0x3a == first) && (0x1a == second) && (0x0d == tail1) && (0x0a == tail2)) {
					// Byte 2 selects the message type and byte 8 the result, and only type 0x52 is
					// handled. For example, type 0x52 with result 0x23 sets only mText3 to Fault.
					// A Fault stays until a later frame with result 0x00 sets all five views back
					// to OK.
					int intType = data[2] & 0xff;
					if (0x52 == intType) {
						// Read only in a 0x52 frame: a shorter 3A 1A frame has no byte 8.
						int resultType = data[8] & 0xff;
						if (0x00 == resultType) {
							mText1.setText("OK");
							mText2.setText("OK");
							mText3.setText("OK");
							mText4.setText("OK");
							mText5.setText("OK");
						} else if (0x21 == resultType) {
							mText1.setText("Fault");
						} else if (0x22 == resultType) {
							mText2.setText("Fault");
						}else if (0x23 == resultType) {
							mText3.setText("Fault");
						}else if (0x24 == resultType) {
							mText4.setText("Fault");
						}else if (0x25 == resultType) {
							mText5.setText("Fault");
						}
					}

				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtility.setWindowStatusBarColor(this, R.color.black);
		setContentView(R.layout.activity_check_info_spark2);
		MyApplication.addActivity(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
		this.registerReceiver(mReceiver, intentFilter);
		initView();
		initEvent();
	}

	private void initView() {
		TextView actionTitle = (TextView) findViewById(R.id.top_action_title);
		actionTitle.setText(R.string.self_check_title);
		findViewById(R.id.top_action_back).setOnClickListener(this);
		mText1 = (TextView) findViewById(R.id.checkinfo_spark201);
		mText2 = (TextView) findViewById(R.id.checkinfo_spark202);
		mText3 = (TextView) findViewById(R.id.checkinfo_spark203);
		mText4 = (TextView) findViewById(R.id.checkinfo_spark204);
		mText5 = (TextView) findViewById(R.id.checkinfo_spark205);
	}

	private void initEvent() {
		// Holds the five result views in display order, mText1 to mText5.
		resultList = new ArrayList<TextView>();
		resultList.add(mText1);
		resultList.add(mText2);
		resultList.add(mText3);
		resultList.add(mText4);
		resultList.add(mText5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (LFBluetootService.getInstent() != null) {
			// Sent on every onResume, so returning to the screen restarts the check that onPause
			// stopped; nothing is sent when the service instance is null.
			LFBluetootService.getInstent().sendHexString("AA8F010ABB");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//发送终止指令
		if (LFBluetootService.getInstent() != null) {
			// Counterpart of the start command in onResume, so the check stops whenever the screen
			// leaves the foreground.
			LFBluetootService.getInstent().sendHexString("AA8F000BBB");
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any click closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(mReceiver);
	}
}
