/*
 * A stand-in for the board hardware: the Bluetooth LE controller of the self-balancing board, for
 * runs under Robolectric. It is not the device; it plays it through Robolectric's Bluetooth shadows:
 * it advertises a scan record holding the service UUID, serves the GATT service the app looks for
 * (write …df11, notify …df14, CCCD 2902 on both), keeps every frame the app writes and answers from
 * the state it keeps (power, gear, lamps, karting, shutdown minutes, cyclocomputer level, mode,
 * light setting, name, PIN accepted). Replies and telemetry come as notifications on the main looper.
 *
 * API for tests of every area:
 *   Board b = Board.install("14", "123456"); // phone Bluetooth on; a board of model 14 with that PIN
 *                                            // advertises (a second install: a second board)
 *   LFBluetootService s = Board.bindService(); // binds the app's service and initializes it as
 *                                            // MainActivity does (MainActivity's own bindService works too)
 *   b.connectApp();          // saves the PIN for b.address, binds the service if need be, and waits
 *                            // until it has scanned, connected, sent CODE=<pin> and had CODE_OK
 *   b.written()              // every frame the app wrote, upper-case hex, in order
 *   b.writtenText()          // the same frames as text
 *   b.send("AAF7000111BB")   // one notification from the board (hex)
 *   b.ride(80, 150, 123, 4567) // telemetry: F1 battery % + speed 0.1 km/h, F2/F3 trip/total 0.1 km
 *                            // (total under F2 for models 13/18), F5 temperature/current, 3A 1A 20 frame
 *   b.faults(2, 4)           // items the next self-check reports faulty (none given: all OK)
 *   b.drop()                 // the board goes off: link lost, no more advertising
 *   b.connected()            // whether the app holds the link
 * It answers: GETAUTH → AUTH_OK; CODE=<pin> → CODE_OK / CODE_NG; GETDEVID → imoogoo-hover<model>;
 * AA0F/AA1B/AA3B (power, head, tail) → F7; AA5F/AA7F (gear) and AAF6 (karting) → F6; AABF → FA;
 * AA9F01 → F9 (hardware 1.2, software 2.3); AA8F01 → 3A 1A 52 self-check; +INS? → F6, FA;
 * +TIM=L? → +TIM=L<n>; +MODE? → +MODE=<n>; LGHT+? → LGHT+<setting>; +TIM=Ln, +MODE=n, LGHT+…,
 * SN+<name> are kept; other frames (lights AA33…, RDA+…, sound AA2F…) are only logged.
 */
package standin.board;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ellavia.hover1.Wait;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.utils.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

public final class Board {
    private static final UUID SERVICE = UUID.fromString("b939df10-e34e-11e5-91a5-0002a5d5c51b");
    private static final UUID WRITE = UUID.fromString("b939df11-e34e-11e5-91a5-0002a5d5c51b");
    private static final UUID NOTIFY = UUID.fromString("b939df14-e34e-11e5-91a5-0002a5d5c51b");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    private static final List<Board> boards = new ArrayList<>();
    private static Application installedIn;

    public final String address;
    public final String model;
    private final String pin;
    private final Application app;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notify;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback appCallback;
    private volatile boolean linked, off, pinOk;

    private boolean power = true, head, tail, karting;
    private int accel = 2, speed = 3, minutes = 10, level = 1, mode, battery = 80;
    private String light = "AE05FF0000";
    private int[] faults = {};

