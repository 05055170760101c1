package com.ellavia.hover1.bluetoothcore;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

/**
 * The GATT callback the service hands to connectGatt. It declares the connection-parameter
 * callback, which the SDK keeps hidden, so the service can override it.
 */
public class BluetoothGattExecutor extends BluetoothGattCallback {

    /** Called by the stack when the connection interval, latency or timeout changes. */
    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
    }
}
