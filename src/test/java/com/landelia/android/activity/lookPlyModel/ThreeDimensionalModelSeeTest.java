/*
 * Logs in, opens the 3D model viewer and checks two things. The first is that the latest model's
 * date label appears and a ModelSurfaceView ends up in the window's view tree. The second is that
 * the side button opens an attributes dialog whose finish control closes it. Each test logs in on
 * its own, since the viewer is started from the logged-in login activity.
 */
package com.landelia.android.activity.lookPlyModel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.modules.plyManager.ModelSurfaceView;

/** The 3D face model viewer. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDimensionalModelSeeTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void viewerDownloadsUnpacksAndShowsTheLatestModel() {
        LoginActivity host = AppHarness.logIn();
        ThreeDimensionalModelSeeActivity.Companion.Start(host);
        ThreeDimensionalModelSeeActivity screen = AppHarness.openNext(host, ThreeDimensionalModelSeeActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "2026-12-06"));
        // The whole decor view is searched and polled, because the surface view can appear after
        // the date label is already on screen.
        assertTrue(AppHarness.waitFor(() -> AppHarness.views(screen.getWindow().getDecorView()).stream()
                .anyMatch(view -> view instanceof ModelSurfaceView)));
    }

    @Test
    public void sideButtonOpensTheAttributesAndFinishClosesThem() {
        LoginActivity host = AppHarness.logIn();
        ThreeDimensionalModelSeeActivity.Companion.Start(host);
        ThreeDimensionalModelSeeActivity screen = AppHarness.openNext(host, ThreeDimensionalModelSeeActivity.class);
        assertTrue(AppHarness.shows(screen, "2026-12-06"));
        screen.findViewById(R.id.broadsideBt).performClick();
        // The dialog is taken as the most recently created one, so it has to be read right after
        // the click that opens it.
        Dialog attributes = ShadowDialog.getLatestDialog();
        assertTrue(attributes.isShowing());
        attributes.findViewById(R.id.finish).performClick();
        // Dismissal is checked at once, with no wait, so the finish control must close the dialog
        // within the click itself.
        assertFalse(attributes.isShowing());
    }
}
