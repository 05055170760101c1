package com.ellavia.hover1.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.activity.MainActivityTest;
import com.ellavia.hover1.user.AccountActivity;
import com.ellavia.hover1.user.LoginActivity;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F1: the Me tab logged in and logged out. */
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
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void meTabShowsTheProfileLoggedInAndTheLoginButtonsLoggedOut() throws Exception {
        String token = TestServer.signIn("amy@example.com", "secret1", "Amy").getString("token");
        TestServer.post("challenge.php", "method", "updateActivityInfo", "token", token, "carNumber", "H1",
                "mileageArr", "{\"" + System.currentTimeMillis() / 1000 + "\":{\"topSpeed\":10,\"distance\":5000}}");
        Activity main = MainActivityTest.main();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission requests
        }
        tab(main, R.id.main_bottom_me);
        assertEquals("Amy", text(main, R.id.me_name));
        assertEquals("30", text(main, R.id.me_age));
        Wait.until(() -> !"0.0".equals(text(main, R.id.me_trip)));
        assertEquals("21.6", text(main, R.id.me_trip));
        assertEquals("3.0", text(main, R.id.me_odo));
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_login_ll).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.me_no_login_ll).getVisibility());
        assertEquals(AccountActivity.class.getName(), opened(main, R.id.me_account_ll));

        MyApplication.preferences.edit().putBoolean("islogin", false).commit();
        tab(main, R.id.main_bottom_vehicle);
        tab(main, R.id.main_bottom_me);
        assertEquals("— —", text(main, R.id.me_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_no_login_ll).getVisibility());
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.me_account_ll));
    }
}
