package com.ellavia.hover1.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rule the lights screens rest on: the colour a wheel reports. */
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

    private static void tap(OldColorPickView v, float x0, float y0, float x1, float y1) {
        if (v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0))) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x1, y1, 0));
        }
    }
}
