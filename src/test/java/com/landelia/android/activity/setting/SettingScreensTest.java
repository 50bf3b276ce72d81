/*
 * Each test logs in through the harness, starts one settings-related screen with its companion
 * starter, and takes the launched activity from the same host. Tests then fill fields or click and
 * take one of four things as the result: the screen finishing, a showing dialog, a started intent,
 * or an expected text. Both gesture tests rely on draw, which turns node numbers into touch events
 * on the lock view. They also share the pattern held by UserMessageManager: the setting test reads
 * it back, and the verify test writes it before starting.
 */
package com.landelia.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.web.MyWebActivity;
import com.landelia.android.upgrade.UpgradeLogActivity;
import com.landelia.android.baseHttp.manager.UserMessageManager;

/** Settings, the edits of the profile, feedback, real name, notifications and the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Holds the activity from the last loggedIn call, and openNext reads the launched intent from
     * it, so loggedIn must run first.
     */
    private Activity host;

    private Activity loggedIn() {
        return host = AppHarness.loggedInHost();
    }

    @Test
    public void settingShowsTheVersionAndNoUpdateMarkForTheNewest() {
        SettingActivity.Companion.Start(loggedIn());
        SettingActivity a = AppHarness.openNext(host, SettingActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "v1.0.27"));
        // The update mark is hidden only after the version check answers, so the test waits for
        // GONE instead of reading it once.
        assertTrue(AppHarness.waitFor(() -> a.findViewById(R.id.updateIcons).getVisibility() == View.GONE));
    }

    @Test
    public void upgradeLogOpensFromTheSettings() {
        SettingActivity.Companion.Start(loggedIn());
        SettingActivity a = AppHarness.openNext(host, SettingActivity.class);
        a.findViewById(R.id.bt9).performClick();
        // peekNextStartedActivity leaves the intent queued, so openNext on the next line can still
        // take it.
        assertEquals(UpgradeLogActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
        AppHarness.assertShows(AppHarness.openNext(a, UpgradeLogActivity.class), "1.0.27");
    }

    @Test
    public void agreementPagesOpenWithTheirText() throws Exception {
        SettingActivity.Companion.Start(loggedIn());
        SettingActivity a = AppHarness.openNext(host, SettingActivity.class);
        // Both rows open the same web screen. Each click is followed at once by openNext, which
        // takes the intent that click queued.
        for (int row : new int[] {R.id.bt6, R.id.bt7}) {
            a.findViewById(row).performClick();
            WebView web = AppHarness.openNext(a, MyWebActivity.class).findViewById(R.id.webView);
            // Robolectric's web view only records the URL it was asked to load. The test therefore
            // fetches that URL itself and checks that the body holds a paragraph tag.
            try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<p>"));
            }
        }
    }

    @Test
    public void userMessageShowsTheProfile() {
        UpdateUserMessageActivity.Companion.Start(loggedIn());
        UpdateUserMessageActivity a = AppHarness.openNext(host, UpdateUserMessageActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "小雨"));
    }

    @Test
    public void updateTextSavesTheNewValue() {
        // Started with a field key and its current value. The value must be shown before it is
        // replaced.
        UpdateTextActivity.Companion.Start(loggedIn(), "nickname", "小雨");
        UpdateTextActivity a = AppHarness.openNext(host, UpdateTextActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "小雨"));
        ((EditText) a.findViewById(R.id.inputText)).setText("雨天");
        a.findViewById(R.id.rightBt).performClick();
        // Checked with no wait, so saving must finish the screen during the click.
        assertTrue(a.isFinishing());
    }

    @Test
    public void updateNameTextSavesTheNewName() {
        UpdateNameTextActivity.Companion.Start(loggedIn(), "name", "林小雨");
        UpdateNameTextActivity a = AppHarness.openNext(host, UpdateNameTextActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "林小雨"));
        ((EditText) a.findViewById(R.id.inputText)).setText("林雨");
        a.findViewById(R.id.rightBt).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void updatePhoneSendsTheCode() {
        UpdatePhoneActivity.Companion.Start(loggedIn());
        UpdatePhoneActivity a = AppHarness.openNext(host, UpdatePhoneActivity.class);
        a.findViewById(R.id.sendCodeBt).performClick();
        // The expected text shows up only after the send click has been handled.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "秒"));
    }

    @Test
    public void passwordIsChanged() {
        UpdatePwdActivity.Companion.Start(loggedIn());
        UpdatePwdActivity a = AppHarness.openNext(host, UpdatePwdActivity.class);
        ((EditText) a.findViewById(R.id.inputPwd1)).setText("secret");
        ((EditText) a.findViewById(R.id.inputPwd2)).setText("secret2");
        ((EditText) a.findViewById(R.id.inputPwd3)).setText("secret2");
        a.findViewById(R.id.rightBt).performClick();
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(a::isFinishing));
    }

    @Test
    public void feedbackIsSent() {
        FeedbackActivity.Companion.Start(loggedIn());
        FeedbackActivity a = AppHarness.openNext(host, FeedbackActivity.class);
        ((EditText) a.findViewById(R.id.inputText)).setText("希望增加术后护理提醒功能，谢谢。");
        ((EditText) a.findViewById(R.id.inputTextMailbox)).setText("xiaoyu@example.com");
        a.findViewById(R.id.submitBt).performClick();
        // For feedback, success is a dialog that is showing, not the screen finishing.
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void realNameIsSubmitted() {
        RealNameActivity.Companion.Start(loggedIn());
        RealNameActivity a = AppHarness.openNext(host, RealNameActivity.class);
        ((EditText) a.findViewById(R.id.inputText1)).setText("林小雨");
        ((EditText) a.findViewById(R.id.inputText2)).setText("510107199001011234");
        // The backend answers asynchronously, so the test waits for the screen to finish.
        a.findViewById(R.id.bt).performClick();
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(a::isFinishing));
    }

    @Test
    public void notificationCommandOpensTheSystemSettings() {
        NotificationCommandActivity.Companion.Start(loggedIn());
        NotificationCommandActivity a = AppHarness.openNext(host, NotificationCommandActivity.class);
        a.findViewById(R.id.messageNotificationBt).performClick();
        // Only the intent's action is compared, not its target. getNextStartedActivity also
        // removes the intent from the queue.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void userPhotoPreviewOpens() {
        UserPhotoPreviewActivity.Companion.Start(loggedIn(), "files/user1.png");
        UserPhotoPreviewActivity a = AppHarness.openNext(host, UserPhotoPreviewActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "头像"));
    }

    @Test
    public void gesturePwdMainOpensTheGestureSetting() {
        GesturePwdMainActivity.Companion.Start(loggedIn());
        GesturePwdMainActivity a = AppHarness.openNext(host, GesturePwdMainActivity.class);
        ((com.suke.widget.SwitchButton) a.findViewById(R.id.switch2)).toggle(false);
        assertTrue(AppHarness.waitFor(() -> {
            // Each poll moves the main looper's clock on by 500 ms, so work posted with a delay
            // gets to run. The loop ends once an intent is queued.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            return shadowOf(a).peekNextStartedActivity() != null;
        }));
        // The loop only peeked, so the intent is still queued to be taken here.
        assertEquals(GestureSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gestureSettingStoresTheDrawnPattern() {
        GestureSettingActivity.Companion.Start(loggedIn());
        GestureSettingActivity a = AppHarness.openNext(host, GestureSettingActivity.class);
        // The first drawing only records the pattern, and the screen then asks for it again. The
        // second, identical drawing confirms it and finishes the screen.
        draw(a.findViewById(R.id.lock_9_view), 0, 1, 2, 5);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "请再次绘制解锁图案"));
        draw(a.findViewById(R.id.lock_9_view), 0, 1, 2, 5);
        assertTrue(a.isFinishing());
        // Nodes 0, 1, 2, 5 are stored as "1236": each node plus one, joined in drawing order.
        assertEquals("1236", UserMessageManager.Companion.getGesturePwd(a));
    }

    @Test
    public void gestureVerifyAcceptsTheStoredPattern() {
        Activity login = loggedIn();
        // Writes the stored pattern, and a count of 5 through setGestureSurplusCount, before the
        // screen starts, so they are in place when it opens.
        UserMessageManager.Companion.setGesturePwd(login, "1236");
        UserMessageManager.Companion.setGestureSurplusCount(login, 5);
        GestureVerifyActivity.Companion.Start(login);
        GestureVerifyActivity a = AppHarness.openNext(host, GestureVerifyActivity.class);
        draw(a.findViewById(R.id.lock_9_view), 0, 1, 2, 5);
        assertTrue(a.isFinishing());
        // Drawing the stored pattern finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Drags a finger over the given nodes (0-8, row by row) of the 3x3 lock. */
    private static void draw(View lock, int... nodes) {
        // A third of the width is used for both axes, so the lock is treated as square.
        float cell = lock.getWidth() / 3f;
        // Runs one step past the last node. Step 0 presses, the extra step releases, and the steps
        // between move.
        for (int i = 0; i <= nodes.length; i++) {
            // Clamping keeps the extra release step on the last node instead of reading past the
            // array.
            int node = nodes[Math.min(i, nodes.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event lands on a cell's centre. Node 5 is column 5 % 3 = 2 and row 5 / 3 = 1,
            // so on a 300-pixel lock x = 100 × 2.5 = 250 and y = 100 × 1.5 = 150.
            lock.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * (node % 3 + 0.5f), cell * (node / 3 + 0.5f), 0));
        }
        AppHarness.waitFor(() -> true);
    }
}
