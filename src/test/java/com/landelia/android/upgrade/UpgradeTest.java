/*
 * Robolectric tests for the upgrade screens. One calls UpgradeLogActivity's Companion.Start from a
 * host activity, builds the activity from the intent that call started, and checks its heading and
 * the start of the text in R.id.text. The other builds an UpdateVersionDialog on a host, fills and
 * shows it, checks that its text appears, and checks that a click on R.id.left closes it. Each
 * test sets the app status to 1 before it builds any activity, and AppHarness.startBackend runs
 * once before both tests.
 */
package com.landelia.android.upgrade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.utils.AppStatusManager;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void upgradeLogShowsTheBundledLog() {
        AppStatusManager.getInstance().setAppStatus(1); // as after the start page
        Activity host = Robolectric.buildActivity(UpgradeLogActivity.class).setup().get();
        // Start only starts an intent, so the test reads that intent from the host's shadow and
        // builds the log screen from it; whatever Start puts in the intent reaches the activity
        // under test.
        UpgradeLogActivity.Companion.Start(host);
        Intent next = shadowOf(host).getNextStartedActivity();
        UpgradeLogActivity log = Robolectric.buildActivity(UpgradeLogActivity.class, next).setup().get();
        String text = ((TextView) log.findViewById(R.id.text)).getText().toString();
        assertTrue(AppHarness.texts(log.getWindow().getDecorView()).contains("升级日志"));
        // The text itself is the assertion message, so a failure prints the whole log that was
        // shown.
        assertTrue(text, text.startsWith("1.0.27\n· 问答详情支持视频回答\n"));
    }

    @Test
    public void updateVersionDialogShowsWhatIsNewAndCloses() {
        AppStatusManager.getInstance().setAppStatus(1); // as after the start page
        Activity host = Robolectric.buildActivity(UpgradeLogActivity.class).setup().get();
        UpdateVersionDialog dialog = new UpdateVersionDialog(host);
        dialog.init();
        dialog.setData("1. 新增视频面诊");
        dialog.isCompelUpdate(false);
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.texts(shown.getWindow().getDecorView()).contains("1. 新增视频面诊"));
        // With isCompelUpdate(false) set before show, a click on R.id.left is expected to leave
        // the dialog no longer showing.
        shown.findViewById(R.id.left).performClick();
        assertFalse(shown.isShowing());
    }
}
