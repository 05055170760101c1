/*
 * Checks SettingActivity as opened from a connected MainActivity: which rows show for a board
 * style, the web links and About, renaming the board, the shutdown time dialog and karting mode.
 * settings() reuses MainActivityTest.connected and StartTest.follow, then waits for the app's
 * +INS? query so the board has answered before any row is used. Most tests click a row and wait
 * for what the board receives. Some send the board's reply back to check the screen follows it.
 */
package com.ellavia.hover1.activity;

import static com.ellavia.hover1.activity.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.board.Board;

/** The settings hub and its board rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Settings as VehicleFragment's settings button opens it, this board connected; its +INS? answered. */
    static Activity settings(Board board) {
        MainActivity main = MainActivityTest.connected(board);
        main.findViewById(R.id.main_top_setting).performClick();
        Activity settings = follow(main, SettingActivity.class);
        // The settings screen writes +INS? once it starts, and rows are touched only after it.
        Wait.until(() -> board.writtenText().contains("+INS?"));
        // Lets the board's answer to +INS? be handled before the caller reads the screen.
        Wait.forMillis(0);
        return settings;
    }

    private static String url(Activity from) {
        // Reads the next started intent; the link rows must open their page with ACTION_VIEW.
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void rowsFollowTheStyleAndOpenAboutAndTheLinks() {
        // Style 14 shows the cyclocomputer row and hides the shutdown time and karting rows, which
        // style 05 uses.
        Activity settings = settings(Board.install("14", "123456"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_cyclocomputer).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_lin_shutdown_time).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_set_karting_mode_ll).getVisibility());
        settings.findViewById(R.id.setting_product).performClick();
        assertEquals("http://www.scooter-maker.example/manuals", url(settings));
        settings.findViewById(R.id.setting_store).performClick();
        assertEquals("http://www.scooter-maker.example/partsandaccessories/", url(settings));
        settings.findViewById(R.id.setting_lin_about).performClick();
        Activity about = follow(settings, AboutActivity.class);
        assertEquals("Hover-1", ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        // About shows the app's name and version 1.0, the version MainActivityTest's store check
        // treats as current.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void renameSendsTheNameAndRefusesAnEmptyOne() {
        Board board = Board.install("05", "123456");
        Activity settings = settings(board);
        settings.findViewById(R.id.setting_lin_rename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with the field empty shows the empty-name toast and leaves the dialog open.
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(settings.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_rename_tv)).setText(" Trail ");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(settings.getString(R.string.setting_rename_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The spaces around " Trail " are dropped before the name is written to the board.
        Wait.until(() -> board.writtenText().contains("SN+Trail"));
    }

    @Test
    public void shutdownTimeSendsItsFrameAndShowsTheBoardsValue() {
        Board board = Board.install("05", "123456");
        Activity settings = settings(board);
        settings.findViewById(R.id.setting_lin_shutdown_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking 60 and confirming sends the frame for that choice.
        dialog.findViewById(R.id.down_time60_ll).performClick();
        dialog.findViewById(R.id.down_time_ok).performClick();
        Wait.until(() -> board.written().contains("AABF3C05BB"));
        board.send("AAFA5A000EBB"); // the board reports 90 minutes
        Wait.forMillis(0);
        settings.findViewById(R.id.setting_lin_shutdown_time).performClick();
        // The reopened dialog marks the value the board reported, not the 60 last picked, so it
        // follows the board.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.down_time90_ll).isSelected());
    }

    @Test
    public void shutdownTimeBeforeTheServiceIsBoundClosesTheDialog() {
        // Without a service instance the confirm cannot reach a board, yet the dialog must still
        // close.
        MainActivity main = MainActivityTest.unbound();
        main.findViewById(R.id.main_top_setting).performClick();
        Activity settings = follow(main, SettingActivity.class);
        settings.findViewById(R.id.setting_lin_shutdown_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.down_time60_ll).performClick();
        dialog.findViewById(R.id.down_time_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void kartingOfStyle05SendsItsFrameAndFollowsTheBoard() {
        Board board = Board.install("05", "123456");
        Activity settings = settings(board);
        ImageView karting = (ImageView) settings.findViewById(R.id.setting_set_karting_mode);
        // Style 05 shows the karting row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_set_karting_mode_ll).getVisibility());
        karting.performClick();
        Wait.until(() -> board.written().contains("AAF60109BB"));
        // After the frame is written the app stores karting_mode as true, and the icon switches to
        // the on image.
        Wait.until(() -> MyApplication.preferences.getBoolean("karting_mode", false));
        assertEquals(R.mipmap.setting_kating_on, shadowOf(karting.getDrawable()).getCreatedFromResId());
    }
}
