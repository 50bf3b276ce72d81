/*
 * Launches the app as the launcher does on a first start, with no consent stored, and checks that
 * bt2 in the consent dialog leads to FirstLoginActivity and finishes the start page. On the way it
 * prints the screen's texts and writes a PNG of the start page with the dialog over it. NATIVE
 * graphics mode lets the views draw real pixels for that screenshot.
 */
package com.landelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.landelia.android.activity.login.FirstLoginActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void firstStartAsksForConsentThenOpensLogin() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // The consent dialog appears asynchronously, so the looper runs until one exists.
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(AppHarness.screen(start, dialog));
        AppHarness.screenshot(start, dialog, new File("target/start-screen.png"));
        dialog.findViewById(R.id.bt2).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(FirstLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the start page stays under the login", start.isFinishing());
    }
}