    private Board(Application app, String model, String pin, String address) {
        this.app = app;
        this.model = model;
        this.pin = pin;
        this.address = address;
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        for (BluetoothGattCharacteristic c : new BluetoothGattCharacteristic[] {write, notify}) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName("Board-" + model);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            appCallback = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(new Link(appCallback));
            shadowOf(g).addDiscoverableService(service);
        });
    }

    /** A board of this model ("01".."18") and PIN, advertising; the phone's Bluetooth LE is on. */
    public static synchronized Board install(String model, String pin) {
        Application app = RuntimeEnvironment.getApplication();
        if (installedIn != app) {
            newProcess(app);
        }
        Board b = new Board(app, model, pin, String.format("00:11:22:33:44:%02X", boards.size() + 1));
        boards.add(b);
        Thread radio = new Thread(() -> {
            while (b.alive()) {
                b.main.post(b::advertise);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        radio.setDaemon(true);
        radio.start();
        return b;
    }

    /** A new test is a new process: the service's static instance and threads go (earlier boards are off). */
    private static void newProcess(Application app) {
        boards.clear();
        Object old = ReflectionHelpers.getStaticField(LFBluetootService.class, "mbleService");
        if (old != null) {
            ((Thread) ReflectionHelpers.getField(old, "scanner")).interrupt();
            ((Thread) ReflectionHelpers.getField(old, "checkDevice")).interrupt();
            ReflectionHelpers.setStaticField(LFBluetootService.class, "mbleService", null);
        }
        installedIn = app;
        shadowOf(adapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        LFBluetootService service = Robolectric.setupService(LFBluetootService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LFBluetootService.class), service.onBind(null));
    }

    /** On, and in the test that installed it (its posts and threads outlive the test). */
    private boolean alive() {
        return !off && current();
    }

    private boolean current() {
        return RuntimeEnvironment.getApplication() == app;
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Binds the app's service and initializes it, as MainActivity's ServiceConnection does. */
    public static LFBluetootService bindService() {
        Context app = RuntimeEnvironment.getApplication();
        LFBluetootService[] bound = new LFBluetootService[1];
        app.bindService(new Intent(app, LFBluetootService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((LFBluetootService.LocalBinder) binder).getService();
                bound[0].initialize();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Wait.until(() -> bound[0] != null);
        return bound[0];
    }

    /** Saves the PIN for this board as the app does after CODE_OK, then waits for the app to connect. */
    public Board connectApp() {
        MyApplication.preferences.edit().putString(address, pin).commit();
        if (LFBluetootService.getInstent() == null) {
            bindService();
        }
        Wait.until(() -> pinOk);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public List<String> written() {
        List<String> out = new ArrayList<>();
        synchronized (written) {
            for (byte[] f : written) {
                out.add(HEX.formatHex(f));
            }
        }
        return out;
    }

    public List<String> writtenText() {
        List<String> out = new ArrayList<>();
        synchronized (written) {
            for (byte[] f : written) {
                out.add(new String(f, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    public boolean connected() {
        return linked;
    }

    public void send(String hex) {
        reply(HEX.parseHex(hex));
    }

    public synchronized void ride(int battery, int speedTenthKmh, int trip, int total) {
        this.battery = battery;
        boolean swapped = model.equals("13") || model.equals("18");
        reply(frame(0xF1, battery, speedTenthKmh));
        reply(frame(0xF2, (swapped ? total : trip) >> 8, swapped ? total : trip));
        reply(frame(0xF3, (swapped ? trip : total) >> 8, swapped ? trip : total));
        reply(frame(0xF5, 30, 5));
        reply(bytes(0x3A, 0x1A, 0x20, 0, battery, speedTenthKmh >> 8, speedTenthKmh, trip >> 8, trip,
                total >> 16, total >> 8, total, 0x0D, 0x0A));
    }

    public synchronized void faults(int... items) {
        faults = items;
    }

    public void drop() {
        off = true;
        if (linked) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    private void advertise() {
        if (linked || !alive()) {
            return;
        }
        List<BluetoothAdapter.LeScanCallback> scans;
        try {
            scans = new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            return; // the app is starting a scan just now; the next advertisement reaches it
        }
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(SERVICE.getMostSignificantBits())
                .putLong(SERVICE.getLeastSignificantBits());
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.writeBytes(bytes(2, 0x01, 0x06, 17, 0x07)); // flags; complete list of 128-bit UUIDs
        for (int i = 15; i >= 0; i--) {
            record.write(uuid.get(i)); // little-endian
        }
        record.write(name.length + 1);
        record.write(0x09); // complete local name
        record.writeBytes(name);
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, -60, record.toByteArray());
        }
    }

    /** A frame the app wrote: logged, kept in the state, answered. */
    private synchronized void receive(byte[] f) {
        if (!linked || !alive()) {
            return; // a write on a dead link, or from an earlier test's thread, reaches no board
        }
        written.add(f);
        if (f.length == 5 && (f[0] & 0xFF) == 0xAA && (f[4] & 0xFF) == 0xBB) {
            command(f[1] & 0xFF, f[2] & 0xFF);
            return;
        }
        String text = new String(f, StandardCharsets.UTF_8);
        if (text.equals("GETAUTH")) {
            reply("AUTH_OK");
        } else if (text.startsWith("CODE=")) {
            pinOk = text.substring(5).equals(pin);
            reply(pinOk ? "CODE_OK" : "CODE_NG");
        } else if (text.equals("GETDEVID")) {
            reply("imoogoo-hover" + model);
        } else if (text.equals("+INS?")) {
            reply(gear());
            reply(frame(0xFA, minutes, 0));
        } else if (text.equals("+TIM=L?")) {
            reply("+TIM=L" + level);
        } else if (text.startsWith("+TIM=L")) {
            level = Integer.parseInt(text.substring(6));
        } else if (text.equals("+MODE?")) {
            reply("+MODE=" + mode);
        } else if (text.startsWith("+MODE=")) {
            mode = Integer.parseInt(text.substring(6));
        } else if (text.equals("LGHT+?")) {
            reply("LGHT+" + light);
        } else if (text.startsWith("LGHT+")) {
            light = text.substring(5);
        } else if (text.startsWith("SN+")) {
            shadowOf(device).setName(text.substring(3));
        }
    }

    private void command(int cmd, int val) {
        switch (cmd) {
            case 0x0F: power = val == 1; reply(lamps()); break;
            case 0x1B: head = val == 1; reply(lamps()); break;
            case 0x3B: tail = val == 1; reply(lamps()); break;
            case 0x5F: accel = val; reply(gear()); break;
            case 0x7F: speed = val; reply(gear()); break;
            case 0xF6: karting = val == 1; reply(gear()); break;
            case 0xBF: minutes = val; reply(frame(0xFA, minutes, 0)); break;
            case 0x9F: if (val == 1) reply(frame(0xF9, 12, 23)); break;
            case 0x8F:
                if (val == 1) {
                    for (int item : faults.length == 0 ? new int[] {0} : faults) {
                        reply(bytes(0x3A, 0x1A, 0x52, 0, battery, 5, 0, 0, item == 0 ? 0 : 0x20 + item, 0, 0, 0, 0x0D, 0x0A));
                    }
                }
                break;
            default: break;
        }
    }

    /** F7: high nibbles of H and L the head and tail lamps, low nibble of L the power (off 0; 2 on model 11). */
    private byte[] lamps() {
        return frame(0xF7, head ? 0x10 : 0, (tail ? 0x10 : 0) | (power ? 1 : model.equals("11") ? 2 : 0));
    }

    /** F6: H karting nibble and the 5F value, high nibble of L the 7F value (3 L, 6 M, 9 H). */
    private byte[] gear() {
        return frame(0xF6, (karting ? 0x10 : 0) | (accel & 0x0F), (speed & 0x0F) << 4);
    }

    /** AA cmd H L chk BB, chk the number of zero bits in cmd, H and L. */
    private static byte[] frame(int cmd, int h, int l) {
        int zeros = 24 - Integer.bitCount(cmd & 0xFF) - Integer.bitCount(h & 0xFF) - Integer.bitCount(l & 0xFF);
        return bytes(0xAA, cmd, h, l, zeros, 0xBB);
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    private void reply(String text) {
        reply(text.getBytes(StandardCharsets.UTF_8));
    }

    /** One notification, delivered on the main looper as the stack delivers it. */
    private void reply(byte[] value) {
        main.post(() -> {
            if (linked && alive()) {
                notify.setValue(value);
                appCallback.onCharacteristicChanged(gatt, notify, value);
            }
        });
    }

    /** Between the app's GATT client and its callback: sees the link come and go and the writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            boolean up = state == BluetoothProfile.STATE_CONNECTED;
            linked = up;
            if (!up) {
                pinOk = false;
            }
            main.post(() -> { // the stack reports it later, and not at all to a closed client
                if (!current()) {
                    return;
                }
                List<?> listed = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
                listed.removeIf(d -> ReflectionHelpers.callInstanceMethod(d, "device") == device);
                if (up) {
                    shadowOf(app.getSystemService(BluetoothManager.class))
                            .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                }
                if (!shadowOf(g).isClosed()) {
                    to.onConnectionStateChange(g, status, state);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            receive(c.getValue().clone());
            to.onCharacteristicWrite(g, c, status);
        }
    }
}
