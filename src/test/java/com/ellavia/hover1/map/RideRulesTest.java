/*
 * Checks the rules the ride screens rest on, directly against their classes: how
 * MyListViewAdapters groups rides into day sections, how ChangeToHour writes durations and clock
 * times, and that GPSActivity starts GPS updates only after location is granted.
 */
package com.ellavia.hover1.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.ellavia.hover1.Wait;

import com.ellavia.hover1.maputils.ActivitiesInfo;
import com.ellavia.hover1.maputils.MyListViewAdapters;
import com.ellavia.hover1.utils.ChangeToHour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the ride screens rest on. The route-point rule is checked by RideTest's ride. */
@RunWith(RobolectricTestRunner.class)
public class RideRulesTest {

    @Test
    public void ridesGroupIntoSectionsByDayOfNeighbouringRows() {
        List<ActivitiesInfo.ActivitiesBean> rides = new ArrayList<>();
        // Two DAY1 rides, a DAY2 ride, then DAY1 again after it, so a day comes back after a
        // different day.
        for (long t : new long[] {HistoryTest.DAY1, HistoryTest.DAY1 + 3600, HistoryTest.DAY2, HistoryTest.DAY1}) {
            ActivitiesInfo.ActivitiesBean b = new ActivitiesInfo.ActivitiesBean();
            b.setTimeInterval(String.valueOf(t));
            rides.add(b);
        }
        MyListViewAdapters a = new MyListViewAdapters(RuntimeEnvironment.getApplication(), rides);
        // There are three sections, not two, because sections follow neighbouring rows: the last
        // DAY1 ride, coming after DAY2, opens a new one.
        assertEquals(3, a.getSections().length);
        assertEquals(0, a.getSectionForPosition(1));
        assertEquals(1, a.getSectionForPosition(2));
        assertEquals(2, a.getSectionForPosition(3));
        // A section index past the three that exist is expected to map to the last row, position
        // 3.
        assertEquals(3, a.getPositionForSection(7));
        // Rows 0 and 1 fall on the same day and share a header id.
        assertEquals(a.getHeaderId(0), a.getHeaderId(1));
    }

    @Test
    public void durationsAndClockTimesAreWrittenOut() {
        // changeTomin writes H:MM:SS with the hour unpadded: 125 s = 0 h, 2 m, 5 s.
        assertEquals("0:02:05", ChangeToHour.changeTomin(125));
        assertEquals("1:02:05", ChangeToHour.changeTomin(3725));
        // 7205 s = 2 × 3600 + 5, so the minutes field is 00.
        assertEquals("2:00:05", ChangeToHour.changeTomin(7205));
        assertEquals("1 h 2 m 5 s", ChangeToHour.change(3725));
        Calendar c = Calendar.getInstance();
        // set() leaves the seconds from now in place, which the minute-level formats below do not
        // show; the zone is the default one.
        c.set(2023, Calendar.NOVEMBER, 15, 15, 5);
        assertEquals("Nov 15, 2023 - 3:05 PM", ChangeToHour.changeTimeToDetailDate2(c.getTimeInMillis()));
        // The same instant appears with a 12-hour clock above and a 24-hour clock here.
        assertEquals("Nov 15, 2023 - 15:05", ChangeToHour.changeTimeToDetailDate(c.getTimeInMillis()));
    }

    @Test
    public void theRideScreenListensForFixesOnceLocationIsGranted() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GPSActivity gps = Robolectric.buildActivity(GPSActivity.class).setup().get();
        // The screen has asked for location by the time this wait ends.
        Wait.until(() -> shadowOf(gps).getLastRequestedPermission() != null);
        // No GPS listener exists before the grant.
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Exactly one GPS listener is registered once the grant result arrives.
        assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }
}
