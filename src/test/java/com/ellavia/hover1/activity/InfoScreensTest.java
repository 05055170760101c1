/*
 * Robolectric tests for the information screens reached from settings. Each opens its screen with
 * setupActivity, clicks views by id and checks the visible result, the started Intent, a toast or
 * the value saved in MyApplication.preferences. No board or server is involved; permission grants
 * and activity resolution are controlled through the application's shadow.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The settings hub's information screens: FAQ, terms, customer service, riding mode, music. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void faqQuestionExpandsAndCollapses() {
        Activity faq = Robolectric.setupActivity(FaqActivity.class);
        View answer = faq.findViewById(R.id.faq_text03_info);
        // The answer starts hidden, so the first click must expand it.
        assertEquals(View.GONE, answer.getVisibility());
        faq.findViewById(R.id.faq_text03_ll).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(faq.findViewById(R.id.faq_btn03).isSelected());
        // A second click on the same row collapses it again.
        faq.findViewById(R.id.faq_text03_ll).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void termsOpenEachPageWhichLoadsItsAsset() throws Exception {
        Activity terms = Robolectric.setupActivity(TermsActivity.class);
        int[] rows = {R.id.terms_safety, R.id.terms_legal, R.id.terms_privacy};
        int[] views = {R.id.wv_safety, R.id.wv_legal, R.id.wv_privacy};
        String[] pages = {"safety_desc.html", "legal_desc.html", "policy.html"};
        for (int i = 0; i < rows.length; i++) {
            terms.findViewById(rows[i]).performClick();
            // The row's click starts an Intent rather than a screen, so the test builds the target
            // activity from that Intent's class name.
            Intent next = shadowOf(terms).getNextStartedActivity();
            Activity page = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // The web view must have loaded the matching page from the bundled introduction
            // assets.
            String url = shadowOf((WebView) page.findViewById(views[i])).getLastLoadedUrl();
            assertEquals("file:///android_asset/introduction/" + pages[i], url);
            // Opening the asset throws if the file is not packaged, so a wrong name fails here.
            page.getAssets().open("introduction/" + pages[i]).close();
        }
    }

    @Test
    public void customerServiceSendsCallMailAndBrowserIntents() {
        CustomerServiceActivity service = Robolectric.setupActivity(CustomerServiceActivity.class);
        // Without the CALL_PHONE permission, the click leads to a permission request instead of a
        // call.
        service.findViewById(R.id.call_phone).performClick(); // no permission yet: asked for
        ShadowActivity.PermissionsRequest asked = shadowOf(service).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(service).getNextStartedActivity().getAction()); // not the call
        // A denial shows the toast and starts nothing.
        service.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted and the result repeated, the same request code leads to
        // the call Intent.
        service.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL, shadowOf(service).getNextStartedActivity().getAction());
        service.findViewById(R.id.set_Feedback).performClick();
        // Feedback goes through a chooser, so the send Intent is read from its EXTRA_INTENT extra.
        Intent chooser = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        service.findViewById(R.id.customer_home).performClick();
        Intent web = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
    }

    @Test
    public void modeButtonSavesTheModeAndSwapsTheTexts() {
        Activity mode = Robolectric.setupActivity(ModeSelectActivity.class);
        mode.findViewById(R.id.mode_inter_btn).performClick();
        // The intermediate button saves its mode under PREFERENCE_MODE_SELECT and shows the
        // intermediate text in the content view.
        assertEquals(Constants.PREFERENCE_MODE_INTERMEDIATE,
                MyApplication.preferences.getString(Constants.PREFERENCE_MODE_SELECT, null));
        assertEquals(mode.getString(R.string.intermediate_content),
                ((TextView) mode.findViewById(R.id.beginner_content)).getText().toString());
        mode.findViewById(R.id.mode_advance_btn).performClick();
        // The advanced button changes the title; both buttons act on the same screen.
        assertEquals(mode.getString(R.string.advanced),
                ((TextView) mode.findViewById(R.id.mode_select_title)).getText().toString());
    }

    @Test
    public void musicShortcutsLaunchThePlayerOrSaySpotifyIsMissing() {
        Activity music = Robolectric.setupActivity(MusicControlActivity.class);
        // With activity checking on, an Intent nothing can take fails to start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no music player on this phone
        music.findViewById(R.id.music_itunes).performClick();
        // A failed launch leaves no music type saved, so the type is stored only after the player
        // starts.
        assertNull(MyApplication.preferences.getString(Constants.PREFERENCES_MUSIC_TYPE, null));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // then one that takes it
        music.findViewById(R.id.music_spotify).performClick();
        // music_spotify shows the not-installed toast when no matching app is present.
        assertEquals(music.getString(R.string.music_control_spotify_not_exists), ShadowToast.getTextOfLatestToast());
        music.findViewById(R.id.music_itunes).performClick();
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(music).getNextStartedActivity().getAction());
        // A successful music_itunes launch starts the MUSIC_PLAYER action and saves "Music" as the
        // type.
        assertEquals("Music", MyApplication.preferences.getString(Constants.PREFERENCES_MUSIC_TYPE, null));
    }
}
