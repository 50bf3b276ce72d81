/*
 * Hands an HTML fragment straight to the rich-text screen through its companion starter and checks
 * that the opened screen shows the paragraph's text. Only the leading clause of the paragraph is
 * looked for, so the rest of the sentence and the markup do not affect the check.
 */
package com.landelia.android.activity.htmlContent;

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

/** A page of rich text. */
@RunWith(RobolectricTestRunner.class)
public class HtmlContentScreenTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void htmlContentShowsTheText() {
        // The markup is passed in as a plain string, so this screen's content does not come from
        // the backend even though the backend is started for the class.
        HtmlContentActivity.Companion.startActivity(host, "<p>术后一周内避免暴晒，加强保湿。</p>");
        HtmlContentActivity a = AppHarness.openNext(host, HtmlContentActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "术后一周内避免暴晒"));
    }
}
