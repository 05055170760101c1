/*
 * Keeps the BLE devices seen during a scan, one row per address, and draws each row with its name,
 * address, last RSSI and a mark on the connected one. The device list and the RSSI map change
 * together and only on the main looper: addDevice, clear, clearButDevices and notifyDataSetChanged
 * all route their work through onMain. onMain runs it at once on the main thread or posts it there
 * from any other thread. Callers must call setContext before the first draw, and must call
 * notifyDataSetChanged after changes, because the mutators do not notify.
 */
package com.ellavia.hover1.bluetoothcore;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavia.hover1.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The boards found by the scan, one row each: name, address, RSSI and a mark on the connected one.
 * The scan and GATT threads change it too, so every change runs on the main looper.
 */
public class BleDevicesAdapter extends BaseAdapter {

    /** Address of the connected board, whose row is marked. */
    public String currentDeviceAddress;

    /**
     * Rows in order of first sighting, where the index is the list position.
     */
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    /**
     * The last RSSI per address. Its keys are exactly the addresses in devices, because every
     * mutator changes both, which lets addDevice spot repeats.
     */
    private final Map<String, Integer> rssis = new HashMap<String, Integer>();
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * On the main thread the change is applied before this returns. From another thread it lands
     * later, in post order.
     */
    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    /** Adds the board once per address; a later scan only updates its RSSI. */
    public void addDevice(final BluetoothDevice device, final int rssi, String scanHex) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // A second sighting of an address keeps its row and position and only replaces the
                // RSSI: -70 then -62 shows -62 dBm.
                if (!rssis.containsKey(device.getAddress())) {
                    devices.add(device);
                }
                rssis.put(device.getAddress(), rssi);
            }
        });
    }

    public void clear() {
        onMain(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                rssis.clear();
            }
        });
    }

    /** Keeps only the rows of the given boards. */
    public void clearButDevices(final List<BluetoothDevice> keep) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Walks backwards so that removing index i does not shift the indexes still to be
                // visited.
                for (int i = devices.size() - 1; i >= 0; i--) {
                    // contains relies on BluetoothDevice.equals, which compares addresses.
                    if (!keep.contains(devices.get(i))) {
                        rssis.remove(devices.remove(i).getAddress());
                    }
                }
            }
        });
    }

    public BluetoothDevice getDevice(int position) {
        // A position past the end gives null instead of throwing, but a negative position still
        // throws.
        return position < devices.size() ? devices.get(position) : null;
    }

    @Override
    public void notifyDataSetChanged() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Calls the BaseAdapter method, because an unqualified notifyDataSetChanged here
                // would reach this override again and keep posting itself.
                BleDevicesAdapter.super.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflates with the context from setContext, so it must be set before the first row
            // draws.
            view = LayoutInflater.from(context).inflate(R.layout.item_ble_device, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        // getName can be null for a device that advertised no name, and such a row shows Unknown.
        String name = device.getName();
        ((TextView) view.findViewById(R.id.device_name)).setText(name != null ? name : "Unknown");
        ((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
        ((TextView) view.findViewById(R.id.device_rssi)).setText(rssis.get(device.getAddress()) + " dBm");
        // Only the row whose address equals currentDeviceAddress shows the mark, and a null
        // address marks none.
        view.findViewById(R.id.device_connected).setVisibility(
                device.getAddress().equals(currentDeviceAddress) ? View.VISIBLE : View.GONE);
        return view;
    }
}
