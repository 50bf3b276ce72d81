/*
 * Opens the detail page of case "1" from a bare activity, with no login, and checks that the
 * case's expected title appears once the backend has answered.
 */
package com.landelia.android.activity.organizationCase;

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

/** A case's page. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationCaseScreenTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * A plain activity built and set up by Robolectric. It only serves as the context that starts
     * the screen, so no login is involved.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void caseShowsItsNameAndText() {
        OrganizationCaseDetailActivity.Companion.Start(host, "1");
        OrganizationCaseDetailActivity a = AppHarness.openNext(host, OrganizationCaseDetailActivity.class);
        // The first argument is only reported if the text is not found. It is what
        // AppHarness.screen returns for the opened activity.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "全切双眼皮术后30天对比"));
    }
}
