/*
 * Logs in and sets up the call manager before each test, then starts calls to the same doctor
 * account and follows the call screen. CallManager2's calls queue an AudioAndVideoMainActivity2
 * start on the login screen, which AppHarness then builds. The tests check an unanswered 3D call's
 * call-again dialog and the model socket closing when the screen is destroyed. The last test
 * builds TestActivity directly from a single-call parameter.
 */
package com.landelia.android.activity.audioVideoCall2;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.landelia.android.AppHarness;
import com.landelia.android.activity.audioVideoCall2.manager.CallManager2;
import com.landelia.android.activity.webSocket.MyWebSocketManager;
import com.landelia.android.activity.login.LoginActivity;
import com.netease.yunxin.nertc.ui.base.CallParam;

/** Video calls with a doctor over the call-kit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    private LoginActivity host;

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Before
    public void logIn() {
        host = AppHarness.logIn();
        CallManager2.init();
    }

    @Test
    public void callingADoctorOpensTheCallScreen() {
        CallManager2.callOfVideoTest(host, "d201");
        AudioAndVideoMainActivity2 call = AppHarness.openNext(host, AudioAndVideoMainActivity2.class);
        assertTrue(AppHarness.screen(call, null), AppHarness.shows(call, "挂断"));
    }

    @Test
    public void aOneToOneCallThatIsNotAnsweredOffersToCallAgain() {
        CallManager2.callOf3DTest(host, "d201");
        AudioAndVideoMainActivity2 call = AppHarness.openNext(host, AudioAndVideoMainActivity2.class);
        // Java evaluates the message before waitFor runs, so a failure message shows whatever
        // dialog existed before the wait, possibly none.
        assertTrue(AppHarness.screen(call, ShadowDialog.getLatestDialog()), AppHarness.waitFor(() -> {
            Dialog reception = ShadowDialog.getLatestDialog();
            // The dialog only counts while the call screen itself has not finished.
            return !call.isFinishing() && reception != null && reception.isShowing()
                    && AppHarness.texts(reception.getWindow().getDecorView()).contains("再次呼叫");
        }));
    }

    @Test
    public void aClosed3DCallScreenClosesItsModelSocket() {
        CallManager2.callOf3DTest(host, "d201");
        // startNext keeps the controller, so the test can drive pause, stop and destroy itself.
        ActivityController<AudioAndVideoMainActivity2> call = AppHarness.startNext(host, AudioAndVideoMainActivity2.class);
        // The socket is held in private fields and is reached by reflection on their names;
        // renaming audioAndVideoView1 or myWebSocketManager breaks this test.
        Object view = ReflectionHelpers.getField(call.get(), "audioAndVideoView1");
        MyWebSocketManager models = ReflectionHelpers.getField(view, "myWebSocketManager");
        // The socket is created and opened in the background, so the test waits for both before
        // tearing the screen down.
        assertTrue(AppHarness.waitFor(() -> models.getWebSocket() != null && models.getWebSocket().isOpen()));
        call.pause().stop().destroy();
        // The close may complete after destroy returns, hence another wait.
        assertTrue(AppHarness.waitFor(() -> models.getWebSocket().isClosed()));
    }

    @Test
    public void testCallScreenShowsTheCallerControls() {
        // Builds the intent by hand rather than through CallManager2, carrying a single-call
        // parameter from the user account to the doctor account.
        Intent intent = new Intent(host, TestActivity.class)
                .putExtra(CallParam.EXTRA, CallParam.createSingleCallParam(2, "u10001", "d201"));
        TestActivity call = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        assertTrue(AppHarness.screen(call, null), AppHarness.shows(call, "取消"));
    }
}
