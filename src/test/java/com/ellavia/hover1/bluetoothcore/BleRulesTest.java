package com.ellavia.hover1.bluetoothcore;

import static org.junit.Assert.assertArrayEquals;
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
import java.util.List;

import standin.board.Board;

/** The rules the board link rests on: hex text, the 5-byte frame checksum, the scan-record filter. */
@RunWith(RobolectricTestRunner.class)
public class BleRulesTest {

    @Test
    public void hexHelpers() {
        assertEquals("0AF1007F", BytesUtils.BytesToString(new byte[] {0x0A, (byte) 0xF1, 0x00, 0x7F}));
        assertArrayEquals(new byte[] {(byte) 0xAA, 0x0F, (byte) 0xBB}, BytesUtils.StringToBytes("aA0fBb"));
    }

    @Test
    public void soundFrameCarriesTheZeroBitChecksum() {
        Board board = Board.install("13", "123456").connectApp();
        BytesUtils.sendSound();
        List<String> written = board.written();
        String frame = written.get(written.size() - 1);
        int cmd = Integer.parseInt(frame.substring(2, 4), 16);
        int val = Integer.parseInt(frame.substring(4, 6), 16);
        assertEquals("AA", frame.substring(0, 2));
        assertEquals("BB", frame.substring(8));
        assertEquals(16 - Integer.bitCount(cmd) - Integer.bitCount(val), Integer.parseInt(frame.substring(6, 8), 16));
    }

    @Test
    public void scanListsOnlyRecordsWithTheServiceUuidLittleEndian() {
        Board board = Board.install("05", "123456");
        LFBluetootService service = Board.bindService();
        Wait.until(() -> service.getBleDevicesAdapter().getCount() == 1);
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        byte[] bigEndian = ByteBuffer.allocate(18).put((byte) 17).put((byte) 7)
                .putLong(LFBluetootService.deviceService.getMostSignificantBits())
                .putLong(LFBluetootService.deviceService.getLeastSignificantBits()).array();
        shadowOf(adapter).getLeScanCallbacks().iterator().next()
                .onLeScan(adapter.getRemoteDevice("00:11:22:33:44:99"), -40, bigEndian);
        assertEquals(1, service.getBleDevicesAdapter().getCount());
        assertEquals(board.address, service.getBleDevicesAdapter().getDevice(0).getAddress());
    }
}
