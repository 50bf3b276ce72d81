package com.landelia.android.activity.order;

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
    private static final String ORDER = "2026120810000003";

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private static LoginActivity host() {
        LoginActivity login = LoginAndMainTest.logIn();
        shadowOf(login).getNextStartedActivity(); // the main screen the login opened
        return login;
    }

    private static void assertShows(Activity activity, String text) {
        boolean shown = AppHarness.shows(activity, text);
        assertTrue(AppHarness.screen(activity, null), shown);
    }

    @Test
    public void entranceShowsTheDiagnosisSheet() {
        LoginActivity host = host();
        FdOrderEntranceActivity.Companion.startActivity(host);
        assertShows(AppHarness.openNext(host, FdOrderEntranceActivity.class), "钟南山");
    }

    @Test
    public void detailShowsTheDoctor() {
        LoginActivity host = host();
        FdOrderDetailActivity.Companion.startActivity(host, ORDER, 2);
        assertShows(AppHarness.openNext(host, FdOrderDetailActivity.class), "周明远");
    }

    @Test
    public void refundApplyOpensTheRefundRecords() {
        LoginActivity host = host();
        FdOrderRefundApplyActivity.Companion.startActivity(host, ORDER);
        FdOrderRefundApplyActivity apply = AppHarness.openNext(host, FdOrderRefundApplyActivity.class);
        apply.findViewById(R.id.rightBt).performClick();
        assertShows(AppHarness.openNext(apply, FdOrderRefundRecordActivity.class), "TK2026112510000001");
    }

    @Test
    public void refundDetailShowsTheRefund() {
        LoginActivity host = host();
        FdOrderRefundDetailActivity.Companion.startActivity(host, 7701L);
        assertShows(AppHarness.openNext(host, FdOrderRefundDetailActivity.class), "TK2026112510000001");
    }

    @Test
    public void afterSaleOpensFromTheDetailWithTheDoctor() {
        LoginActivity host = host();
        FdOrderDetailActivity.Companion.startActivity(host, ORDER, 2);
        FdOrderDetailActivity detail = AppHarness.openNext(host, FdOrderDetailActivity.class);
        assertTrue(AppHarness.waitFor(() -> "申请售后".contentEquals(((TextView) detail.findViewById(R.id.rightBt)).getText())));
        detail.findViewById(R.id.rightBt).performClick();
        assertShows(AppHarness.openNext(detail, FdOrderAfterServiceActivity.class), "周明远");
    }

    @Test
    public void afterSaleDetailShowsItsProgress() {
        LoginActivity host = host();
        FdOrderAfterDetailActivity.Companion.startActivity(host, 1L);
        assertShows(AppHarness.openNext(host, FdOrderAfterDetailActivity.class), "SH2026121810000001");
    }

    @Test
    public void solvedApplyEnablesSubmitOnceTextIsTyped() {
        LoginActivity host = host();
        FdOrderAfterSolveApplyActivity.Companion.startActivity(host, 1L);
        FdOrderAfterSolveApplyActivity apply = AppHarness.openNext(host, FdOrderAfterSolveApplyActivity.class);
        ((EditText) apply.findViewById(R.id.et_content)).setText("已复诊，问题已解决");
        assertTrue(apply.findViewById(R.id.tv_sure).isClickable());
    }
}
