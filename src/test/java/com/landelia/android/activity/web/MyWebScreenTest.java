/*
 * Launches the in-app browser with a URL and a title. It then checks that the title shows and that
 * the WebView was last asked to load a URL ending in the page path.
 */
package com.landelia.android.activity.web;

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

import android.webkit.WebView;

/** The in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class MyWebScreenTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void webShowsTheTitleAndLoadsTheUrl() {
        // The URL is the landelia.server system property with the page path appended; the final
        // check compares only that path suffix.
        MyWebActivity.Companion.Start(host, System.getProperty("landelia.server") + "/privacy.html", "隐私政策");
        MyWebActivity a = AppHarness.openNext(host, MyWebActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "隐私政策"));
        WebView web = a.findViewById(R.id.webView);
        // Robolectric's WebView shadow records requested URLs rather than rendering pages, so this
        // checks what was asked for.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/privacy.html"));
    }
}
