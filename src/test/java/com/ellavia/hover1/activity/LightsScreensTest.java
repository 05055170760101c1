/*
 * Robolectric tests that open each lights screen for its car style against a Board and check the
 * exact frames the screen writes for each user action. mark records where unread frames begin in
 * board.written(), and sent() returns the frames after it and advances it, so each assertion
 * covers only the actions since the last one. The helpers press buttons, drag the colour wheel and
 * move the brightness bar, each followed by enough looper time for delayed sends to go out.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import standin.board.Board;

/** Each lights screen, opened as MainActivity's Light button opens it (style 13's as Settings' row does), against the stand-in board. */
@RunWith(RobolectricTestRunner.class)
public class LightsScreensTest {
    /**
     * The board for the current test; its written() and writtenText() lists are read in step by
     * index.
     */
    private Board board;
    private Activity screen;
    /**
     * Kept so a test can pause, stop and destroy the screen it opened.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Index of the first frame in board.written() not yet returned by sent().
     */
    private int mark;

    private <T extends Activity> T open(String carStyle, Class<T> cls) {
        // The car style is stored before the screen is built, so the screen sees the style being
        // tested.
        MyApplication.preferences.edit().putString("carStyle", carStyle).commit();
        board = Board.install(carStyle, "123456").connectApp();
        // Taken after connecting, so frames from the connection are not counted against the
        // screen.
        mark = board.written().size();
        ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
        T a = c.get();
        screen = a;
        controller = c;
        // Half a second of looper time lets the screen's opening work run before any action.
        Wait.forMillis(500);
        return a;
    }

    /** Frames the board got since the screen opened (or the last call): hex, or text when not AA…. */
    private List<String> sent() {
        List<String> hex = board.written(), text = board.writtenText(), out = new ArrayList<>();
        for (int i = mark; i < hex.size(); i++) {
            // Hex and text lists share an index: frames starting AA are reported as hex, others by
            // their text.
            out.add(hex.get(i).startsWith("AA") ? hex.get(i) : text.get(i));
            if (hex.get(i).startsWith("AA33")) {
                // AA33 frames carry a checksum, verified as each is collected.
                assertChecksum(hex.get(i));
            }
        }
        mark = hex.size();
        return out;
    }

    /** The byte before BB counts the zero bits of every byte between AA and it. */
    private static void assertChecksum(String frame) {
        byte[] b = HexFormat.of().parseHex(frame);
        int zeros = 0;
        // Covers bytes 1 to length−3. For AA33FFFF0000000024BB these are 33 FF FF 00 00 00 00: 4 +
        // 0 + 0 + 8×4 = 36 = 0x24, which matches.
        for (int i = 1; i < b.length - 2; i++) {
            zeros += 8 - Integer.bitCount(b[i] & 0xFF);
        }
        assertEquals(frame, zeros, b[b.length - 2] & 0xFF);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Wait.forMillis(400);
    }

    /** A touch that starts at the wheel's centre and ends dx pixels right of it (clamped to the rim). */
    private void wheel(float dx) {
        View w = screen.findViewById(R.id.color_picker_view);
        assertTrue(w.getWidth() > 0);
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
        // The press lands at the centre, inside the wheel, so the view accepts the gesture and the
        // release decides the colour.
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        w.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        Wait.forMillis(400);
    }

    private void brightness(int progress) {
        SeekBar bar = screen.findViewById(R.id.color_seekbar);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly
        // as a finger lift would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Wait.forMillis(400);
    }

    private int image(int id) {
        // The resource id the ImageView's drawable was created from, used to tell which picture is
        // shown.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String label() {
        return ((TextView) screen.findViewById(R.id.light_text_mode)).getText().toString();
    }

