/*
 * Opens the hospital page and the hospital resource list from a plain host activity, with the
 * backend started once before the class. The page test checks for the sample address text and that
 * the video count label reads zero. The resource test waits until the image list holds at least
 * three rows. Each screen is launched through its companion Start and then picked up with openNext
 * from the same host.
 */
package com.landelia.android.activity.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;

/** A hospital's page and its images and videos. */
@RunWith(RobolectricTestRunner.class)
public class HospitalScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * A new host is built per test, because JUnit creates a fresh instance for each test method.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void hospitalShowsTheNameAndAddress() {
        HospitalMainActivity.Companion.Start(host, 11);
        HospitalMainActivity a = AppHarness.openNext(host, HospitalMainActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "人民南路"));
        // The sample hospital has pictures and no video.
        assertEquals("0", ((android.widget.TextView) a.findViewById(R.id.videoCount)).getText().toString());
    }

    @Test
    public void resourceListsTheImages() {
        HospitalResourceActivity.Companion.Start(host, 0, 11);
        HospitalResourceActivity a = AppHarness.openNext(host, HospitalResourceActivity.class);
        // The rows arrive after the screen opens, so the count is polled with waitFor instead of
        // read once; any count of three or more passes.
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> AppHarness.rows(a, R.id.recyclerView) >= 3));
    }
}
