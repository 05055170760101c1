/*
 * Runs a bound Android service that scans for Bluetooth LE boards advertising one service UUID,
 * connects on its own to a board whose PIN is stored in shared preferences, and talks to it over
 * one write and one notify characteristic. Scan results flow from mLeScanCallback into the device
 * list adapter and into connect(). The GATT callbacks in executor then discover services, enable
 * notifications, start mutual authentication, send the stored PIN and turn each notification into
 * broadcasts for the UI. Two background threads reach the service through the static mbleService:
 * Scanner keeps the LE scan running in windows counted by scanTime, and CheckDevice checks the
 * system's list of GATT-connected devices every three seconds. initialize() must run before the
 * other methods, since it creates the adapter, lists and threads that the callbacks use.
 */
package com.ellavia.hover1.bluetoothcore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LFBluetootService extends Service
{

    private final static String TAG = LFBluetootService.class.getSimpleName() + "LFTest";
    /**
     * Debug switch; while it is true the verbose Log calls guarded by it run.
     */
    private final static boolean D = true;
    /**
     * Length of a scan window in Scanner ticks. The loop sleeps 100 ms per tick, so 1800 ticks
     * keep a scan running about 180 seconds after startScan resets scanTime to 0. stopScan ends a
     * window early by jumping scanTime straight to this value.
     */
    private final static int STOPTIME = 1800;

    /**
     * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
     * to it on the board turns on notifications for its characteristic.
     */
    public static final UUID CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * onLeScan matches advertisements against this UUID, while the two characteristics below are
     * matched in whichever discovered service holds them.
     */
    public final static UUID deviceService = UUID.fromString("b939df10-e34e-11e5-91a5-0002a5d5c51b"); // device service UUID
    public final static UUID readUUID = UUID.fromString("b939df14-e34e-11e5-91a5-0002a5d5c51b"); // read UUID
    public final static UUID writeUUID = UUID.fromString("b939df11-e34e-11e5-91a5-0002a5d5c51b"); // write UUID

    /**
     * Every action and extra name below starts with this prefix, so receivers must register for
     * these exact strings.
     */
    private final static String INTENT_PREFIX = Constants.PREFERENCES_PREFENCE_NAME;
    public final static String ACTION_START_SCAN = INTENT_PREFIX + ".ACTION_START_SCAN"; //扫描设备
    public final static String ACTION_GATT_CONNECTED = INTENT_PREFIX + ".ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = INTENT_PREFIX + ".ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = INTENT_PREFIX + ".ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_BLE_REQUEST_PASSWORD = INTENT_PREFIX + ".ACTION_BLE_REQUEST_PASSWORD";
    public final static String ACTION_BLE_REQUEST_PASSWORD_AGAIN = INTENT_PREFIX + ".ACTION_BLE_REQUEST_PASSWORD_AGAIN";
    public final static String ACTION_DATA_AVAILABLE = INTENT_PREFIX + ".ACTION_DATA_AVAILABLE";
    public final static String ACTION_BLE_CODE_OK = INTENT_PREFIX + ".ACTION_BLE_CODE_OK";

    public final static String EXTRA_SERVICE_UUID = INTENT_PREFIX + ".EXTRA_SERVICE_UUID";
    public final static String EXTRA_CHARACTERISTIC_UUID = INTENT_PREFIX + ".EXTRA_CHARACTERISTIC_UUI";
    public final static String EXTRA_DATA = INTENT_PREFIX + ".EXTRA_DATA";
    public final static String EXTRA_TEXT = INTENT_PREFIX + ".EXTRA_TEXT";

    public BluetoothManager bluetoothManager;
    private BluetoothGatt gatt;
    /**
     * Static handle to the running instance, set near the end of initialize. The static nested
     * threads reach service state through it, and getInstent returns it.
     */
    private static LFBluetootService mbleService;
    public BluetoothAdapter bleAdapter;
    private BluetoothDevice currentDevice;

    private CheckDevice checkDevice;
    private Scanner scanner;

    private String connectedAddress;//已连接设备地址，用以判断连接是否成功
    /**
     * Address last passed to connect. A disconnect of that same address clears it, and both
     * CheckDevice and startScan use it to pick which connected device is current.
     */
    private String aimAddress;
    /**
     * Addresses seen advertising deviceService, kept without duplicates; startScan re-adds a
     * connected device to the list only if its address is in here.
     */
    private ArrayList<String> addAddress;
    /**
     * Addresses connect has been called with, kept without duplicates; CheckDevice does no polling
     * until this list exists.
     */
    private ArrayList<String> oldAddress;

    private BleDevicesAdapter myBluetoothAdapter;//BLE listview的适配器
    private BluetoothGatt disconnectGatt;

    private Handler mTimerHandler;
    /**
     * Wall-clock time of the last notification, set together with isDate in
     * onCharacteristicChanged.
     */
    private long numTime;
    private long numTimeScan;

    /**
     * Text of the latest notification, decoded as UTF-8.
     */
    public String finalString;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private BluetoothGattCharacteristic writeCharacteristic = null;
    private BluetoothGattCharacteristic readCharacteristic = null;

    /**
     * Public so other classes can read it; sendDataReturn keeps retrying only while it equals
     * STATE_CONNECTED.
     */
    public int connectionState = STATE_DISCONNECTED;

    private int faultPasswordOfTimes = 0;//密码错误次数
    /**
     * Set after each successful discovery, so only the first CODE_OK of that connection saves the
     * PIN.
     */
    private boolean isFirstReceiveCODE_OK = false;//是否是第一次返回的CODE_OK
    private boolean isScanning = false;
    private boolean isDate = false;
    /**
     * PIN for the current board: loaded from preferences after service discovery and saved under
     * the board's address on the first CODE_OK.
     */
    public String password;
    /**
     * Tick counter shared with Scanner; see STOPTIME.
     */
    private int scanTime = 0;

    /**
     * GATT objects from each connected callback; CheckDevice closes and removes entries for extra
     * boards.
     */
    private List<BluetoothGatt> gattList;

    /**
     * Called for each advertisement received. The raw scan record is turned into a string by
     * BytesUtils and matched against the byte-reversed, upper-cased service UUID, so only boards
     * advertising deviceService are listed, remembered and possibly connected.
     */
    @SuppressLint("NewApi")
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            final String scanRecordString = BytesUtils.BytesToString(scanRecord);
            String s = UuidFilter(LFBluetootService.deviceService.toString()).toUpperCase();
            if (scanRecordString.contains(s))
            {
                if (!addAddress.contains(device.getAddress()))
                {
                    addAddress.add(device.getAddress());
                }
                boolean shouldConnect = false;
                synchronized (this)
                {
                    // Only a board with a saved PIN is marked connecting: an unknown one, never
                    // connected here, left the state CONNECTING and kept every later board out.
                    if (connectionState == STATE_DISCONNECTED && getPassword(device.getAddress()) != null)
                    {
                        connectionState = STATE_CONNECTING;
                        shouldConnect = true;
                    }
                }

                // The PIN is read again before connecting. The board is added to the list below
                // whether or not a connection starts.
                if (shouldConnect && getPassword(device.getAddress()) != null)
                {
                    Log.e(TAG, "onLeScan: connecting--" + device.getName() + "\n " + device.getAddress() + "--shouldConnect");
                    connect(device.getAddress());
                }
                // Each matching advertisement goes to the list adapter with its RSSI and record
                // string, and the list is redrawn.
                myBluetoothAdapter.addDevice(device, rssi, scanRecordString);
                myBluetoothAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * GATT callbacks for every connection that connect() opens. Each override calls the
     * BluetoothGattExecutor version first, then updates service state and sends broadcasts.
     */
    private final BluetoothGattExecutor executor = new BluetoothGattExecutor()
    {
        @SuppressLint("NewApi")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);
            if (D) Log.w(TAG, "BleDate_String_newState==" + newState);
            BluetoothDevice device = gatt.getDevice();
            // Service discovery starts on a separate thread after a 600 ms pause, so this callback
            // returns at once. The fields below record this connection as current and add it to
            // gattList.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(600);
                            // Uses the gatt field, which this branch sets to the connection being
                            // reported.
                            LFBluetootService.this.gatt.discoverServices();
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        Thread.currentThread().interrupt();
                    }
                }).start();
                connectionState = STATE_CONNECTED;
                currentDevice = device;
                myBluetoothAdapter.currentDeviceAddress = currentDevice.getAddress();
                LFBluetootService.this.gatt = gatt;
                Log.e(TAG, "Connected to GATT server.");
                gattList.add(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // Only a disconnect of connectedAddress clears the current device and tells the
                // UI; any other link is just closed. In both cases scanning restarts so the board
                // can be found again.
                connectionState = STATE_DISCONNECTED;
                if (device.getAddress().equals(connectedAddress))
                {
                    connectedAddress = null;
                    currentDevice = null;
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                }
                gatt.close();
                // stopScan only moves scanTime to the end of the window and startScan resets it to
                // 0, so together they give a fresh 180-second window with a rebuilt device list.
                if (mbleService.isScanning)
                {
                    mbleService.stopScan();
                }
                mbleService.startScan();
                Log.i(TAG, "Disconnected from GATT server." + gatt.getDevice().getAddress());
            } else if (newState == 133)
            {
                // For the state value 133 the object is closed. If it belonged to the connect
                // target, connect is called again, which opens a new GATT object for the same
                // address.
                Log.i(TAG, "Disconnected from GATT server." + gatt.getDevice().getAddress());
                gatt.close();
                device = gatt.getDevice();
                if (device.getAddress().equals(aimAddress))
                {
                    Log.w(TAG, "shouldConnect_133");
                    connect(device.getAddress());
                }
            }
        }

        // On success, tells the UI the link is up, then looks for writeUUID and readUUID in every
        // discovered service, not only deviceService; the last match of each wins.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Cleared first so characteristics from an earlier board are never reused when
                // this one lacks them.
                writeCharacteristic = null;
                readCharacteristic = null;
                List<BluetoothGattService> supportedGattServices = LFBluetootService.this.gatt.getServices();
                if (D)
                {
                    Log.w(TAG, "BleDate_Discovered Services: " + supportedGattServices + "  size:" + supportedGattServices.size() + " OK");
                }
                if (supportedGattServices.size() > 0)
                {
                    for (BluetoothGattService gattService : supportedGattServices)
                    {
                        UUID gattUuid = gattService.getUuid();

                        if (D) Log.w(TAG, "Discovered Service:" + gattUuid.toString());
                        final List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                        if(gattCharacteristics.isEmpty()){
                            Log.w(TAG, "getCharacteristics is Empty!");
                        }else {
                            Log.w(TAG, "getCharacteristics isn't Empty!");
                        }

                        for (final BluetoothGattCharacteristic characteristic : gattCharacteristics)
                        {
                            UUID gattUuid1 = characteristic.getUuid();
                            if (D) Log.w(TAG, "BleDate_String_Characteristic:" + gattUuid1.toString());
                            if (gattUuid1.equals(writeUUID))
                            {
                                writeCharacteristic = characteristic;
                                continue;
                            }
                            if (gattUuid1.equals(readUUID))
                            {
                                readCharacteristic = characteristic;
                            }
                        }
                    }
                } else
                {
                    // A board that reports no services sends scanning back to the start; the
                    // connection itself is not touched here.
                    if (mbleService.isScanning)
                    {
                        mbleService.stopScan();
                    }
                    mbleService.startScan();
                }
                // Authentication and PIN steps run only when both characteristics were found;
                // otherwise only ACTION_GATT_SERVICES_DISCOVERED goes out.
                if (writeCharacteristic != null && readCharacteristic != null)
                {
                    // Notifications are enabled for both characteristics.
                    // setCharacteristicNotification only turns on local delivery, while writing
                    // the config descriptor asks the board to send them; a missing descriptor
                    // skips that write.
                    gatt.setCharacteristicNotification(readCharacteristic,
                            true);
                    BluetoothGattDescriptor bluetoothGattDescriptor = readCharacteristic
                            .getDescriptor(CHARACTERISTIC_CONFIG);
                    if (bluetoothGattDescriptor != null)
                    {
                        bluetoothGattDescriptor
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(bluetoothGattDescriptor);
                    }

                    gatt.setCharacteristicNotification(writeCharacteristic, true);
                    BluetoothGattDescriptor descriptorWrite = writeCharacteristic
                            .getDescriptor(CHARACTERISTIC_CONFIG);
                    if (descriptorWrite != null)
                    {
                        descriptorWrite
                                .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptorWrite);
                    }

                    // Mutual authentication starts 600 ms later on its own thread, after both
                    // descriptor writes have been issued.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(600);
                                BleMutualAuthentication.getBleAuthentication().reset().startAuth();
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            Thread.currentThread().interrupt();
                        }
                    }).start();

                    // The stored PIN is also copied to the oldPassword key.
                    password = getPassword(gatt.getDevice().getAddress());
                    MyApplication.preferences.edit().putString("oldPassword", password).commit();
                    // With a stored PIN, CODE=<pin> is sent as UTF-8 text 3 s after discovery,
                    // later than the 600 ms authentication start; PIN 1234, for example, goes out
                    // as CODE=1234. Without a stored PIN the UI is asked for one.
                    if (password != null)
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(3000);
                                    sendString("CODE=" + password);
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                Thread.currentThread().interrupt();

                            }
                        }).start();
                    } else
                    {
                        broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD);
                    }
                    // Each new session starts with no wrong-PIN strikes and with the next CODE_OK
                    // marked as the one that saves the PIN.
                    faultPasswordOfTimes = 0;
                    isFirstReceiveCODE_OK = true;
                    if (D) Log.d(TAG, "WriteUUID Characteristic:" + writeCharacteristic.getUuid().toString());
                }
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else
            {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        // Forwards successful reads started by readCharacteristic as ACTION_DATA_AVAILABLE, with
        // the characteristic's service UUID, its UUID and its bytes.
        @SuppressLint("NewApi")
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i("=====", "ACTION_DATA_AVAILABLE====");
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        // Handles each notification. It decodes the bytes as UTF-8 text, hands the text to mutual
        // authentication 300 ms later on a new thread, makes the sending board current, reacts to
        // CODE_OK and CODE_NG, and always rebroadcasts the raw bytes.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic)
        {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            String string = null;
            try
            {
                string = new String(data, "UTF-8");
                finalString = string;
                final String result = string;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(300);
                            BleMutualAuthentication.getBleAuthentication().recieveResult(result);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        Thread.currentThread().interrupt();
                    }
                }).start();
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            String address = gatt.getDevice().getAddress();
            Log.w(TAG, "onCharacteristicChanged " + address + "---" + string + "---");

            // A notification from another address makes that board current, so later state follows
            // whichever board is actually sending.
            if (!address.equals(connectedAddress))
            {
                Log.e(TAG, "change current device(" + connectedAddress + ")-->(" + address
                        + ")");
                currentDevice = gatt.getDevice();
                connectedAddress = gatt.getDevice().getAddress();
            }

            // The list highlight follows the same board and is redrawn when it moves.
            if (!address.equals(myBluetoothAdapter.currentDeviceAddress))
            {
                Log.e(TAG,
                        "onCharacteristicChanged Changed myBluetoothAdapter CurrentDevice " + address + "-->"
                                + myBluetoothAdapter.currentDeviceAddress);
                myBluetoothAdapter.currentDeviceAddress = gatt.getDevice().getAddress();
                myBluetoothAdapter.notifyDataSetChanged();
            }

            // On CODE_OK the strike count resets. The PIN in the password field is saved under
            // this address only on the first CODE_OK after discovery, so later CODE_OK replies
            // leave the stored PIN alone.
            if (string.equals("CODE_OK"))
            {
                if (faultPasswordOfTimes != 0)
                {
                    faultPasswordOfTimes = 0;
                }

                if (isFirstReceiveCODE_OK)
                {
                    isFirstReceiveCODE_OK = false;
                    savePassword(address, password);
                }
                connectedAddress = gatt.getDevice().getAddress();
                broadcastUpdate(ACTION_BLE_CODE_OK, characteristic);
            } else if (string.equals("CODE_NG"))
            {
                connectedAddress = null;
                faultPasswordOfTimes++;
                if (faultPasswordOfTimes >= 3)
                {
                    faultPasswordOfTimes = 0;
                    removePassword(address);
                    disconnect(address);
                    showToast(
                            getResources().getString(
                                    R.string.bluetooth_alert_connect_error3_message), true);
                } else
                {
                    broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD_AGAIN);
                }
            }

            // Every notification, CODE_OK and CODE_NG included, is also broadcast with its raw
            // bytes in EXTRA_DATA.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            numTime = System.currentTimeMillis();
            isDate = true;
        }

        // Reports RSSI as a decimal string in EXTRA_TEXT on the ACTION_DATA_AVAILABLE action, with
        // no EXTRA_DATA, so receivers tell it apart from characteristic data by which extra is
        // present.
        @SuppressLint("NewApi")
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_TEXT, Integer.toString(rssi));
                sendBroadcast(intent);
            }
        }

        // Each connection parameter update on API 21 and later asks for high connection priority
        // again.
        @Override
        public void onConnectionUpdated(final BluetoothGatt gatt, final int interval, final int latency, final int timeout, final int status)
        {
            super.onConnectionUpdated(gatt, interval, latency, timeout, status);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                requestConnectionPriority(gatt, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }

        // Asks the stack for the given priority and only logs whether the request was accepted; a
        // null gatt is ignored.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void requestConnectionPriority(final BluetoothGatt gatt, final int connectionPriority)
        {

            if (gatt != null)
            {
                final boolean success = gatt.requestConnectionPriority(connectionPriority);
                Log.w("wsh", " requestConnectionPriority : " + success);
            }
        }
    };

    /**
     * Returns the instance registered by initialize, or null before initialize has run.
     */
    public static LFBluetootService getInstent()
    {
        return mbleService;
    }

    /**
     * Returned from onBind so clients in the same process can call the service's methods directly.
     */
    public class LocalBinder extends Binder
    {
        public LFBluetootService getService()
        {
            return LFBluetootService.this;
        }
    }

    /**
     * Gives the UI the list adapter that scan results fill; it is null before initialize.
     */
    public BleDevicesAdapter getBleDevicesAdapter()
    {
        return myBluetoothAdapter;
    }

    /**
     * Rebuilds the device list, starts an LE scan and makes sure Scanner is running. The list is
     * seeded with devices the system reports as GATT-connected, but only ones seen advertising
     * before. The current row becomes aimAddress if that device is connected, otherwise the first
     * connected device when none is set.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScan()
    {
        Log.d(TAG, "startScan------------");
        myBluetoothAdapter.clear();
        List<BluetoothDevice> connectedDevices = bluetoothManager
                .getConnectedDevices(BluetoothProfile.GATT);
        for (BluetoothDevice bd : connectedDevices)
        {
            if (addAddress.contains(bd.getAddress()))
            {
                myBluetoothAdapter.addDevice(bd, 0, null);
            }
            if (bd.getAddress().equals(aimAddress))
            {
                myBluetoothAdapter.currentDeviceAddress = aimAddress;
            }
        }
        if (connectedDevices.size() != 0 && myBluetoothAdapter.currentDeviceAddress == null)
        {
            myBluetoothAdapter.currentDeviceAddress = connectedDevices.get(0).getAddress();
            myBluetoothAdapter.notifyDataSetChanged();
        }
        broadcastUpdate(LFBluetootService.ACTION_START_SCAN);
        // Resetting the tick count opens a new STOPTIME window, and Scanner stops the scan when
        // the window ends.
        scanTime = 0;

        if (bleAdapter.startLeScan(mLeScanCallback))
        {
            mbleService.isScanning = true;
            Log.e(TAG, "startScan successfully");
        } else
        {
            Log.e(TAG, "startScan failed");
        }
        // Repeated calls do not restart the thread, because startScanning starts it only once.
        scanner.startScanning();
    }

    /**
     * Does not stop the scan itself: it ends the window, and Scanner calls stopLeScan on its next
     * tick, within about 100 ms.
     */
    public void stopScan()
    {
        if (D) Log.d(TAG, "stopScan");
        scanTime = STOPTIME;
    }

    public boolean isScanning()
    {
        return isScanning;
    }

    public String getConnectedAddress()
    {
        return connectedAddress;
    }

    public BluetoothDevice getCurrentDevice()
    {
        return currentDevice;
    }

    private void broadcastUpdate(final String action)
    {
        final Intent intent = new Intent(action);

        sendBroadcast(intent);
    }

    /**
     * Adds the characteristic's service UUID, its own UUID and its current value bytes as extras.
     */
    @SuppressLint("NewApi")
    private void broadcastUpdate(final String action, BluetoothGattCharacteristic characteristic)
    {
        final Intent intent = new Intent(action);

        intent.putExtra(EXTRA_SERVICE_UUID, characteristic.getService().getUuid()
                .toString());
        intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristic.getUuid()
                .toString());
        final byte[] data = characteristic.getValue();
        intent.putExtra(EXTRA_DATA, data);
        Log.d(TAG, "action:===== " + action);
        sendBroadcast(intent);
    }

    /**
     * Background loop that controls how long scans run. Every 100 ms it advances
     * mbleService.scanTime, caps it at STOPTIME, and starts or stops the LE scan to match; it also
     * tracks adapter power changes.
     */
    private static class Scanner extends Thread
    {
        private final BluetoothAdapter bluetoothAdapter;
        private final BluetoothAdapter.LeScanCallback mLeScanCallback;
        /**
         * Guards start(), since a Thread may be started only once.
         */
        private boolean isStart = false;
        /**
         * Last power state seen, so the disconnected broadcast goes out once per switch-off rather
         * than on every tick.
         */
        private int bluetoothState = BluetoothAdapter.STATE_OFF;

        Scanner(BluetoothAdapter bluetoothAdapter, BluetoothAdapter.LeScanCallback leScanCallback)
        {
            this.bluetoothAdapter = bluetoothAdapter;
            mLeScanCallback = leScanCallback;
        }

        @SuppressLint("NewApi")
        public void startScanning()
        {
            if (D) Log.d(TAG, "startScanning");
            synchronized (this)
            {
                if (!isStart)
                {
                    isStart = true;
                    start();
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void run()
        {
            try
            {
                while (true)
                {
                    // Example: right after startScan sets 0, tick 3 (about 300 ms) restarts the
                    // scan if it is not running, and tick 1800 stops it. The cap keeps the counter
                    // from growing past STOPTIME.
                    mbleService.scanTime++;
                    mbleService.scanTime = (STOPTIME < mbleService.scanTime)
                            ? STOPTIME
                            : mbleService.scanTime;
                    int state = bluetoothAdapter.getState();
                    if (state == BluetoothAdapter.STATE_ON)
                    {
                        bluetoothState = BluetoothAdapter.STATE_ON;
                        if (mbleService.scanTime < STOPTIME && mbleService.scanTime > 2
                                && !mbleService.isScanning)
                        {
                            if (bluetoothAdapter.startLeScan(mLeScanCallback))
                            {
                                mbleService.isScanning = true;
                                Log.e(TAG, "startScan successfully");
                            } else
                            {
                                Log.e(TAG, "startScan failed");
                            }
                        } else if (mbleService.scanTime >= STOPTIME && mbleService.isScanning)
                        {
                            bluetoothAdapter.stopLeScan(mLeScanCallback);
                            mbleService.isScanning = false;
                            Log.e(TAG, "stopLeScan successfully");
                        }
                    } else if (state == BluetoothAdapter.STATE_TURNING_ON)
                    {
                        // While the adapter powers up the window is held at its start, so a full
                        // window begins once it is on.
                        mbleService.scanTime = 0;
                    } else if (state == BluetoothAdapter.STATE_OFF
                            && bluetoothState != BluetoothAdapter.STATE_OFF)
                    {
                        bluetoothState = BluetoothAdapter.STATE_OFF;
                        mbleService.broadcastUpdate(ACTION_GATT_DISCONNECTED);
                    } else if (state != BluetoothAdapter.STATE_ON && mbleService.isScanning())
                    {
                        mbleService.isScanning = false;
                        mbleService.stopScan();
                    }
                    Thread.sleep(100);

                }
            } catch (InterruptedException e)
            {
                // Interrupting the thread ends the loop; the finally block stops the LE scan on
                // any exit.
                return;
            } finally
            {
                if (D) Log.d(TAG, "stopScan");
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. Here close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Sets up the adapter, lists and both threads once per process; later calls return true at
     * once because mbleService is already set. Returns false if the Bluetooth manager or adapter
     * is unavailable.
     */
    @SuppressLint("NewApi")
    public boolean initialize()
    {
        if (mbleService != null)
        {
            return true;
        }
        if (bluetoothManager == null)
        {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null)
            {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bleAdapter = bluetoothManager.getAdapter();
        if (bleAdapter == null)
        {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        if (scanner == null)
        {
            scanner = new Scanner(bleAdapter, mLeScanCallback);
        }
        // The address lists are created just before CheckDevice starts, and CheckDevice does
        // nothing until mbleService is set below.
        if (checkDevice == null)
        {
            addAddress = new ArrayList<String>();
            oldAddress = new ArrayList<String>();
            checkDevice = new CheckDevice(bleAdapter);
            checkDevice.start();
        }
        myBluetoothAdapter = new BleDevicesAdapter();
        // Set before startScanning because Scanner reads scanTime through this static reference on
        // its first tick.
        mbleService = this;
        scanner.startScanning();
        gattList = new ArrayList<BluetoothGatt>();
        mTimerHandler = new Handler();
        return true;
    }

    /**
     * Drops any current GATT link and opens a direct connection (autoConnect false) to address,
     * with executor receiving the callbacks. A true result only means the attempt started. Returns
     * false for a missing adapter or address, or when no device object comes back.
     */
    @SuppressLint("NewApi")
    public boolean connect(final String address)
    {
        if (D) Log.d(TAG, "connect " + address);
        if (bleAdapter == null || address == null)
        {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified\u672a\u6307\u660e address.");
            return false;
        }
        if (gatt != null)
        {
            gatt.disconnect();
            gatt.close();
        }
        aimAddress = address;

        final BluetoothDevice device = bleAdapter.getRemoteDevice(aimAddress);
        if (device == null)
        {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // connectGatt already begins connecting; connect() below is then called on the same
        // object.
        gatt = device.connectGatt(this, false, executor);
        if (D) Log.d(TAG, "Trying to create a new connection, " + executor);
        connectionState = STATE_CONNECTING;
        if (gatt != null)
        {
            gatt.connect();
        }
        // Remembers the address for CheckDevice, once per address.
        if (!oldAddress.contains(address))
        {
            oldAddress.add(address);
        }

        return true;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean disconnect(final String address)
    {
        if (address == null) return false;
        if (D) Log.d(TAG, "disconnect " + address);
        if (bleAdapter == null || address == null)
        {
            Log.w(TAG,
                    "BluetoothAdapter not initialized or unspecified\u672a\u6307\u660e address.");
            return false;
        }
        final BluetoothDevice device = bleAdapter.getRemoteDevice(address);
        if (device == null)
        {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        if (gatt != null)
        {
            if (gatt.getDevice().getAddress().equals(address))
            {
                gatt.disconnect();
                gatt.close();
                gatt = null;
                connectionState = STATE_DISCONNECTED;
                if (aimAddress.equals(address))
                {
                    aimAddress = null;
                }
                removePassword(address);
                broadcastUpdate(LFBluetootService.ACTION_GATT_DISCONNECTED);
                if (mbleService.isScanning)
                {
                    mbleService.stopScan();
                }
                mbleService.startScan();
            }
        }
        return true;
    }

    public String getAimAddress()
    {
        return aimAddress;
    }

    /**
     * Releases the current GATT object if there is one; the field keeps pointing at it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void close()
    {
        if (gatt == null)
        {
            return;
        }
        gatt.close();
    }

    @SuppressLint("NewApi")
    public void readCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        if (bleAdapter == null || gatt == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    @SuppressLint("NewApi")
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        if (bleAdapter == null || gatt == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        gatt.writeCharacteristic(characteristic);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean readRemoteRssi()
    {
        if (bleAdapter == null || gatt == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return gatt.readRemoteRssi();
    }

    @SuppressLint("NewApi")
    public List<BluetoothGattService> getSupportedGattServices()
    {
        if (gatt == null)
            return null;
        return gatt.getServices();
    }

    @SuppressLint("NewApi")
    public void sendString(String string)
    {
        if (D) Log.w(TAG, "sendString------" + string);
        try
        {
            sendData(string.getBytes("UTF-8"));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void sendHexString(String string)
    {
        try
        {
            sendData(BytesUtils.StringToBytes(string));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public void sendData(byte[] data)
    {
        if (bleAdapter == null || gatt == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (writeCharacteristic != null)
        {
            if (D) Log.w(TAG, "sendData(" + data.length + ")" + data);
            writeCharacteristic.setValue(data);
            gatt.writeCharacteristic(writeCharacteristic);
        }
        Log.w("String_sendData==", BytesUtils.BytesToString(data));
    }

    @SuppressLint("NewApi")
    public void sendDataReturn(byte[] data)
    {
        if (bleAdapter == null || gatt == null)
        {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        if (writeCharacteristic != null)
        {
            if (D) Log.w(TAG, "sendData(" + data.length + ")" + data);
            writeCharacteristic.setValue(data);
            boolean ver;
            do
            {
                ver = gatt.writeCharacteristic(writeCharacteristic);
            } while (!ver && connectionState == STATE_CONNECTED);
            Log.w("String_ver==", ver + "  sendData==" + BytesUtils.BytesToString(data));
        }
    }

    /**
     * PINs live in the app's shared preferences keyed by device address; null means none is saved.
     */
    public String getPassword(String address)
    {
        String password = MyApplication.preferences.getString(address, null);
        if (D)
            Log.w(TAG, "getPassword password(" + address + "): " + (password != null ? "found" : "null"));
        return password;
    }

    /**
     * Stores the PIN under the address and under oldPassword; commit writes synchronously.
     */
    public void savePassword(String address, String password)
    {
        SharedPreferences.Editor editor = MyApplication.preferences.edit();
        editor.putString(address, password);
        editor.putString("oldPassword", password);
        editor.commit();
        if (D)
            Log.w(TAG, "savePassword password(" + address + ")");
    }

    /**
     * Deletes the PIN for this address, which stops onLeScan from connecting to it on its own.
     */
    public void removePassword(String address)
    {
        SharedPreferences.Editor editor = MyApplication.preferences.edit();
        editor.remove(address);
        editor.commit();
    }

    public void showToast(String msg, boolean isLong)
    {
        if (isLong)
        {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else
        {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every 3 s compares the system's GATT-connected devices with the service's view of which
     * board is current.
     */
    private static class CheckDevice extends Thread
    {
        private final BluetoothAdapter bluetoothAdapter;

        CheckDevice(BluetoothAdapter bluetoothAdapter)
        {
            this.bluetoothAdapter = bluetoothAdapter;
        }

        @SuppressLint("NewApi")
        public void run()
        {
            try
            {
                while (true)
                {
                    if (mbleService != null && mbleService.oldAddress != null)
                    {
                        List<BluetoothDevice> connectedDevices = mbleService.bluetoothManager
                                .getConnectedDevices(BluetoothProfile.GATT);
                        Log.e(TAG, "connected(aim:" + mbleService.aimAddress + ") size "
                                + connectedDevices.size() + "---" + connectedDevices);
                        // With one connected device, it is adopted as current only if the list's
                        // current address matches neither aimAddress nor that device. Example: aim
                        // A, current B, connected C makes C current and confirmed and sends
                        // ACTION_GATT_CONNECTED; with current A nothing changes.
                        if (connectedDevices.size() == 1)
                        {
                            if (!(TextUtils.equals(mbleService.myBluetoothAdapter.currentDeviceAddress, mbleService.aimAddress)
                                    || connectedDevices.get(0).getAddress()
                                    .equals(mbleService.myBluetoothAdapter.currentDeviceAddress)))
                            {
                                mbleService.connectedAddress = connectedDevices.get(0).getAddress();
                                mbleService.myBluetoothAdapter.currentDeviceAddress = connectedDevices.get(0).getAddress();

                                mbleService
                                        .broadcastUpdate(LFBluetootService.ACTION_GATT_CONNECTED);
                            }
                        } else if (connectedDevices.size() > 1)
                        {
                            // With several devices, the aim device is marked current and
                            // announced, and each other device's GATT object in gattList is closed
                            // and removed.
                            for (BluetoothDevice bd : connectedDevices)
                            {
                                if (bd.getAddress().equals(mbleService.aimAddress))
                                {
                                    mbleService.myBluetoothAdapter.currentDeviceAddress = mbleService.aimAddress;
                                    mbleService
                                            .broadcastUpdate(LFBluetootService.ACTION_GATT_CONNECTED);
                                } else
                                {
                                    // Close any extra connection that is not the target device
                                    for (int i = 0; i < mbleService.gattList.size(); i++)
                                    {
                                        String addss = mbleService.gattList.get(i).getDevice()
                                                .getAddress();
                                        if (bd.getAddress().equals(addss))
                                        {
                                            mbleService.gattList.get(i).close();
                                            mbleService.gattList.remove(i);
                                        }
                                    }
                                    Log.i(TAG, "mbleService.gattHashMap" + bd.getAddress());
                                }
                            }
                        } else if (connectedDevices.size() == 0)
                        {
                            // With no connected device, no board counts as confirmed.
                            if (mbleService.connectedAddress != null)
                            {
                                mbleService.connectedAddress = null;
                            }
                        }
                    }
                    Thread.sleep(3000);
                }

            } catch (InterruptedException e)
            {
                return;
            }
        }
    }


    // Reverses the byte order of the UUID as it appears in advertisement data
    private String UuidFilter(String uuid)
    {
        String uuidFilter = "";
        String s = uuid.replace("-", "");
        // Example: 0011-2233 becomes 00112233, and taking two-character pairs from the end yields
        // 33221100; for an odd length the first character is dropped.
        for (int i = 0; i < s.length() / 2; i++)
        {
            uuidFilter = uuidFilter + s.substring(s.length() - (2 * i) - 2, s.length() - 2 * i);
        }
        return uuidFilter;
    }



}