    /** Live threads running a loop of this screen's class. */
    private static long loops(Class<?> cls) {
        // Counts threads whose stack holds a frame of a nested or anonymous class of cls, read as
        // that screen's running loops.
        return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
                .anyMatch(f -> f.getClassName().startsWith(cls.getName() + "$"))).count();
    }

    private static String hex(String text) {
        // board.send takes hex, so text replies are converted first.
        return HexFormat.of().formatHex(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void headAndTailLamps() {
        open("10", LightsActivity.class);
        click(R.id.headlight_btn);
        assertEquals(R.mipmap.headlight_on, image(R.id.lights_iv));
        click(R.id.taillight_btn);
        // One frame for the head lamp, then one for the tail lamp.
        assertEquals(List.of("AA1B010BBB", "AA3B010ABB"), sent());
        assertEquals(R.mipmap.lights_on, image(R.id.lights_iv));
        board.send("AAF700110FBB"); // an F7 saying head off, tail on
        Wait.forMillis(100);
        assertEquals(List.of(R.mipmap.lights_close, R.mipmap.lights_start, R.mipmap.taillight_on),
                List.of(image(R.id.headlight_iv), image(R.id.taillight_iv), image(R.id.lights_iv)));
        // After the F7 reply, the next tail click sends the off command; the pictures follow the
        // board's report.
        click(R.id.taillight_btn); // the board still has its head lamp on and says so
        assertEquals(List.of("AA3B000BBB"), sent());
        assertEquals(List.of(R.mipmap.lights_start, R.mipmap.lights_close, R.mipmap.headlight_on),
                List.of(image(R.id.headlight_iv), image(R.id.taillight_iv), image(R.id.lights_iv)));
    }

    @Test
    public void rgbLights() {
        open("01", LightOldActivity.class);
        // -1000 lies past the rim, so the release is clamped onto it at 180°.
        wheel(-1000); // the rim at 9 o'clock: cyan
        click(R.id.h_yellow);
        click(R.id.light_color_choose);
        click(R.id.light_random);
        brightness(100);
        click(R.id.light_open_close);
        click(R.id.light_open_close);
        // One frame per action, six in all, each checksum verified in sent().
        assertEquals(List.of("AA33FFFF00FFFFFF0CBB", "AA33FFFFFFFF00FF0CBB", "AA33A205FFFF00FF17BB",
                "AA33A205FFFF009B1ABB", "AA33FFFF0000000024BB", "AA33A205FFFF009B1ABB"), sent()); // Random kept
        // The label keeps the last chosen effect after the switch has gone off and on.
        assertEquals("Random", label());
    }

    @Test
    public void rgbLightsAndMusic() {
        open("02", LightNewActivity.class);
        click(R.id.h_yellow);
        click(R.id.select_gone);
        wheel(0); // the centre: white
        click(R.id.light_color_choose);
        click(R.id.light_music);
        // Choosing music opens the music panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_light_music).getVisibility());
        brightness(100);
        click(R.id.light_open_close);
        click(R.id.light_open_close);
        click(R.id.light_color_choose);
        click(R.id.light_solid);
        // Besides the AA33 frames, the two RDA+V text commands come from the switch presses.
        assertEquals(List.of("AA33A105FFFF00FF17BB", "AA33A105FFFFFF0A15BB", "AA33A505FFFFFFFF0EBB",
                "AA33FFF5FFFFFF070BBB", "RDA+V9", "RDA+V8", "AA33A105FFFFFFFF0FBB"), sent());
        // Choosing solid closes the music panel again.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_light_music).getVisibility());
        click(R.id.light_color_choose);
        click(R.id.light_random);
        long loops = loops(LightNewActivity.class);
        controller.pause().stop().destroy(); // left, then opened again
        // A fresh instance of the screen, built without the board-opening helper.
        screen = Robolectric.buildActivity(LightNewActivity.class).setup().get();
        assertEquals("Random", label());
        // Waits until the loop count is back to its level before leaving, with the new screen also
        // in Random.
        Wait.until(() -> loops(LightNewActivity.class) == loops); // the left screen's loop ended
    }

    @Test
    public void rgbLightsStyle11() {
        open("11", LightsIUActivity.class);
        wheel(-1000);
        click(R.id.h_yellow);
        brightness(100);
        click(R.id.light_color_choose);
        click(R.id.light_random);
        click(R.id.light_open_close);
        click(R.id.light_open_close);
        String fixed = "AA33FFFFEA2029FF13BB";
        // Every LGHT+ command is followed by the same AA33 frame, giving two frames per action.
        assertEquals(List.of("LGHT+FF0500ffff", fixed, "LGHT+FF05ffff00", fixed, "LGHT+FF059b9b00", fixed,
                "LGHT+A2059b9b00", fixed, "LGHT+FF00000000", fixed, "LGHT+FF059b9b00", fixed), sent());
        long loops = loops(LightsIUActivity.class);
        controller.pause().stop().destroy(); // the screen is left
        // Destroying the screen must end exactly one of its loops.
        Wait.until(() -> loops(LightsIUActivity.class) == loops - 1);
    }

    @Test
    public void rgbLightsStyle13() {
        board = Board.install("13", "123456"); // opened from the Settings' Headlights row
        Activity settings = SettingActivityTest.settings(board);
        // Taken before the row is clicked, so the screen's opening query counts.
        mark = board.written().size();
        settings.findViewById(R.id.setting_headLights).performClick();
        screen = StartTest.follow(settings, LightsHover13Activity.class);
        Wait.forMillis(500);
        assertEquals(List.of("LGHT+?"), sent()); // the board answers LGHT+AE…: off
        click(R.id.light_color_choose);
        // While the lights are off, choosing random sends no frame.
        click(R.id.light_random); // while off: nothing to send, and the controls stay free
        click(R.id.light_open_close);
        // The switch shows on right after its press.
        assertTrue(screen.findViewById(R.id.light_open_close).isSelected());
        wheel(-1000);
        click(R.id.h_yellow);
        click(R.id.light_color_choose);
        click(R.id.light_stealth);
        brightness(100);
        click(R.id.light_open_close);
        String sound = "AA2F010ABB";
        assertEquals(List.of("LGHT+A205ff0000", "LGHT+?", sound, "LGHT+A10500ffff", sound, "LGHT+A105ffff00", sound,
                "LGHT+A605ffff00", sound, "LGHT+A1059b9b00", sound, "LGHT+AE05FFFF00", "LGHT+?", sound), sent());
        // The last press leaves the switch showing off.
        assertTrue(!screen.findViewById(R.id.light_open_close).isSelected());
        // A reply reporting the A6 effect must set the Stealth label and show the switch on,
        // whatever the screen last sent.
        board.send(hex("LGHT+A605FFFF00"));
        Wait.forMillis(100);
        assertEquals("Stealth", label());
        assertTrue(screen.findViewById(R.id.light_open_close).isSelected());
    }
}
