/*
 * Checks the scan-record filter by handing the service's registered LE scan callback a record that
 * carries the service UUID in big-endian byte order. The test expects the device list to keep only
 * the board found by the real scan.
 */
package com.ellavia.hover1.bluetoothcore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.ellavia.hover1.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

import standin.board.Board;

/** The rule the board link rests on: the scan-record filter. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {

    @Test
    public void scanListsOnlyRecordsWithTheServiceUuidLittleEndian() {
        Board board = Board.install("05", "123456");
        LFBluetootService service = Board.bindService();
        Wait.until(() -> service.getBleDevicesAdapter().getCount() == 1);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        // The 18 bytes are a length byte of 17 (the type byte plus 16 UUID bytes), then the type
        // byte, then the UUID with its most significant half first, which is the byte order the
        // test name says the filter must refuse.
        byte[] bigEndian = ByteBuffer.allocate(18).put((byte) 17).put((byte) 7)
                .putLong(LFBluetootService.deviceService.getMostSignificantBits())
                .putLong(LFBluetootService.deviceService.getLeastSignificantBits()).array();
        // iterator().next() throws if no LE scan is running, so this relies on the wait above.
        shadowOf(adapter).getLeScanCallbacks().iterator().next()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:99"), -40, bigEndian);
        // The count stays 1 and the address is still the board's, so the big-endian record added
        // no row.
        assertEquals(1, service.getBleDevicesAdapter().getCount());
        assertEquals(board.address, service.getBleDevicesAdapter().getDevice(0).getAddress());
    }
}
