/*
 * Saves rides directly through GPSInfoService, opens ActivitiesAcvitity and ActivitiesToHistory,
 * and reads what each screen shows with helpers that gather the views shown under an id across the
 * whole window. Location is granted before each test, and the detail test denies it again to show
 * that a stored route draws without it. The static helpers are shared with RideTest: mapOf waits
 * for a screen's GoogleMap, and grantOnPrompt replays a granted location prompt.
 */
package com.ellavia.hover1.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.database.GPSInfo;
import com.ellavia.hover1.database.GPSInfoService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Ride history by day, ride detail and delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Three fixes on one longitude, each 0.0002 degrees north of the one before; the detail test
     * expects the first as the green start marker and the last as the red end marker.
     */
    public static final String ROUTE = "[{\"altitude\":0,\"longitude\":-0.1,\"latitude\":51.5},"
            + "{\"altitude\":0,\"longitude\":-0.1,\"latitude\":51.5002},"
            + "{\"altitude\":0,\"longitude\":-0.1,\"latitude\":51.5004}]";
    /**
     * Times are in seconds, and DAY2 is exactly 86400 s (one day) after DAY1, at the same time of
     * day.
     */
    public static final long DAY1 = 1700049600L, DAY2 = DAY1 + 86400; // noon UTC: Nov 15 and 16, 2023

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static void saveRide(long timeInterval, String distance, String time) {
        // The timestamp, distance and duration go in as strings; the last two fields are the same
        // for every saved ride.
        new GPSInfoService(RuntimeEnvironment.getApplication())
                .insert(new GPSInfo(ROUTE, String.valueOf(timeInterval), distance, time, "18.0", "5.0"));
    }

    static void collect(View v, int id, List<View> out) {
        // isShown requires the view and every ancestor to be visible, so hidden section headers
        // are skipped. The walk is depth-first in child order, which is the order the index in
        // text() counts on.
        if (v.getId() == id && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    static List<View> shown(Activity a, int id) {
        List<View> out = new ArrayList<>();
        // Starting at the decor view covers every view in the window, including list rows.
        collect(a.getWindow().getDecorView(), id, out);
        return out;
    }

    static String text(Activity a, int id, int i) {
        // Throws IndexOutOfBoundsException when fewer than i + 1 views with that id are shown.
        return ((TextView) shown(a, id).get(i)).getText().toString();
    }

    public static GoogleMap mapOf(android.support.v4.app.FragmentActivity a) {
        // A one-element array, because the async callback cannot assign a local variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync may call back later, so the map is polled for rather than read at once.
        Wait.until(() -> map[0] != null);
        return map[0];
    }

    /** The location prompt: the screen pauses, the user grants, the screen resumes. */
    public static GoogleMap grantOnPrompt(ActivityController<? extends android.support.v4.app.FragmentActivity> c) {
        // Pausing first mirrors the system prompt covering the screen; the grant and its result
        // arrive while paused, then the screen resumes and its map is returned.
        c.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        c.get().onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        c.resume();
        return mapOf(c.get());
    }

    @Test
    public void ridesOfTwoDaysListedUnderTwoHeaders() {
        saveRide(DAY1, "1000.0", "200");
        saveRide(DAY1 + 3600, "2000.0", "400");
        saveRide(DAY2, "5000.0", "3725");
        ActivitiesAcvitity list = Robolectric.buildActivity(ActivitiesAcvitity.class).setup().get();
        // All three rows must be shown before headers are counted.
        Wait.until(() -> shown(list, R.id.rl_item).size() == 3);

        // The two DAY1 rides share one header and the DAY2 ride has its own, so there are two
        // headers.
        assertEquals(2, shown(list, R.id.listview_item_date).size());
        assertEquals("Nov 15, 2023", text(list, R.id.listview_item_date, 0));
        assertEquals("Nov 16, 2023", text(list, R.id.listview_item_date, 1));
        assertEquals("3.0 Miles", text(list, R.id.listview_item_distance, 2));
        // Row 2 is the DAY2 ride: 3725 s = 3600 + 2 × 60 + 5, written out as hours, minutes and
        // seconds.
        assertEquals("1 h 2 m 5 s", text(list, R.id.listview_item_time, 2));
    }

    @Test
    public void detailDrawsRouteWithMarkersAndDeleteRemovesTheRide() {
        saveRide(DAY1, "1000.0", "200");
        ActivitiesAcvitity list = Robolectric.buildActivity(ActivitiesAcvitity.class).setup().get();
        Wait.until(() -> shown(list, R.id.rl_item).size() == 1);
        shown(list, R.id.rl_item).get(0).performClick();
        // The intent started by the row click is reused to open the detail screen, so it carries
        // whatever the list passes on.
        Intent open = shadowOf(list).getNextStartedActivity();

        // Denied before the detail screen is built, so the map below is drawn without location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ActivitiesToHistory> c = Robolectric.buildActivity(ActivitiesToHistory.class, open).setup();
        ActivitiesToHistory detail = c.get();
        GoogleMap map = mapOf(detail); // a saved route needs no location permission
        assertEquals(2, map.markers.size());
        assertEquals(new LatLng(51.5, -0.1), map.markers.get(0).position);
        assertEquals(R.mipmap.location_green, map.markers.get(0).icon.resourceId);
        assertEquals(new LatLng(51.5004, -0.1), map.markers.get(1).position);
        assertEquals(R.mipmap.location_red, map.markers.get(1).icon.resourceId);
        // The newest polyline holds all three route points.
        assertEquals(3, map.polylines.get(map.polylines.size() - 1).getPoints().size());
        assertEquals("0.6 Miles", ((TextView) detail.findViewById(R.id.activities_distance)).getText().toString());
        grantOnPrompt(c); // drawn again once, not added to the first drawing
        assertEquals(2, map.markers.size());
        assertEquals(3, map.polylines.get(map.polylines.size() - 1).getPoints().size());

        // These three clicks reach the delete action and confirm it in the dialog.
        detail.findViewById(R.id.activities_do_view).performClick();
        detail.findViewById(R.id.activities_to_history_delete).performClick();
        detail.findViewById(R.id.dialog_ok).performClick();
        // The only ride saved is looked up by id 1 and must be gone.
        assertNull(new GPSInfoService(detail).find(1));
        assertEquals(ActivitiesAcvitity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
