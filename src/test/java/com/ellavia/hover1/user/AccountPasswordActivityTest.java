/*
 * Robolectric tests for AccountPasswordActivity. They check its local refusals by toast, then log
 * in directly to see which password the server accepts. They also check that a server refusal
 * leaves the activity open and the stored password unchanged.
 */
package com.ellavia.hover1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPasswordActivityTest {

    /**
     * Fills old, new and repeated password, in that order, then taps save.
     */
    private static void enter(AccountPasswordActivity a, String old, String fresh, String again) {
        ((EditText) a.findViewById(R.id.edit_old_password)).setText(old);
        ((EditText) a.findViewById(R.id.edit_new_password)).setText(fresh);
        ((EditText) a.findViewById(R.id.edit_re_new_password)).setText(again);
        a.findViewById(R.id.top_action_tv).performClick();
    }

    /**
     * A login counts as accepted only when the reply contains "status":"0".
     */
    private static boolean logsIn(String password) {
        return TestServer.post("user.php", "method", "login", "email", "password@example.com", "password", password).contains("\"status\":\"0\"");
    }

    @Test
    public void changesPasswordOnServer() throws Exception {
        TestServer.signIn("password@example.com", "old1", "Keeper");
        AccountPasswordActivity a = Robolectric.setupActivity(AccountPasswordActivity.class);
        // Both refusals show their toast at once, with no wait, so they are decided before any
        // request.
        enter(a, "wrong", "new1", "new1");
        assertEquals(a.getString(R.string.password_old_pwd_error), ShadowToast.getTextOfLatestToast());
        enter(a, "old1", "new1", "new2");
        assertEquals(a.getString(R.string.password_new_pwd_not_match), ShadowToast.getTextOfLatestToast());

        enter(a, "old1", "new1", "new1");
        Wait.until(a::isFinishing);
        assertEquals(a.getString(R.string.password_change_success), ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("new1"));
        assertFalse(logsIn("old1"));
    }

    @Test
    public void serverRejectionIsNotTakenAsSuccess() throws Exception {
        TestServer.signIn("stale@example.com", "old1", "Stale");
        // changed meanwhile from another phone: the old password the app keeps is stale
        TestServer.post("setUserMsg.php", "name", "stale@example.com", "oldPassword", "old1", "password", "other");
        AccountPasswordActivity a = Robolectric.setupActivity(AccountPasswordActivity.class);
        enter(a, "old1", "new1", "new1");
        // Waits for the password_error toast; the activity must stay open and keep "old1" in
        // preferences.
        Wait.until(() -> a.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("old1", MyApplication.preferences.getString("password", ""));
    }
}
