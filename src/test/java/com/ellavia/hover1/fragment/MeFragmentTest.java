/*
 * Signs a user in on TestServer, rides Board through a linked MainActivity for just over a second,
 * and drops the link so the day's figures reach the server. It then checks the server's day speed,
 * mileage and model answers. It also checks the Me tab in both login states. The logged-out state
 * is reached by clearing the "islogin" preference and moving to another tab and back, so the Me
 * tab is drawn again.
 */
package com.ellavia.hover1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.activity.MainActivity;
import com.ellavia.hover1.activity.MainActivityTest;
import com.ellavia.hover1.user.AccountActivity;
import com.ellavia.hover1.user.LoginActivity;
import com.ellavia.hover1.utils.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.board.Board;

/** The Me tab logged in, fed by a ride on the stand-in board, and logged out. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        Wait.forMillis(0);
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String opened(Activity main, int row) {
        main.findViewById(row).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reports
        // only the activity this click started.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheProfileAndTodaysRideLoggedInAndTheLoginButtonsLoggedOut() throws Exception {
        String uid = TestServer.signIn("amy@example.com", "secret1", "Amy").getString("uid");
        Board board = Board.install("04", "123456");
        MainActivity main = MainActivityTest.connected(board); // the model is recorded
        board.ride(80, 150, 10, 1000); // 15.0 km/h in the short frame and in the older 3A1A frame
        long start = System.nanoTime();
        // Polls the clock so the board's ride data flows for at least one second before the drop.
        Wait.until(() -> System.nanoTime() - start > 1_000_000_000L);
        board.drop(); // the day's figures go up
        // Measured after the drop, so it bounds the ride time from above.
        double seconds = (System.nanoTime() - start) / 1e9;
        String[] day = new String[1];
        // The one-element array lets the lambda keep the last server answer. Polling ends once
        // dayMileage is no longer "0.0".
        Wait.until(() -> !(day[0] = TestServer.post("challenge.php", "method", "daySpeedAndMileage", "uid", uid))
                .contains("\"dayMileage\":\"0.0\""));
        JSONObject figures = new JSONObject(day[0]);
        // 15 km/h ÷ 3.6 ≈ 4.1667 m/s, and the server is expected to store it in m/s.
        assertEquals(15 / 3.6, figures.getDouble("daySpeed"), 1e-6); // m/s
        double metres = figures.getDouble("dayMileage");
        // The mileage must exceed 80% of one second at 4.1667 m/s (≈ 3.33 m) and stay under that
        // speed times the measured time; for example, at 1.2 s the bound is 5.0 m.
        assertTrue(metres + " m in " + seconds + " s", metres > 15 / 3.6 * 0.8 && metres < 15 / 3.6 * seconds);
        assertTrue(TestServer.post("user.php", "method", "getModel", "uid", uid).contains("HY-H2L / HY-ECL"));
        tab(main, R.id.main_bottom_me);
        assertEquals("Amy", text(main, R.id.me_name));
        assertEquals("30", text(main, R.id.me_age));
        Wait.until(() -> !"0.0".equals(text(main, R.id.me_trip)));
        assertEquals("9.0", text(main, R.id.me_trip));
        // Logged in, the profile block shows and the login-buttons block is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_login_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.me_no_login_ll).getVisibility());
        assertEquals(AccountActivity.class.getName(), opened(main, R.id.me_account_ll));

        // commit() writes at once, so the tab switch below already reads the logged-out state.
        MyApplication.preferences.edit().putBoolean("islogin", false).commit();
        tab(main, R.id.main_bottom_vehicle);
        tab(main, R.id.main_bottom_me);
        // With no login, the name falls back to a placeholder and the account row opens
        // LoginActivity instead of AccountActivity.
        assertEquals("— —", text(main, R.id.me_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_no_login_ll).getVisibility());
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.me_account_ll));
    }
}
