/*
 * Starts the first-login, phone-binding and password-reset screens from a bare host and drives
 * each with one tap. The first-login test checks which activity the login button launches. The two
 * code tests tap the send-code control and look for a countdown: either the seconds unit appears
 * somewhere on the screen, or the button's own label becomes digits followed by s.
 */
package com.landelia.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;

/** The first screen, the phone binding and the password reset, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * A fresh host per test, since JUnit creates a new instance for each test method.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void firstLoginOpensTheLogin() {
        FirstLoginActivity.Companion.Start(host);
        FirstLoginActivity first = AppHarness.openNext(host, FirstLoginActivity.class);
        first.findViewById(R.id.loginBt).performClick();
        // The shadow of the first screen records the intent its button fired; comparing component
        // class names checks the target without opening it.
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindingPhoneSendsTheCodeAndCountsDown() {
        BindingPhoneActivity.Companion.Start(host, "wx-uuid");
        BindingPhoneActivity bind = AppHarness.openNext(host, BindingPhoneActivity.class);
        ((EditText) bind.findViewById(R.id.inputPhone)).setText("13800000000");
        bind.findViewById(R.id.sendCodeBt).performClick();
        assertTrue(AppHarness.screen(bind, null), AppHarness.shows(bind, "秒"));
    }

    @Test
    public void forgetPasswordSendsTheCodeAndCountsDown() {
        ForgetPwdActivity.Companion.startActivity(host, "13800000000");
        ForgetPwdActivity forget = AppHarness.openNext(host, ForgetPwdActivity.class);
        // The number given to the starter must show on the screen before the code is requested.
        assertTrue(AppHarness.shows(forget, "13800000000"));
        forget.findViewById(R.id.tv_code).performClick();
        android.widget.TextView code = forget.findViewById(R.id.tv_code);
        assertTrue(AppHarness.screen(forget, null), AppHarness.waitFor(() -> {
            // Each poll moves the main looper on by one second so the countdown ticks; the label
            // must then read digits followed by s, as in 59s.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return code.getText().toString().matches("\\d+s");
        }));
    }
}
