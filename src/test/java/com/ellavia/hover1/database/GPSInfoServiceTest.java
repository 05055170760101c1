package com.ellavia.hover1.database;

import static org.junit.Assert.assertEquals;

import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSInfoServiceTest {

    @Test
    public void aSavedRideIsReadBackAndDeletedByItsTime() {
        GPSInfo ride = new GPSInfo("[{\"latitude\":1.0}]", "2026-12-18 10:00:00", "1500.0", "600", "18.5", "2.5");
        new GPSInfoService(RuntimeEnvironment.getApplication()).insert(ride);
        List<GPSInfo> rows = new GPSInfoService(RuntimeEnvironment.getApplication()).getScrollData(0, 10);
        assertEquals(1, rows.size());
        GPSInfo row = new GPSInfoService(RuntimeEnvironment.getApplication()).find(rows.get(0).getId());
        assertEquals("1500.0", row.getDistance());
        assertEquals("18.5", row.getTopspeed());
        new GPSInfoService(RuntimeEnvironment.getApplication()).deletea(row);
        assertEquals(0, new GPSInfoService(RuntimeEnvironment.getApplication()).getScrollData(0, 10).size());
    }
}
