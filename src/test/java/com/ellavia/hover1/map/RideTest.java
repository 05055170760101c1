/*
 * Drives GPSActivity with ride data from Board and GPS fixes fed through ShadowLocationManager.
 * The first test checks that Start is refused before any board data arrives. It then checks that a
 * ride of five fixes keeps only fixes spaced far enough apart, and that Stop saves one GPSInfo row
 * and opens DeleteActivity with the summary. The second test checks that leaving during a ride
 * removes the GPS listener and stops the on-screen clock.
 */
package com.ellavia.hover1.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.activity.DeleteActivity;
import com.ellavia.hover1.database.GPSInfo;
import com.ellavia.hover1.database.GPSInfoService;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

import standin.board.Board;

/** A ride on the board with GPS fixes, after a Start refused for want of board data. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A GPS fix this many metres north of the start, a second after the last one. */
    private static void fix(ShadowLocationManager lm, double metresNorth) {
        // Spaces fixes at least a second apart.
        Wait.forMillis(1000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is about 111195 m, so 34 m north adds about 0.000306 degrees.
        l.setLatitude(51.5 + metresNorth / 111195.0);
        l.setLongitude(-0.1);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        lm.simulateLocation(l);
        Wait.forMillis(10);
    }

    @Test
    public void aRideSavesOneRowAndOpensTheSummary() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With the network provider off, only the simulated GPS fixes feed the screen.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Board board = Board.install("01", "123456").connectApp();
        // Sports button on the main screen
        GPSActivity gps = Robolectric.buildActivity(GPSActivity.class,
                new Intent(app, GPSActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        // Fixes simulated before a listener is registered would reach nobody.
        Wait.until(() -> !lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        gps.findViewById(R.id.home_start_ride).performClick(); // no board data yet: refused
        // Start with no board data shows an alert whose message is the disconnected text; it is
        // dismissed so later dialogs are not mistaken for it.
        assertEquals(app.getString(R.string.toast_Disconnected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        fix(lm, -30); // where the rider stood: not a route point
        board.ride(80, 180, 10, 1000); // 18 km/h
        Wait.until(() -> text(gps, R.id.main_dianliang_tv).equals("80%"));
        assertEquals("10.8 MPH", text(gps, R.id.main_sudu_tv));

        gps.findViewById(R.id.home_start_ride).performClick();
        // Fixes at 0, 22, 28, 34 and 56 m north, with board data before each so the ride keeps its
        // speed.
        for (double m : new double[] {0, 22, 28, 34, 56}) {
            board.ride(80, 180, 10, 1000);
            fix(lm, m);
        }
        // A plain string compare works because every value shares the H:MM:SS width.
        Wait.until(() -> text(gps, R.id.home_current_time).compareTo("0:00:02") >= 0);
        GoogleMap map = HistoryTest.mapOf(gps);
        assertEquals(3, map.polylines.get(map.polylines.size() - 1).getPoints().size());

        gps.findViewById(R.id.home_btn_stop).performClick();
        List<GPSInfo> rows = new GPSInfoService(gps).getScrollData(0, 10);
        assertEquals(1, rows.size());
        GPSInfo row = rows.get(0);
        JSONArray route = new JSONArray(row.getLocation());
        // a fix is kept 10 m or more from the last kept one: 28 is not, 34 is
        assertEquals(4, route.length());
        assertEquals(51.5, route.getJSONObject(0).getDouble("latitude"), 1e-9);
        // Index 2 is the 34 m fix, the third one kept.
        assertEquals(51.5 + 34 / 111195.0, route.getJSONObject(2).getDouble("latitude"), 1e-9);
        int seconds = Integer.parseInt(row.getTime());
        // 18 km/h is 5 m/s, so the distance is expected at 5 m per counted second; for example, 4
        // s gives 20.0 m.
        assertEquals(seconds * 5.0, Double.parseDouble(row.getDistance()), 1e-6);
        // The top speed saved is the board's 18 km/h.
        assertEquals("18.0", row.getTopspeed());

        Intent summary = shadowOf(gps).getNextStartedActivity();
        assertEquals(DeleteActivity.class.getName(), summary.getComponent().getClassName());
        DeleteActivity delete = Robolectric.buildActivity(DeleteActivity.class, summary).setup().get();
        // The ride lasts under a minute, so the summary shows 0:00 and then the same seconds as
        // the saved row.
        assertEquals(String.format("0:00:%02d", seconds), text(delete, R.id.delete_time));
        assertEquals("11.2", text(delete, R.id.delete_speed));
        assertEquals(4, HistoryTest.mapOf(delete).polylines.get(3).getPoints().size());
    }

    @Test
    public void backDuringARideStopsItsClockAndFixes() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Board board = Board.install("01", "123456").connectApp();
        ActivityController<GPSActivity> c = Robolectric.buildActivity(GPSActivity.class).setup();
        GPSActivity gps = c.get();
        Wait.until(() -> !lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        board.ride(80, 180, 10, 1000);
        Wait.until(() -> text(gps, R.id.main_dianliang_tv).equals("80%"));
        gps.findViewById(R.id.home_start_ride).performClick();
        // One clock tick proves the ride is running before the screen is left.
        Wait.until(() -> text(gps, R.id.home_current_time).equals("0:00:01"));
        gps.findViewById(R.id.back).performClick();
        // After back, the screen is fully destroyed, and the GPS listener must be gone with it.
        c.pause().stop().destroy();
        assertEquals(0, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Wait.forMillis(10);
        // Snapshots the clock once the teardown has settled, then waits 2.5 s, more than two
        // ticks, for it to stay unchanged.
        String shown = text(gps, R.id.home_current_time);
        long later = System.currentTimeMillis() + 2500;
        Wait.until(() -> System.currentTimeMillis() > later);
        assertEquals(shown, text(gps, R.id.home_current_time)); // no more ride ticks
    }
}
