/*
 * Opens the refund application for one order from a logged-in host and waits until the reason list
 * has rows and a width. It then checks every laid-out row: the row fills the list's width, its
 * reason fits on one line, and its check mark sits near the right edge.
 */
package com.landelia.android.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;

/** The reasons to pick on the refund application. */
@RunWith(RobolectricTestRunner.class)
public class RefundReasonRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the whole class, before any test, so each screen the tests open can
        // load its data from it.
        AppHarness.startBackend();
    }

    @Test
    public void eachReasonRowTakesTheListsWidthWithItsCheckAtTheRight() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderRefundApplyActivity.Companion.startActivity(host, "2026121510000001");
        OrderRefundApplyActivity apply = AppHarness.openNext(host, OrderRefundApplyActivity.class);
        RecyclerView list = apply.findViewById(R.id.rv_content);
        // Both conditions are needed because rows can exist before layout, when every width is
        // still zero and the width checks below would mean nothing.
        assertTrue(AppHarness.waitFor(() -> list.getChildCount() > 0 && list.getWidth() > 0));

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView reason = row.findViewById(R.id.tv_refund_reason);
            View check = row.findViewById(R.id.iv_refund_reason_check);
            assertEquals(list.getWidth(), row.getWidth());
            assertEquals(1, reason.getLineCount());
            // The check's right edge must lie in the last quarter of the list. With a 1080-pixel
            // list that is any right edge above 810.
            assertTrue(check.getRight() > list.getWidth() * 3 / 4);
        }
    }
}
