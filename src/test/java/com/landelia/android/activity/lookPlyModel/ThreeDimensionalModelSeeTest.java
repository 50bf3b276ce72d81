package com.landelia.android.activity.lookPlyModel;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.activity.login.LoginActivity;

/** The 3D face model viewer. */
@RunWith(RobolectricTestRunner.class)
public class ThreeDimensionalModelSeeTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void viewerShowsTheDateOfTheLatestModel() {
        LoginActivity host = AppHarness.logIn();
        ThreeDimensionalModelSeeActivity.Companion.Start(host);
        ThreeDimensionalModelSeeActivity screen = AppHarness.openNext(host, ThreeDimensionalModelSeeActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "2026-12-06"));
    }
}
