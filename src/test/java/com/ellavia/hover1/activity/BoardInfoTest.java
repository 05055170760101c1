/*
 * Robolectric tests that open each board-information screen with a Board attached and check both
 * sides of the exchange: the query frame the screen writes when it opens and the values it shows
 * after the board's reply is handled on the main looper. Each test installs a board with a car
 * style and serial, connects it to the app, opens the screen, then waits for one field to fill
 * before asserting the rest.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.board.Board;

/** The board-info screens, started as SettingActivity starts them, against the stand-in board. */
@RunWith(RobolectricTestRunner.class)
public class BoardInfoTest {

    /**
     * setup() runs the screen through create, start and resume, so its opening query is already
     * written when this returns.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void systemInfoShowsTheBoardVersions() {
        Board board = Board.install("05", "123456").connectApp();
        SystemInfoActivity screen = open(SystemInfoActivity.class);
        // The query is written during setup, so it can be checked before any reply is awaited.
        assertTrue(board.written().contains("AA9F0109BB"));
        // Waiting on the hardware field marks the reply as handled; the software field is then
        // read without another wait.
        Wait.until(() -> text(screen, R.id.setting_system_info_hard).equals("1.2"));
        assertEquals("2.3", text(screen, R.id.setting_system_info_soft));
    }

    @Test
    public void selfCheckShowsEveryItemOk() {
        Board board = Board.install("14", "123456").connectApp();
        CheckInfoSpark2Activity screen = open(CheckInfoSpark2Activity.class);
        assertTrue(board.written().contains("AA8F010ABB"));
        // Item 5 reading OK is taken as the sign that the results are in; items 1 to 4 are checked
        // afterwards.
        Wait.until(() -> text(screen, R.id.checkinfo_spark205).equals("OK"));
        board.send("3A1A0D0A"); // a short 3A 1A frame is no self-check result
        // One millisecond of looper time lets the frame just sent be handled before the fields are
        // read again.
        Wait.forMillis(1);
        for (int id : new int[] {R.id.checkinfo_spark201, R.id.checkinfo_spark202, R.id.checkinfo_spark203, R.id.checkinfo_spark204}) {
            assertEquals("OK", text(screen, id));
        }
    }

    @Test
    public void selfCheckOfOtherStylesShowsTheFaults() {
        Board board = Board.install("05", "123456").connectApp();
        // Items 2 and 5 are reported faulty; the test checks both show Fault and that item 1 does
        // not.
        board.faults(2, 5);
        CheckInfoActivity screen = open(CheckInfoActivity.class);
        Wait.until(() -> text(screen, R.id.checkinfo_spark205).equals("Fault"));
        assertEquals("Fault", text(screen, R.id.checkinfo_spark202));
        assertFalse(text(screen, R.id.checkinfo_spark201).equals("Fault"));
    }

    @Test
    public void cyclocomputerSelectsTheLevelTheBoardReports() {
        Board board = Board.install("14", "123456").connectApp();
        CyclocomputerActivity screen = open(CyclocomputerActivity.class);
        View low = screen.findViewById(R.id.cyclocomputer_low);
        View medium = screen.findViewById(R.id.cyclocomputer_medium);
        Wait.until(low::isSelected); // the board's level on entry
        medium.performClick();
        // The click's command is the last text frame written, checked before the looper runs so it
        // reflects the click alone.
        assertEquals("+TIM=L4", board.writtenText().get(board.writtenText().size() - 1));
        Wait.forMillis(300); // the query follows
        Wait.until(medium::isSelected);
        // Exactly one level button is selected once the board confirms medium.
        assertFalse(low.isSelected());
        assertFalse(screen.findViewById(R.id.cyclocomputer_high).isSelected());
    }
}
