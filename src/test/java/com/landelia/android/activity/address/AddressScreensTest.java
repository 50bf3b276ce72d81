/*
 * Opens the city picker and the place map from a bare Activity host and checks that each comes to
 * show the expected text. No login is needed. Each Companion starter queues an intent on the host,
 * which AppHarness.openNext then builds and runs.
 */
package com.landelia.android.activity.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;

/** The city picker and the map of a place. */
@RunWith(RobolectricTestRunner.class)
public class AddressScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * JUnit creates a new test instance for each test, so each test gets its own host and its own
     * queue of started intents.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void selectAddressListsTheProvinces() {
        SelectAddressActivity.Companion.StartForHome(host);
        SelectAddressActivity a = AppHarness.openNext(host, SelectAddressActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "四川省"));
    }

    @Test
    public void locationMapShowsThePlace() {
        LocationMapActivity.Companion.Start(host, "锦澜医疗美容医院", "成都市武侯区人民南路四段18号", "104.0668,30.6421");
        LocationMapActivity a = AppHarness.openNext(host, LocationMapActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "锦澜医疗美容医院"));
    }
}
