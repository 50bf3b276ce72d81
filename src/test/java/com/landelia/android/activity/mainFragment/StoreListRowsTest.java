/*
 * Logs in, opens the main screen, switches to the store tab with its second tab button, taps the
 * hospital entry, and then checks that each hospital row in the hospital list is exactly as wide
 * as the list's content area. The harness starts the backend, logs in, opens the next started
 * activity and polls. The private tap helper finds a shown label by its text and clicks the
 * closest ancestor that has a click listener, because the label itself may have none.
 */
package com.landelia.android.activity.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.landelia.android.AppHarness;
import com.landelia.android.MainActivity;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;

/** The store tab's lists, opened after a login with the app's own tab buttons. */
@RunWith(RobolectricTestRunner.class)
public class StoreListRowsTest {

    /**
     * Runs once for the class, before any test, since every test here loads its data from the
     * backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /** Taps the nearest parent of the shown text that takes taps. */
    private static void tap(View root, String text) {
        // Checks every view under root in the order the harness returns them. The first shown
        // TextView whose text equals the argument and that has a clickable ancestor is clicked. If
        // nothing matches, nothing is clicked and the test goes on.
        for (View v : AppHarness.views(root)) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                View p = v;
                // Climbs the parents until one has a click listener. The walk ends at null once a
                // parent is not a View, such as the root of the window.
                while (p != null && !p.hasOnClickListeners()) {
                    p = p.getParent() instanceof View ? (View) p.getParent() : null;
                }
                if (p != null) {
                    p.performClick();
                    return;
                }
            }
        }
    }

    /**
     * The 1600dp tall screen lets the list lay out several rows at once, and the test needs more
     * than one.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void storeHospitalRowsTakeTheListsFullWidth() {
        LoginActivity login = AppHarness.logIn();
        MainActivity.Companion.Start(login);
        MainActivity main = AppHarness.openNext(login, MainActivity.class);
        main.findViewById(R.id.mainbt2).performClick();
        AppHarness.shows(main, "医院");
        tap(main.getWindow().getDecorView(), "医院");
        // Polls until the list is shown, has more than one child and its first child has been
        // measured. The harness's screen text is the failure message.
        assertTrue(AppHarness.screen(main, null), AppHarness.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.hospitalRecyclerView);
            return list != null && list.isShown() && list.getChildCount() > 1 && list.getChildAt(0).getWidth() > 0;
        }));
        RecyclerView list = main.findViewById(R.id.hospitalRecyclerView);
        // Content width is the list width less its side padding. For example, 1080 - 16 - 16 gives
        // 1048, and each hospital row must equal that exactly.
        int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        int hospitals = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.hospitalName);
            // Children without a hospitalName view are neither checked nor counted.
            if (name != null) {
                assertEquals(name.getText() + " row width", width, row.getWidth());
                hospitals++;
            }
        }
        assertTrue("no hospital rows", hospitals > 1);
    }
}
