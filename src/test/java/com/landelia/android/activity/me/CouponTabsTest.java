/*
 * Opens the coupon screen for a logged-in user and switches tabs with the header's second and
 * third buttons. For each tab it waits until that tab's fragment shows its own coupon. After all
 * three tabs have loaded, it checks that no fragment shows another tab's coupon. Each Supplier
 * re-reads its fragment's texts on every call, so later checks see the fragment's current content
 * rather than a snapshot.
 */
package com.landelia.android.activity.me;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

/** The coupon screen's tabs (未使用, 已过期, 已使用) each list the coupons of their own type. */
@RunWith(RobolectricTestRunner.class)
public class CouponTabsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void eachCouponTabShowsItsOwnCoupons() {
        android.app.Activity host = AppHarness.loggedInHost();
        MyCouponActivity.Companion.Start(host);
        MyCouponActivity a = AppHarness.openNext(host, MyCouponActivity.class);
        View tabs = a.findViewById(R.id.headView);

        // Re-read on each call because the fragment is filled only after the coupon data arrives.
        // The harness's text collection is turned into one string so that contains works on it.
        Supplier<String> unused = () -> AppHarness.texts(a.getMyCouponFragment1().getView()).toString();
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> unused.get().contains("新人专享券")));

        // The second header button selects the expired tab, whose fragment is reached through
        // getMyCouponFragment2.
        tabs.findViewById(R.id.button2).performClick();
        Supplier<String> expired = () -> AppHarness.texts(a.getMyCouponFragment2().getView()).toString();
        assertTrue(expired.get(), AppHarness.waitFor(() -> expired.get().contains("秋季焕肤券")));

        tabs.findViewById(R.id.button3).performClick();
        Supplier<String> used = () -> AppHarness.texts(a.getMyCouponFragment3().getView()).toString();
        assertTrue(used.get(), AppHarness.waitFor(() -> used.get().contains("老客回馈券")));

        // These cross-checks run only after all three tabs have loaded, so a fragment that listed
        // every coupon would fail here. Each failure message is that fragment's full text.
        assertFalse(expired.get(), expired.get().contains("新人专享券") || expired.get().contains("老客回馈券"));
        assertFalse(used.get(), used.get().contains("新人专享券") || used.get().contains("秋季焕肤券"));
        assertFalse(unused.get(), unused.get().contains("秋季焕肤券") || unused.get().contains("老客回馈券"));
    }
}
