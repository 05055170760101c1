package com.ellavia.hover1;

import static org.junit.Assert.assertNotNull;

import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appStarts() {
        assertNotNull(RuntimeEnvironment.getApplication());
        assertNotNull(MyApplication.preferences);
        assertNotNull(RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
