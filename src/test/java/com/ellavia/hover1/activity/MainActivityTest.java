/*
 * Checks MainActivity under Robolectric with a Board installed and the TestServer answering. It
 * covers the bottom tabs, the ride values the board reports, the frames each control writes and
 * how the screen follows the board's replies, back-to-exit and the store update dialog. The static
 * builders main(), connected() and unbound() create the activity in three states, and
 * SettingActivityTest reuses them. Tests talk to the board through Board's written(),
 * writtenText() and send(). They read the app's state from MyApplication.preferences, mostly its
 * carStyle key.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.bluetoothcore.LFBluetootService;
import com.ellavia.hover1.fragment.MeFragment;
import com.ellavia.hover1.fragment.VehicleFragment;
import com.ellavia.hover1.map.GPSActivity;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.board.Board;
import standin.server.HoverServer;

/** The main screen with the stand-in board and server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** MainActivity as the sign-in chooser and the login open it; the server and the phone's Bluetooth are there. */
    public static MainActivity main() {
        Board.install("05", "000000"); // a board nearby, not this phone's: the service runs
        return build();
    }

    private static MainActivity build() {
        // Runs before the activity is created, so whatever it sets up is already in place during
        // onCreate.
        TestServer.url();
        // setup() drives the activity through create, start and resume, so every builder returns a
        // resumed activity.
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /** MainActivity with this board (installed before) connected and its model read. */
    public static MainActivity connected(Board board) {
        MainActivity main = build();
        board.connectApp();
        // The model counts as read once the app stores it as carStyle. A style stored earlier, as
        // in modelIdSetsStyleAndTheLightsButton, must be replaced by the board's model before this
        // wait passes.
        Wait.until(() -> board.model.equals(MyApplication.preferences.getString("carStyle", null)));
        return main;
    }

    /** MainActivity before the bind of its service has gone through: the service has no instance yet. */
    static MainActivity unbound() {
        Board.install("05", "000000"); // a board nearby, not this phone's
        Application app = RuntimeEnvironment.getApplication();
        // Declaring the service unbindable makes the bind fail, so LFBluetootService never gets an
        // instance and tests can use controls before any bind goes through.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LFBluetootService.class));
        return build();
    }

    static String text(MainActivity main, int id) {
        // Only for views that are TextViews; the text comes back as a plain String for equals
        // checks.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsMeFragmentAndSportsOpensTheRide() {
        MainActivity main = main();
        // Index 0 holds the VehicleFragment, and index 1 holds the MeFragment once it has been
        // shown.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof VehicleFragment && tabs.get(0).isVisible());
        main.findViewById(R.id.main_bottom_me).performClick();
        // Lets the fragment transaction from the tab click run before visibility is read.
        Wait.forMillis(0);
        tabs = main.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(1) instanceof MeFragment && tabs.get(1).isVisible());
        assertFalse(tabs.get(0).isVisible());
        main.findViewById(R.id.main_bottom_vehicle).performClick();
        Wait.forMillis(0);
        assertTrue(tabs.get(0).isVisible() && !tabs.get(1).isVisible());
        main.findViewById(R.id.main_bottom_sports).performClick();
        // The sports tab starts GPSActivity at once, so no wait is needed before reading the
        // started intent.
        assertEquals(GPSActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modelIdSetsStyleAndTheLightsButton() {
        // The stored style "05" differs from the board's "10", so the wait inside connected()
        // passes only after the model reply overwrites it.
        MyApplication.preferences.edit().putString("carStyle", "05").commit();
        Board board = Board.install("10", "123456");
        MainActivity main = connected(board);
        // GETDEVID among the written text shows the app asked for the device id while connecting.
        assertTrue(board.writtenText().contains("GETDEVID"));
        // With model "10" the lights button is visible, and its click starts LightsActivity.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_light).getVisibility());
        main.findViewById(R.id.main_bottom_light).performClick();
        assertEquals(LightsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rideFramesShowBatterySpeedTripAndTotal() {
        Board board = Board.install("05", "123456");
        MainActivity main = connected(board);
        board.ride(80, 150, 123, 4567);
        // Total mileage is the field waited on. The expected texts fit the ride values times 0.06
        // to one decimal: 150 gives 9.0, 123 gives 7.38 shown as 7.4, and 4567 gives 274.02 shown
        // as 274.0.
        Wait.until(() -> text(main, R.id.home_total_mileage_value).equals("274.0"));
        board.send("3A1A0D0A"); // a short 3A 1A frame carries no ride data
        // Gives the app a moment to handle the short frame before the fields are read.
        Wait.forMillis(1);
        // The fields still hold the full frame's values, so the short frame must be ignored rather
        // than clear them.
        assertEquals("80%", text(main, R.id.main_dianliang_tv));
        assertEquals("9.0", text(main, R.id.mTextView_sudu));
        assertEquals("7.4", text(main, R.id.home_current_mileage_value));
        assertEquals("30.0", text(main, R.id.details_electricity_value));
    }

    @Test
    public void powerSendsItsFramesAndFollowsTheBoard() {
        Board board = Board.install("05", "123456");
        MainActivity main = connected(board);
        main.findViewById(R.id.main_kaiguanji).performClick();
        // The label changes only after the board replies, hence the wait.
        Wait.until(() -> text(main, R.id.main_kaiguanji).equals("Standby Mode"));
        main.findViewById(R.id.main_kaiguanji).performClick(); // taken only once the F7 reply came
        // The pause keeps the second click apart from the handling of the first reply.
        Wait.forMillis(150);
        Wait.until(() -> text(main, R.id.main_kaiguanji).equals("Power On"));
        // Only AA0F frames are kept, and exactly these two must appear in this order, so neither
        // click may send its frame twice.
        assertEquals(List.of("AA0F010BBB", "AA0F000CBB"), board.written().stream()
                .filter(f -> f.startsWith("AA0F")).collect(Collectors.toList()));
    }

    @Test
    public void gearSendsItsTwoFramesAndFollowsTheBoard() {
        Board board = Board.install("05", "123456");
        MainActivity main = connected(board);
        main.findViewById(R.id.home_control).performClick();
        // "M" shows only after both frames have gone out and the board has answered.
        Wait.forMillis(100);
        Wait.until(() -> text(main, R.id.home_btn_model).equals("M"));
        // containsAll checks both frames without fixing their order or ruling out repeats.
        assertTrue(board.written().containsAll(List.of("AA5F0409BB", "AA7F0607BB")));
    }

    @Test
    public void modeOfStyle14FollowsTheBoard() {
        Board board = Board.install("14", "123456");
        MainActivity main = connected(board);
        // Style 14 shows the mode row and hides the power row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.vehicle_mode_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_kaiguanji_ll).getVisibility());
        main.findViewById(R.id.vehicle_mode_ll).performClick();
        Wait.forMillis(200);
        Wait.until(() -> text(main, R.id.vehicle_mode_tv).equals("1"));
        // The click writes the set command, then a query, and the label follows the board's
        // answer, "1".
        assertTrue(board.writtenText().containsAll(List.of("+MODE=1", "+MODE?")));
    }

    @Test
    public void modeOfAStoredStyle14BeforeTheServiceIsBoundSendsNothing() {
        // The stored style makes the mode row available even though no board has connected.
        MyApplication.preferences.edit().putString("carStyle", "14").commit();
        MainActivity main = unbound();
        // The label is captured before the click, so the assertion shows the click changed
        // nothing.
        String mode = text(main, R.id.vehicle_mode_tv);
        main.findViewById(R.id.vehicle_mode_ll).performClick();
        // 200 ms gives any reply time to arrive; with no service instance nothing reaches a board,
        // so the label stays.
        Wait.forMillis(200);
        assertEquals(mode, text(main, R.id.vehicle_mode_tv));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = main();
        // The first back press only shows the exit toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press straight after finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static List<AlertDialog> updateDialogs() {
        // ShadowDialog keeps every dialog shown during the test, so this collects all AlertDialogs
        // titled "Update", not only the latest.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog)
                .map(d -> (AlertDialog) d).filter(d -> "Update".equals(String.valueOf(shadowOf(d).getTitle())))
                .collect(Collectors.toList());
    }

    @Test
    public void newerStoreVersionShowsTheUpdateDialogTheSameNone() throws Exception {
        // The first activity must add no Update dialog to the count checked later.
        main(); // the store has 1.0, the app's own version
        String store = System.getProperty("hover1.store");
        // Points the store at a new HoverServer reporting "1.1", on the port its start returns,
        // for the next build only.
        System.setProperty("hover1.store", "http://127.0.0.1:" + HoverServer.start(0, "1.1") + "/");
        MainActivity newer;
        try {
            newer = build();
        } finally {
            // Restored in finally so a failed build does not leave later tests on the newer store.
            System.setProperty("hover1.store", store);
        }
        Wait.until(() -> !updateDialogs().isEmpty());
        // Sleeping and flushing again gives a second dialog time to appear, so the count of
        // exactly one covers both activities.
        Thread.sleep(500);
        Wait.forMillis(0);
        assertEquals(1, updateDialogs().size());
        updateDialogs().get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.forMillis(0);
        Intent started = shadowOf(newer).getNextStartedActivity();
        // Intents without data are skipped until the one carrying a URI.
        while (started.getData() == null) { // the permission requests came first
            started = shadowOf(newer).getNextStartedActivity();
        }
        // The positive button opens the app's own store page through a market URI.
        assertEquals("market://details?id=com.ellavia.hover1", started.getDataString());
    }
}
