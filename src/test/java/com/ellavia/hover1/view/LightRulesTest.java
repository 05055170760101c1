package com.ellavia.hover1.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.ellavia.hover1.activity.LightNewActivity;
import com.ellavia.hover1.activity.LightOldActivity;
import com.ellavia.hover1.activity.LightsHover13Activity;
import com.ellavia.hover1.activity.LightsIUActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the lights screens rest on: the colour a wheel reports, the checksum, the brightness scaling. */
@RunWith(RobolectricTestRunner.class)
public class LightRulesTest {

    @Test
    public void wheelReportsTheOpaqueColourUnderTheTouch() {
        ColorPickView wheel = new ColorPickView(RuntimeEnvironment.getApplication(), null);
        wheel.layout(0, 0, 200, 200); // centre (100,100), radius 90
        List<String> got = new ArrayList<>();
        wheel.setOnColorChangedListener(c -> got.add(Integer.toHexString(c)));
        tap(wheel, 190, 100, 190, 100); // rim at 3 o'clock: hue 0
        tap(wheel, 10, 100, 10, 100);   // rim at 9 o'clock: hue 180
        tap(wheel, 100, 100, 100, 100); // centre: white
        tap(wheel, 100, 100, 400, 100); // dragged out of the wheel: stays on the rim
        tap(wheel, 199, 199, 199, 199); // starts outside: not taken
        assertEquals(List.of("ffff0000", "ff00ffff", "ffffffff", "ffff0000"), got);
    }

    /** Checksum = zero bits of the hex digits, leading zero digits included. */
    @Test
    public void checksumCountsTheZeroBits() {
        assertEquals(15, LightNewActivity.getZeroOfTime("33A105"));
        assertEquals(6, LightOldActivity.getZeroOfTime("0a"));
        assertEquals(8, LightsIUActivity.getZeroOfTime("FFFF00"));
    }

    /** LightsIU and Hover13 send each channel times brightness/255, two digits each. */
    @Test
    public void rgbIsScaledByBrightness() {
        assertEquals("804000", Robolectric.buildActivity(LightsIUActivity.class).get().getRGBString(128, "FF8000"));
        assertEquals("020100", Robolectric.buildActivity(LightsHover13Activity.class).get().getRGBString(2, "FF8000"));
    }

    private static void tap(OldColorPickView v, float x0, float y0, float x1, float y1) {
        if (v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0))) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x1, y1, 0));
        }
    }
}
