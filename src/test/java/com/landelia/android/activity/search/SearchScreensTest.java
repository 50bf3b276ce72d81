/*
 * Opens the search screen and the results for one keyword from a bare host activity. It checks
 * that a hot word and a matching result from the backend appear.
 */
package com.landelia.android.activity.search;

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

/** The search with its hot words and the result pages. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh host. It only
     * serves as the context the screens are started from.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void searchShowsTheHotWords() {
        HomeSearchActivity.Companion.Start(host);
        HomeSearchActivity a = AppHarness.openNext(host, HomeSearchActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "光子嫩肤"));
    }

    @Test
    public void searchTotalShowsTheResults() {
        // The keyword decides what the backend returns, and the expected result title contains it.
        HomeSearchTotalActivity.Companion.Start(host, "双眼皮");
        HomeSearchTotalActivity a = AppHarness.openNext(host, HomeSearchTotalActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "精雕全切双眼皮"));
    }
}
