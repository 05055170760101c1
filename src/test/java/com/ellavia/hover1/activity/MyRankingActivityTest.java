/*
 * Checks the ranking screen against the TestServer. Riders' daily data are posted first, then the
 * speed and miles lists are read row by row. A recreate is also checked not to duplicate the
 * lists. ride() posts as a signed-in user, listed() waits for a list's adapter, and row() flattens
 * one row into a string for comparison.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;

import java.time.Instant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyRankingActivityTest {

    /** Today's board data for one rider, as VehicleFragment sends it: top speed m/s, distance m. */
    static void ride(JSONObject login, double topSpeed, double distance) throws Exception {
        // Keying mileageArr by the current epoch second makes the ride count as today's. The token
        // comes from the login JSON that TestServer.signIn returns.
        TestServer.post("challenge.php", "method", "updateActivityInfo", "token", login.getString("token"), "carNumber", "H1",
                "mileageArr", "{\"" + Instant.now().getEpochSecond() + "\":{\"topSpeed\":" + topSpeed + ",\"distance\":" + distance + "}}");
    }

    /** Row i of a ranking list: name | value | rank | medal resource. */
    static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        ImageView medal = v.findViewById(R.id.ranking_iv);
        return ((TextView) v.findViewById(R.id.ranking_username)).getText() + "|" + ((TextView) v.findViewById(R.id.ranking_value)).getText()
                + "|" + ((TextView) v.findViewById(R.id.ranking_tv)).getText() + "|" + shadowOf(medal.getDrawable()).getCreatedFromResId();
    }

    static ListView listed(MyRankingActivity a, int id) {
        // The list and its adapter arrive only after the server answers, so the wait needs both.
        Wait.until(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
        return a.findViewById(id);
    }

    @Test
    public void ranksTodaysRidersBySpeedAndMiles() throws Exception {
        // Ann is faster and Bob rides further, so the two lists must order them oppositely.
        ride(TestServer.signIn("ann@example.com", "pw", "Ann"), 40, 300000);
        ride(TestServer.signIn("bob@example.com", "pw", "Bob"), 30, 400000);
        MyRankingActivity a = Robolectric.setupActivity(MyRankingActivity.class);
        ListView speed = listed(a, R.id.ranking_speed_lv);
        // The expected texts imply 0.6 mile per km. 40 m/s is 144 km/h, shown as 86.4 mph, and
        // 300000 m is 300 km, shown as 180.0 Miles.
        assertEquals("Ann|86.4 mph|1|" + R.mipmap.no_one, row(speed, 0));
        assertEquals("Bob|64.8 mph|2|" + R.mipmap.no_two, row(speed, 1));

        a.findViewById(R.id.sports_ranking_miles).performClick();
        ListView miles = listed(a, R.id.ranking_miles_lv);
        assertEquals("Bob|240.0 Miles|1|" + R.mipmap.no_one, row(miles, 0));
        assertEquals("Ann|180.0 Miles|2|" + R.mipmap.no_two, row(miles, 1));
    }

    @Test
    public void turnedScreenShowsOneSetOfLists() {
        ActivityController<MyRankingActivity> c = Robolectric.buildActivity(MyRankingActivity.class).setup();
        c.get().findViewById(R.id.sports_ranking_miles).performClick();
        // Recreating after switching to miles is the turned screen. The container must still hold
        // two children, not a second set.
        c.recreate();
        assertEquals(2, ((ViewGroup) c.get().findViewById(R.id.fragment_container)).getChildCount());
    }
}
