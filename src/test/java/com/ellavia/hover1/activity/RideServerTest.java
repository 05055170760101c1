/*
 * Checks the ride screens against the TestServer. DeleteActivity, the summary after a ride,
 * uploads or discards it; PersonalActivity shows records the server computed;
 * InternetDeleteActivity deletes an uploaded ride. Results are read back through getRecords.php,
 * so each test signs in under its own email. Location permission is granted before each test and
 * denied in some, to show the route map needs none until it is granted on the prompt.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.map.HistoryTest;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Ride summary, personal records, deleting an uploaded ride: the app and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RideServerTest {
    /**
     * The HistoryTest ride timestamps as strings, since the server takes form fields and answers
     * in text.
     */
    private static final String T1 = String.valueOf(HistoryTest.DAY1), T2 = String.valueOf(HistoryTest.DAY2);

    @Before
    public void setUp() {
        TestServer.url();
        // Granted by default; the tests that check the map without it deny it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject records(String email) throws Exception {
        // Parses the server's answer so fields such as "total times" can be read as strings.
        return new JSONObject(TestServer.post("getRecords.php", "email", email));
    }

    /** The summary as GPSActivity opens it after a ride. */
    private static ActivityController<DeleteActivity> summary() {
        // distance is in metres and time in seconds: 1609.3 m over 300 s.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DeleteActivity.class)
                .putExtra("JsonArray", HistoryTest.ROUTE).putExtra("distance", 1609.3).putExtra("topSpeed", 18.0)
                .putExtra("timeInterval", HistoryTest.DAY1).putExtra("time", 300L);
        return Robolectric.buildActivity(DeleteActivity.class, i).setup();
    }

    @Test
    public void summaryShowsTheRideSaveUploadsItDeleteDiscardsIt() throws Exception {
        // Nobody is signed in yet, so saving must fail at the server and leave the summary open.
        DeleteActivity loggedOut = summary().get();
        loggedOut.findViewById(R.id.track_history_save).performClick();
        Wait.until(() -> "user not found".equals(ShadowToast.getTextOfLatestToast())); // the server's refusal
        assertFalse(loggedOut.isFinishing());

        TestServer.signIn("summary@example.com", "secret1", "Rider");
        // Denying the permission shows the route markers do not depend on it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<DeleteActivity> c = summary();
        DeleteActivity d = c.get();
        assertEquals("1.0 mi", text(d, R.id.delete_distance));
        assertEquals("0:05:00", text(d, R.id.delete_time));
        // The speed shown is the average, not topSpeed 18.0: 1.0 mi in 5 minutes is 12.0.
        assertEquals("12.0", text(d, R.id.delete_speed));
        assertEquals(2, HistoryTest.mapOf(d).markers.size()); // a saved route needs no location permission
        GoogleMap map = HistoryTest.grantOnPrompt(c); // drawn again once, not added to the first drawing
        assertEquals(2, map.markers.size());
        // After the redraw, the last polyline holds the route's three points.
        assertEquals(3, map.polylines.get(map.polylines.size() - 1).getPoints().size());

        d.findViewById(R.id.track_history_save).performClick();
        // Saving finishes the activity only after the upload, so the records are read after it.
        Wait.until(d::isFinishing);
        JSONObject r = records("summary@example.com");
        assertEquals("1", r.getString("total times"));
        assertEquals("1609.3", r.getString("total distance"));
        // The longest time is this ride's 300 s, tied to its T1 timestamp.
        assertEquals("300", r.getString("longest time"));
        assertEquals(T1, r.getString("longest time timeInterval"));

        DeleteActivity discard = summary().get();
        discard.findViewById(R.id.delete_delete).performClick();
        // Delete finishes at once, with no wait, and the server still counts one ride, so
        // discarding a summary sends nothing.
        assertEquals(true, discard.isFinishing());
        assertEquals("1", records("summary@example.com").getString("total times"));
    }

    @Test
    public void personalRecordsShowWhatTheServerComputed() throws Exception {
        TestServer.signIn("records@example.com", "secret1", "Rider");
        // Two rides: 1609.3 m in 600 s and 3218.6 m in 900 s, with top speeds 5.0 and 7.0.
        TestServer.post("saveActivity.php", "email", "records@example.com", "location", "[]", "timeInterval", T1,
                "distance", "1609.3", "time", "600", "topSpeed", "5.0");
        TestServer.post("saveActivity.php", "email", "records@example.com", "location", "[]", "timeInterval", T2,
                "distance", "3218.6", "time", "900", "topSpeed", "7.0");
        PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // Waits for the first field to fill, since the records arrive from the server.
        Wait.until(() -> text(p, R.id.personal_longest_distance).length() > 0);
        assertEquals("2.0 miles", text(p, R.id.personal_longest_distance));
        assertEquals("Nov 16, 2023", text(p, R.id.personal_longest_distance_timeInter));
        // Averages over both rides: (1.0 + 2.0) / 2 = 1.5 miles, (10 + 15) / 2 = 12.5 min, and 3.0
        // miles in 25 min = 7.2 MPH.
        assertEquals("1.5 miles", text(p, R.id.personal_avg_distance));
        assertEquals("15 min", text(p, R.id.personal_longest_ride_time));
        assertEquals("12.5 min", text(p, R.id.personal_avg_ride_time));
        assertEquals("7.2 MPH", text(p, R.id.personal_avg_speed));
        assertEquals("4.3 MPH", text(p, R.id.personal_top_speed)); // 7.0 km/h
    }

    @Test
    public void anUploadedRideIsDeletedOnTheServer() throws Exception {
        TestServer.signIn("uploaded@example.com", "secret1", "Rider");
        // Uploads the ride first so InternetDeleteActivity has a server record to delete.
        TestServer.post("saveActivity.php", "email", "uploaded@example.com", "location", HistoryTest.ROUTE,
                "timeInterval", T1, "distance", "1609.3", "time", "600", "topSpeed", "18.0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InternetDeleteActivity.class)
                .putExtra("timeInterval", T1).putExtra("distance", "1609.3").putExtra("time", "600")
                .putExtra("location", HistoryTest.ROUTE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<InternetDeleteActivity> c = Robolectric.buildActivity(InternetDeleteActivity.class, i).setup();
        InternetDeleteActivity d = c.get();
        // This screen shows two decimals, unlike the summary's "1.0 mi", and 600 s shows as
        // 0:10:00.
        assertEquals("1.00 mi", text(d, R.id.activities_to_history_distance));
        assertEquals("0:10:00", text(d, R.id.activities_to_history_time));
        assertEquals(3, HistoryTest.mapOf(d).polylines.get(2).getPoints().size()); // no location permission needed
        GoogleMap map = HistoryTest.grantOnPrompt(c); // drawn again once, not added to the first drawing
        assertEquals(2, map.markers.size());
        assertEquals(3, map.polylines.get(map.polylines.size() - 1).getPoints().size());

        d.findViewById(R.id.delete_delete).performClick();
        Wait.until(d::isFinishing);
        // Delete removes the ride on the server: no rides remain and the distance total no longer
        // holds the 1609.3 m.
        assertEquals("0", records("uploaded@example.com").getString("total times"));
        assertFalse(records("uploaded@example.com").getString("total distance").startsWith("1609"));
    }
}
