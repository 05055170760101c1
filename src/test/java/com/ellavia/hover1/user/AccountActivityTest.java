/*
 * Robolectric tests that drive AccountActivity through its views and then check the result in two
 * places. Locally, they check toasts and MyApplication.preferences. On the server, they log in
 * again through user.php and read the stored user from the JSON reply. Each test first calls
 * TestServer.signIn with its own email and the password "pw", which the login helper reuses.
 */
package com.ellavia.hover1.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ellavia.hover1.R;
import com.ellavia.hover1.TestServer;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.utils.MyApplication;
import com.yancy.imageselector.ImageSelectorActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * Returns the raw reply text; callers parse it as JSON or search it for a field.
     */
    private String login(String email) {
        return TestServer.post("user.php", "method", "login", "email", email, "password", "pw");
    }

    @Test
    public void editProfileSavesNicknameOnServer() throws Exception {
        TestServer.signIn("profile@example.com", "pw", "Rider");
        AccountActivity a = Robolectric.setupActivity(AccountActivity.class);
        EditText name = a.findViewById(R.id.account_name);
        // An empty name is refused with the name_empty toast as soon as save (top_action_tv) is
        // tapped, with no wait.
        name.setText("");
        a.findViewById(R.id.top_action_tv).performClick();
        assertEquals(a.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Speedy");
        ((EditText) a.findViewById(R.id.account_date)).setText("12/25-2020");
        a.findViewById(R.id.top_action_tv).performClick();
        assertEquals(a.getString(R.string.date_purchase_error), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.account_date)).setText("12/25/2020");
        a.findViewById(R.id.top_action_tv).performClick();
        // Saving goes to the server asynchronously, so the test polls until the activity finishes
        // before reading the toast.
        Wait.until(a::isFinishing);
        assertEquals("Your information was saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Speedy", MyApplication.preferences.getString("name", ""));
        JSONObject user = new JSONObject(login("profile@example.com"));
        assertEquals("Speedy", user.getString("nickName"));
        assertEquals("12/25/2020", user.getString("purchaseTime"));
    }

    @Test
    public void pickedAvatarIsUploadedAndServed() throws Exception {
        TestServer.signIn("avatar@example.com", "pw", "Pic");
        File png = File.createTempFile("avatar", ".png");
        // Writes a real 4x4 PNG so the upload has an actual file to send.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        AccountActivity a = Robolectric.setupActivity(AccountActivity.class);
        a.findViewById(R.id.account_avatar_ll).performClick();
        // Tapping the avatar row starts ImageSelectorActivity for a result; the test answers it
        // with a one-path list, as the selector would.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                ImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(png.getPath()))));

        // The upload is asynchronous: poll until the login reply no longer contains an empty
        // "portraitUrl":"".
        Wait.until(() -> !login("avatar@example.com").contains("\"portraitUrl\":\"\""));
        String portrait = new JSONObject(login("avatar@example.com")).getString("portraitUrl");
        // portraitUrl is a path relative to TestServer.url(); a non-empty body shows the file is
        // served.
        try (InputStream in = new URL(TestServer.url() + portrait).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertEquals(png.getPath(), MyApplication.preferences.getString("picture path", ""));
    }

    @Test
    public void logOutClearsLogin() throws Exception {
        TestServer.signIn("logout@example.com", "pw", "Leaver");
        AccountActivity a = Robolectric.setupActivity(AccountActivity.class);
        a.findViewById(R.id.account_logout).performClick();
        // The default is true, so this passes only if logout wrote islogin as false.
        assertFalse(MyApplication.preferences.getBoolean("islogin", true));
        assertTrue(a.isFinishing());
    }
}
