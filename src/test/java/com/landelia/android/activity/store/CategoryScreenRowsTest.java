/*
 * Opens the second-level category screen for category "1" from a logged-in host. It waits until
 * the tab bar, the box holder and an expected label have arrived. It then checks that the first
 * child of each holder spans its holder's full width.
 */
package com.landelia.android.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;

/** A second-level category screen: its tab bar and its boxes above the project feed. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /** The first laid-out view with the id that holds a child. */
    private static ViewGroup holder(View root, int id) {
        for (View view : AppHarness.views(root)) {
            // Copies that are hidden or not yet laid out are skipped. The child count is read
            // through a cast, so the id passed must belong to a view group.
            if (view.getId() == id && view.isShown() && view.getWidth() > 0 && ((ViewGroup) view).getChildCount() > 0) {
                return (ViewGroup) view;
            }
        }
        // Null means no matching holder yet, which the wait in the test treats as not ready.
        return null;
    }

    @Test
    public void theTabBarAndTheSchemeBoxSpanTheScreen() {
        LoginActivity host = AppHarness.loggedInHost();
        StoreSecondLevelClassifyActivity.Companion.Start(host, "1");
        StoreSecondLevelClassifyActivity screen = AppHarness.openNext(host, StoreSecondLevelClassifyActivity.class);
        View root = screen.getWindow().getDecorView();
        // Waits for both holders and the expected label text, so the data has arrived before any
        // widths are compared.
        assertTrue(AppHarness.waitFor(() -> holder(root, R.id.headViews) != null && holder(root, R.id.contentView) != null
                && AppHarness.texts(root).contains("医院")));

        ViewGroup tabs = holder(root, R.id.headViews);
        // The first tab row must be exactly as wide as its holder; for example, 1080 and 1080 on a
        // 1080-pixel screen.
        assertEquals(tabs.getWidth(), tabs.getChildAt(0).getWidth());
        ViewGroup schemes = holder(root, R.id.contentView);
        // The same full-width rule holds for the first box above the project feed.
        assertEquals(schemes.getWidth(), schemes.getChildAt(0).getWidth());
    }
}
