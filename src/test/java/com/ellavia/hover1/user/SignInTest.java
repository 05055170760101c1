/*
 * Robolectric tests of registration and login against TestServer. Registration is driven field by
 * field, first with a bad email and then a good one. The tests then check which login screen opens
 * and what the server stored. Login starts from credentials seeded into preferences, checks the
 * server's refusal, then the session keys saved after success and the start of MainActivity.
 */
package com.ellavia.hover1.user;

import static com.ellavia.hover1.activity.StartTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.activity.MainActivity;
import com.ellavia.hover1.utils.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register and log in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText too, since it extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void registerCreatesTheUserThenOpensLoginAndABadEmailShowsItsError() throws Exception {
        // Only the call matters here; its value is unused.
        TestServer.url();
        Activity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.register_name, "Bo");
        // The email has no "@"; the first submit is refused with sign_up_email_error, and the
        // other fields stay filled for the retry.
        type(register, R.id.register_email_address, "bo.example.com");
        type(register, R.id.register_pwd, "pw4321");
        type(register, R.id.register_age, "41");
        type(register, R.id.register_serial_no, "123456789012");
        // The serial field groups twelve digits in fours with hyphens as they are typed:
        // "123456789012" becomes "1234-5678-9012", the form the server stores.
        assertEquals("1234-5678-9012", text(register, R.id.register_serial_no));
        type(register, R.id.register_date_purchase, "05/06/2021");
        type(register, R.id.register_retailer, "Shop");
        register.findViewById(R.id.register_submit).performClick();
        assertEquals(register.getString(R.string.sign_up_email_error), ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_email_address, "bo@example.com");
        register.findViewById(R.id.register_submit).performClick();
        // After success the register screen finishes and starts LoginActivity with the email and
        // password filled in; follow returns that started activity.
        Wait.until(register::isFinishing);
        Activity login = follow(register, LoginActivity.class);
        assertEquals("bo@example.com", text(login, R.id.login_email));
        assertEquals("pw4321", text(login, R.id.login_pwd));
        // Logs in directly to confirm the server kept the nickname and the formatted serial.
        JSONObject user = new JSONObject(TestServer.post("user.php", "method", "login", "email", "bo@example.com", "password", "pw4321"));
        assertEquals("Bo", user.getString("nickName"));
        assertEquals("1234-5678-9012", user.getString("serialNumber"));
    }

    @Test
    public void loginSavesTheSessionAndOpensMainAWrongPasswordShowsTheServersError() throws Exception {
        // Creates the user on the server directly, bypassing RegisterActivity.
        TestServer.post("user.php", "method", "register", "nickName", "Cy", "email", "cy@example.com", "password", "right1",
                "age", "22", "serialNumber", "9999-0000", "purchaseTime", "2020-01-02", "retailer", "Store");
        // The first submit is tapped without typing, so the wrong password it sends must come from
        // these keys.
        MyApplication.preferences.edit().putString("email", "cy@example.com").putString("password", "wrong1").commit();
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.login_submit).performClick();
        // The message is the server's own text, not a string resource, so wait for any toast.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("email or password error", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.preferences.getBoolean("islogin", false));

        type(login, R.id.login_pwd, "right1");
        login.findViewById(R.id.login_submit).performClick();
        Wait.until(login::isFinishing);
        // Success starts MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MyApplication.preferences.getBoolean("islogin", false));
        // Name, age, purchase date, password, token and user id from the login are all saved to
        // preferences.
        assertEquals("Cy", MyApplication.preferences.getString("name", null));
        assertEquals("22", MyApplication.preferences.getString("age", null));
        assertEquals("2020-01-02", MyApplication.preferences.getString("date", null));
        assertEquals("right1", MyApplication.preferences.getString("password", null));
        assertFalse(MyApplication.preferences.getString("token", "").isEmpty());
        assertFalse(MyApplication.preferences.getString("user_id", "").isEmpty());
    }
}
