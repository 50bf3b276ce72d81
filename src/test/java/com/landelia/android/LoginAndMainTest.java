/*
 * Drives the login screen's password form against the backend started by AppHarness. It checks
 * that a successful login stores the account and hands off to MainActivity, and that a later
 * launch from StartActivity goes straight to the main screen. The static logIn helper is shared:
 * AppHarness.logIn and loggedInHost call it, so other test classes begin from a logged-in
 * LoginActivity whose next started intent is still queued.
 */
package com.landelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.baseHttp.manager.UserMessageManager;
import com.landelia.android.baseHttp.manager.UserTokenManager;

/** The app's own password login against the stand-in, then a start with that login. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndMainTest {

    /**
     * Runs once per class, but only the first call in the JVM starts the server; later classes
     * find it already set.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Builds LoginActivity through its whole start lifecycle, switches to the password form, fills
     * phone and password, ticks the agreement and submits. The assertion fails if no login and
     * started activity appear within AppHarness's ten-second wait.
     */
    public static LoginActivity logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.changeLoginBt).performClick();
        ((EditText) login.findViewById(R.id.inputPhone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.inputPwd)).setText("secret");
        login.findViewById(R.id.agreementImg).performClick();
        login.findViewById(R.id.loginBt).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so callers can still take it
        // with getNextStartedActivity.
        assertTrue(AppHarness.waitFor(() -> UserTokenManager.Companion.isLogin() && shadowOf(login).peekNextStartedActivity() != null));
        return login;
    }

    @Test
    public void passwordLoginSavesTheAccountAndOpensTheMainScreen() {
        LoginActivity login = logIn();
        assertEquals("10001", UserTokenManager.Companion.getAccountMessage().getAccountId());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startWithALoginLandsOnTheMainScreen() {
        logIn();
        // Stores the privacy agreement first, so this launch is not held at the consent dialog
        // that StartTest sees on a first start.
        UserMessageManager.Companion.setAgreePrivacy(org.robolectric.RuntimeEnvironment.getApplication(), true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(AppHarness.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A condition that never holds makes waitFor just run the looper and background requests
        // for two seconds, so the main screen can load before its texts are printed; the result is
        // ignored.
        AppHarness.waitFor(() -> false, 2000);
        System.out.println(AppHarness.screen(main, null));
    }
}
