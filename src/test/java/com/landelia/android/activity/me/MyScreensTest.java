/*
 * Checks the account's own screens. Each test logs in through the harness, starts one screen from
 * the logged-in host with its companion starter, opens the started activity and waits for a known
 * text or row count. The host field keeps the activity that sent the intent, so openNext reads the
 * intent from that same activity.
 */
package com.landelia.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

/** The account's own pages and lists, logged in and filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Set only by loggedIn(). Each test calls loggedIn() as the starter's argument, so the field
     * is assigned before openNext(host, ...) reads it on the next line.
     */
    private Activity host;

    /**
     * The assignment expression stores the new host and also returns it, so one call serves both
     * the starter and the field.
     */
    private Activity loggedIn() {
        return host = AppHarness.loggedInHost();
    }

    @Test
    public void centerHomeShowsTheUser() {
        MyCenterHomeActivity.Companion.StartForMe(loggedIn());
        MyCenterHomeActivity a = AppHarness.openNext(host, MyCenterHomeActivity.class);
        // The harness's screen text becomes the failure message when the expected user name is not
        // shown.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "小雨"));
    }

    @Test
    public void attentionListsTheFollowed() {
        MyAttentionActivity.Companion.Start(loggedIn());
        MyAttentionActivity a = AppHarness.openNext(host, MyAttentionActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "锦澜医疗美容医院"));
    }

    @Test
    public void collectListsTheSavedProjects() {
        MyCollectActivity.Companion.Start(loggedIn());
        MyCollectActivity a = AppHarness.openNext(host, MyCollectActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "精雕全切双眼皮"));
    }

    @Test
    public void couponListsTheCoupons() {
        MyCouponActivity.Companion.Start(loggedIn());
        MyCouponActivity a = AppHarness.openNext(host, MyCouponActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "新人专享券"));
    }

    @Test
    public void orderListsTheOrders() {
        MyOrderActivity.Companion.Start(loggedIn());
        MyOrderActivity a = AppHarness.openNext(host, MyOrderActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "锦澜医疗美容医院"));
    }

    @Test
    public void refundListsTheAfterSales() {
        MyRefundActivity.Companion.Start(loggedIn());
        MyRefundActivity a = AppHarness.openNext(host, MyRefundActivity.class);
        // Passes once the list holds more than one row. No particular text is checked, and there
        // is no failure message.
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(a, R.id.recyclerView) > 1));
    }

    @Test
    public void consultationListShowsTheConsultations() {
        MyConsultationListActivity.Companion.Start(loggedIn());
        MyConsultationListActivity a = AppHarness.openNext(host, MyConsultationListActivity.class);
        // Needs at least three consultation rows before the wait succeeds.
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> AppHarness.rows(a, R.id.recyclerView) >= 3));
    }

    @Test
    public void consultationDetailShowsTheDoctor() {
        // "3301" is the consultation id given to the starter. The scheme test below uses the same
        // id.
        MyConsultationDetailActivity.Companion.Start(loggedIn(), "3301");
        MyConsultationDetailActivity a = AppHarness.openNext(host, MyConsultationDetailActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "周明远"));
    }

    @Test
    public void consultationSchemeShowsThePlan() {
        MyConsultationSchemeDetailActivity.Companion.Start(loggedIn(), "3301");
        MyConsultationSchemeDetailActivity a = AppHarness.openNext(host, MyConsultationSchemeDetailActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "全切双眼皮"));
    }

    @Test
    public void modelReportListsTheModels() {
        MyModelReportActivity.Companion.Start(loggedIn());
        MyModelReportActivity a = AppHarness.openNext(host, MyModelReportActivity.class);
        // Looks for the report's date text, which appears only once the list has loaded.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "2026-12-06"));
    }
}
