/*
 * Checks the face-diagnosis order screens. Each test logs in through the harness, starts one
 * screen with its companion starter and an order number or record id, opens it and asserts a known
 * text. Two tests also follow a button: the refund apply screen's right button leads to the refund
 * records, and the detail screen's right button, once its label reads the after-sale text, leads
 * to the after-sale screen.
 */
package com.landelia.android.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;

/** The face-diagnosis order screens: entrance, details, refunds and after-sales, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FdOrderTest {
    /**
     * The order number shared by the detail, refund apply and after-sale tests. The backend must
     * know it for those screens to fill.
     */
    private static final String ORDER = "2026120810000003";

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void entranceShowsTheDiagnosisSheet() {
        LoginActivity host = AppHarness.loggedInHost();
        FdOrderEntranceActivity.Companion.startActivity(host);
        // Passes once the entrance screen shows the expected doctor name from the diagnosis sheet.
        AppHarness.assertShows(AppHarness.openNext(host, FdOrderEntranceActivity.class), "钟南山");
    }

    @Test
    public void detailShowsTheDoctor() {
        LoginActivity host = AppHarness.loggedInHost();
        FdOrderDetailActivity.Companion.startActivity(host, ORDER, 2);
        AppHarness.assertShows(AppHarness.openNext(host, FdOrderDetailActivity.class), "周明远");
    }

    @Test
    public void refundApplyOffersTheReasonsAndOpensTheRefundRecords() {
        LoginActivity host = AppHarness.loggedInHost();
        FdOrderRefundApplyActivity.Companion.startActivity(host, ORDER);
        FdOrderRefundApplyActivity apply = AppHarness.openNext(host, FdOrderRefundApplyActivity.class);
        AppHarness.assertShows(apply, "医生未按时接诊");
        apply.findViewById(R.id.rightBt).performClick();
        // peekNextStartedActivity leaves the intent in place, so openNext on the next line can
        // still open the records screen.
        assertEquals(FdOrderRefundRecordActivity.class.getName(),
                shadowOf(apply).peekNextStartedActivity().getComponent().getClassName());
        AppHarness.assertShows(AppHarness.openNext(apply, FdOrderRefundRecordActivity.class), "TK2026112510000001");
    }

    @Test
    public void refundDetailShowsTheRefund() {
        LoginActivity host = AppHarness.loggedInHost();
        // 7701 is the refund record id. The store refund detail test uses the same id.
        FdOrderRefundDetailActivity.Companion.startActivity(host, 7701L);
        AppHarness.assertShows(AppHarness.openNext(host, FdOrderRefundDetailActivity.class), "TK2026112510000001");
    }

    @Test
    public void afterSaleOpensFromTheDetailWithTheDoctor() {
        LoginActivity host = AppHarness.loggedInHost();
        FdOrderDetailActivity.Companion.startActivity(host, ORDER, 2);
        FdOrderDetailActivity detail = AppHarness.openNext(host, FdOrderDetailActivity.class);
        // Waits until the detail has loaded and the right button's label reads the after-sale
        // text, so the click below happens in that state and not before the order is shown.
        assertTrue(AppHarness.waitFor(() -> "申请售后".contentEquals(((TextView) detail.findViewById(R.id.rightBt)).getText())));
        detail.findViewById(R.id.rightBt).performClick();
        AppHarness.assertShows(AppHarness.openNext(detail, FdOrderAfterServiceActivity.class), "周明远");
    }

    @Test
    public void afterSaleDetailShowsItsProgress() {
        LoginActivity host = AppHarness.loggedInHost();
        FdOrderAfterDetailActivity.Companion.startActivity(host, 1L);
        // The after-sale detail is opened by record id 1 and must show its after-sale number.
        AppHarness.assertShows(AppHarness.openNext(host, FdOrderAfterDetailActivity.class), "SH2026121810000001");
    }

    @Test
    public void solvedApplyEnablesSubmitOnceTextIsTyped() {
        LoginActivity host = AppHarness.loggedInHost();
        FdOrderAfterSolveApplyActivity.Companion.startActivity(host, 1L);
        FdOrderAfterSolveApplyActivity apply = AppHarness.openNext(host, FdOrderAfterSolveApplyActivity.class);
        ((EditText) apply.findViewById(R.id.et_content)).setText("已复诊，问题已解决");
        // Only checks that the submit view becomes clickable after typing. Nothing is submitted.
        assertTrue(apply.findViewById(R.id.tv_sure).isClickable());
    }
}
