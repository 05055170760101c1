/*
 * Drives DiscoverActivity and LFBluetootService against Board under Robolectric. The flows covered
 * are listing boards by scan, PIN dialogs, saving an accepted PIN in MyApplication.preferences
 * under the board's address, the three-try wrong-PIN rule, linking by itself to a board whose PIN
 * is saved, and a dropped link seen from MainActivity. Every test but the no-BLE one installs a
 * Board before binding the service, either in discover() or through Board.bindService(). The
 * service answers on other threads, so results are polled with Wait.until rather than read at
 * once.
 */
package com.ellavia.hover1.bluetoothcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.activity.MainActivity;
import com.ellavia.hover1.activity.MainActivityTest;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.board.Board;

/** The board list, the PIN and the lost link, against the stand-in board. */
@RunWith(RobolectricTestRunner.class)
public class BoardLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by discover() or by the no-BLE test, so a test can reach the activity's views and run
     * its lifecycle to destroy.
     */
    private ActivityController<DiscoverActivity> screen;

    /** DiscoverActivity as VehicleFragment's Bluetooth button starts it, the service bound as by MainActivity. */
    private ListView discover() {
        Board.bindService();
        screen = Robolectric.buildActivity(DiscoverActivity.class, new Intent(app, DiscoverActivity.class)).setup();
        ListView list = screen.get().findViewById(R.id.listView);
        // Returns only once the scan has listed the one installed board, so row() can always ask
        // for position 0.
        Wait.until(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    private View row(ListView list) {
        // A null convertView makes the adapter build a new row each call, so a row read after a
        // change shows the adapter's current state.
        return list.getAdapter().getView(0, null, list);
    }

    /** Waits for a new PIN dialog, types the PIN and presses OK. */
    private AlertDialog enterPin(AlertDialog previous, String pin) {
        // Compares by identity: the first call passes null, and later calls pass the dialog just
        // answered, so only a newly shown PIN dialog is taken.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void scanListsTheBoard() {
        Board board = Board.install("05", "123456");
        ListView list = discover();
        // A result with empty permission and grant arrays must not break the screen; the test goes
        // on to use it.
        screen.get().onRequestPermissionsResult(18, new String[0], new int[0]); // the location request was interrupted
        TextView scan = list.getRootView().findViewById(R.id.top_action_tv);
        scan.performClick(); // Stop
        assertEquals("Scan", scan.getText().toString());
        // The flag clears on another thread; clicking before it does would not start the fresh
        // scan checked below.
        Wait.until(() -> !LFBluetootService.getInstent().isScanning()); // the scan thread stops it
        scan.performClick(); // Scan: the list is emptied and filled again
        // The count is 0 right after the click, so the list is emptied at once, before the new
        // scan refills it.
        assertEquals(0, list.getAdapter().getCount());
        Wait.until(() -> list.getAdapter().getCount() == 1);
        View row = row(list);
        assertEquals("Board-05", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(board.address, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
        // No PIN has been sent yet, so the connected mark must be hidden.
        assertEquals(View.GONE, row.findViewById(R.id.device_connected).getVisibility());
    }

    @Test
    public void rightPinConnectsAndIsSavedForTheBoard() {
        Board board = Board.install("14", "123456");
        ListView list = discover();
        shadowOf(list).performItemClick(0);
        enterPin(null, "123456");
        // The saved value is keyed by the board's address, and it appears only after the board
        // accepts the PIN.
        Wait.until(() -> "123456".equals(MyApplication.preferences.getString(board.address, null)));
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.device_connected).getVisibility());
        Wait.forMillis(400); // GETDEVID follows
        // Style 14 reaches the "carStyle" preference only after the device-id exchange that
        // follows the link.
        Wait.until(() -> "14".equals(MyApplication.preferences.getString("carStyle", null)));
        Wait.forMillis(1000);
        // Any dialog shown after the PIN dialog that is not an AlertDialog would fail this check.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // no speaker dialog for style 14
    }

    @Test
    public void speakerDialogIsNotShownOnceTheScreenIsLeft() {
        Board board = Board.install("05", "123456");
        ListView list = discover();
        shadowOf(list).performItemClick(0);
        AlertDialog pin = enterPin(null, "123456");
        // The connecting indicator going away marks the accepted PIN.
        Wait.until(() -> list.getRootView().findViewById(R.id.discover_connecting).getVisibility() == View.GONE); // CODE_OK
        list.getRootView().findViewById(R.id.top_action_back).performClick();
        // The screen is fully destroyed before the one-second wait, so anything it schedules runs
        // after it is gone.
        screen.pause().stop().destroy();
        Wait.forMillis(1000);
        // The PIN dialog is still the latest dialog, so nothing was shown for the destroyed
        // screen.
        assertEquals(pin, ShadowDialog.getLatestDialog());
    }

    @Test
    public void phoneWithoutBluetoothLeClosesTheBoardList() {
        // The feature is switched off before setup(), so the activity's creation already sees a
        // phone without BLE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        screen = Robolectric.buildActivity(DiscoverActivity.class, new Intent(app, DiscoverActivity.class)).setup();
        assertTrue(screen.get().isFinishing());
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }

    @Test
    public void wrongPinAsksAgainAndTheThirdForgetsTheBoard() {
        Board board = Board.install("05", "123456");
        ListView list = discover();
        shadowOf(list).performItemClick(0);
        AlertDialog first = enterPin(null, "000000");
        AlertDialog second = enterPin(first, "111111");
        // By now at least one wrong PIN has been refused, and the refusal toast is the latest one.
        assertEquals(app.getString(R.string.bluetooth_alert_connect_error1_message), ShadowToast.getTextOfLatestToast());
        enterPin(second, "222222");
        // The third wrong PIN must end the link on the board's side.
        Wait.until(() -> !board.connected());
        assertEquals(app.getString(R.string.bluetooth_alert_connect_error3_message), ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.preferences.getString(board.address, null));
        // Exactly three CODE= writes reach the board, so there is no fourth try after the third
        // refusal.
        assertEquals(3, board.writtenText().stream().filter(s -> s.startsWith("CODE=")).count());
        Board known = Board.install("14", "654321"); // let go of the first, a known board is linked by itself
        // commit() writes at once, so the saved PIN is there when the service meets the new board
        // and sends it unasked.
        MyApplication.preferences.edit().putString(known.address, "654321").commit();
        Wait.until(() -> known.writtenText().contains("CODE=654321"));
        Wait.until(known::connected);
    }

    @Test
    public void savedPinIsSentByItselfAfterAnUnknownBoardWasSeen() {
        // This board's PIN is saved nowhere, so the service can only list it, not link it.
        Board.install("05", "999999");
        LFBluetootService service = Board.bindService();
        Wait.until(() -> service.getBleDevicesAdapter().getCount() == 1);
        Board mine = Board.install("14", "123456");
        MyApplication.preferences.edit().putString(mine.address, "123456").commit();
        Wait.until(() -> mine.writtenText().contains("CODE=123456"));
        // The service must end up linked to the second board, so having seen the unknown first
        // board does not block the saved-PIN link.
        Wait.until(() -> mine.address.equals(service.getConnectedAddress()));
    }

    @Test
    public void droppedLinkShowsTheToastResetsTheLabelAndScansAgain() {
        Board board = Board.install("05", "123456");
        // Gives a MainActivity already linked to the board.
        MainActivity main = MainActivityTest.connected(board);
        TextView label = main.findViewById(R.id.main_top_bluetooth);
        Wait.until(() -> "Connected".equals(label.getText().toString()));
        board.drop();
        Wait.until(() -> app.getString(R.string.bluetooth_alert_disconnected).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(board.connected());
        assertEquals("Connect", label.getText().toString());
        // After the drop, the toast shows, the board reports no link, the label reads Connect
        // again, and the service is scanning once more.
        assertTrue(LFBluetootService.getInstent().isScanning());
    }
}
