/*
 * Starts the image pager at index 1 of three image paths and checks that the position label reads
 * "2 / 3".
 */
package com.landelia.android.activity.preview;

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

/** The image and video pager. */
@RunWith(RobolectricTestRunner.class)
public class PreviewScreenTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void previewPagesThroughTheImages() {
        // The index is zero-based while the label counts from one. Index 1 of three images is
        // therefore expected to show 2 / 3.
        PreviewMainActivity.Companion.StartForAllImage(host, 1,
                Arrays.asList("files/hospital1.png", "files/banner1.png", "files/banner2.png"));
        PreviewMainActivity a = AppHarness.openNext(host, PreviewMainActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "2 / 3"));
    }
}
