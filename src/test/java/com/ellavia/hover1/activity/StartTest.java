/*
 * Walks the start path. The launch intent opens the splash, which goes to the disclaimers on a
 * first run and to the car picker otherwise; then come the sign-in chooser and the intro
 * walkthrough that ends in registration. follow() turns the intent one activity started into the
 * next activity, so a test can step from screen to screen as the app does; SettingActivityTest
 * uses it too. The PREFERENCES_LAUNCHING_FIRST flag in MyApplication.preferences picks the
 * splash's target, and accepting the disclaimers clears it.
 */
package com.ellavia.hover1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ellavia.hover1.R;
import com.ellavia.hover1.Wait;
import com.ellavia.hover1.user.LoginActivity;
import com.ellavia.hover1.user.LoginRegisterActivity;
import com.ellavia.hover1.user.RegisterActivity;
import com.ellavia.hover1.utils.Constants;
import com.ellavia.hover1.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, disclaimers, model picker, sign-in chooser, intro walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Checks that {@code from} started {@code cls} and starts it with that intent, as the app does. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Skips intents with no component; a component intent must be queued behind them.
        while (next.getComponent() == null) { // MainActivity's permission requests
            next = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Building with the captured intent keeps its extras, as the app's own start would.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The launcher intent the host sends, then the splash's 1.5 s fade. */
    static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the package manager's launch intent, so the test also checks that LauncherActivity
        // is the launcher entry.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        // 1600 ms outlasts the fade, after which the splash must have started its next screen and
        // finished.
        Wait.forMillis(1600);
        assertTrue(splash.isFinishing());
        return splash;
    }

    private static void notFirstRun() {
        // Clearing the first-launch flag sends the splash to the picker instead of the
        // disclaimers.
        MyApplication.preferences.edit().putBoolean(Constants.PREFERENCES_LAUNCHING_FIRST, false).commit();
    }

    @Test
    public void splashGoesToDisclaimersOnFirstRunElseToThePicker() {
        // Nothing has cleared the flag yet, so the first launch goes to the disclaimers.
        follow(launch(), DisclaimerActivity.class);
        notFirstRun();
        follow(launch(), SelectCarActivity.class);
    }

    @Test
    public void disclaimersShowTheirPagesAndGoOnOnlyWhenAllAreTicked() {
        Activity disclaimer = follow(launch(), DisclaimerActivity.class);
        int[] pages = {R.id.disclaimer_safety_desc, R.id.disclaimer_legal_desc, R.id.disclaimer_privacy_desc};
        String[] files = {"safety_desc.html", "legal_desc.html", "policy.html"};
        for (int i = 0; i < pages.length; i++) {
            // Each of the three WebViews loads its page from the introduction folder of the
            // assets.
            assertEquals("file:///android_asset/introduction/" + files[i],
                    shadowOf((WebView) disclaimer.findViewById(pages[i])).getLastLoadedUrl());
        }
        disclaimer.findViewById(R.id.disclaimer_safety_check).performClick();
        disclaimer.findViewById(R.id.disclaimer_legal_check).performClick();
        // With two of three boxes ticked, next must start nothing.
        disclaimer.findViewById(R.id.disclaimer_next).performClick();
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
        disclaimer.findViewById(R.id.disclaimer_privacy_check).performClick();
        disclaimer.findViewById(R.id.disclaimer_next).performClick();
        // Accepting clears the first-launch flag, so later launches skip the disclaimers.
        assertFalse(MyApplication.preferences.getBoolean(Constants.PREFERENCES_LAUNCHING_FIRST, true));
        follow(disclaimer, SelectCarActivity.class);
    }

    @Test
    public void pickerSavesTheShownPagesStyleThenOpensTheChooser() {
        notFirstRun();
        Activity picker = follow(launch(), SelectCarActivity.class);
        // Confirming on the first page saves style "02".
        picker.findViewById(R.id.select_car_ok).performClick();
        assertEquals("02", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
        follow(picker, LoginRegisterActivity.class);

        picker = Robolectric.setupActivity(SelectCarActivity.class);
        ((ViewPager) picker.findViewById(R.id.viewPager)).setCurrentItem(2);
        // On page index 2 the third dot is lit, and confirming saves "05".
        ImageView dot = (ImageView) picker.findViewById(R.id.dot3);
        assertEquals(R.mipmap.dots_light, shadowOf(dot.getDrawable()).getCreatedFromResId());
        picker.findViewById(R.id.select_car_ok).performClick();
        assertEquals("05", MyApplication.preferences.getString(Constants.PREFERENCES_CAR_STYLE, null));
    }

    @Test
    public void chooserOpensLoginSignUpOrSkipsToMain() {
        Activity chooser = Robolectric.setupActivity(LoginRegisterActivity.class);
        chooser.findViewById(R.id.login_register_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        chooser.findViewById(R.id.login_register_sign_up).performClick();
        // Sign up goes to the walkthrough, not straight to RegisterActivity.
        assertEquals(WelcomeIntroductionActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        chooser.findViewById(R.id.login_register_skip).performClick();
        // Skip stores the skip flag, finishes the chooser and opens MainActivity.
        assertTrue(MyApplication.preferences.getBoolean(Constants.PREFERENCES_SKIP, false));
        assertTrue(chooser.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fifthSwipeOfTheWalkthroughOpensRegister() {
        Activity intro = Robolectric.setupActivity(WelcomeIntroductionActivity.class);
        ViewFlipper flipper = (ViewFlipper) intro.findViewById(R.id.viewFlipper);
        for (int i = 0; i < 5; i++) {
            // A down at x 400 and an up at x 100 on the same row make one right-to-left swipe.
            flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
            flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300, 0));
        }
        // Four swipes move from child 0 to child 4; the fifth, on the last page, opens
        // RegisterActivity instead of flipping.
        assertEquals(4, flipper.getDisplayedChild());
        follow(intro, RegisterActivity.class);
    }
}
