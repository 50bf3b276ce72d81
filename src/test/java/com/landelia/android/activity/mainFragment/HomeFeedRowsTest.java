/*
 * Logs in, opens the main screen, selects the home tab with its own button and checks the layout
 * of the recommendation feed's rows. The fragment holding the feed can sit inside another
 * fragment, so find searches each fragment manager depth-first through its child managers. The
 * test waits for the video row and the case card row, then checks that each spans the list's inner
 * width and lays out its title wide and on a single line.
 */
package com.landelia.android.activity.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.landelia.android.activity.mainFragment.homeFragment.HomeRecommendFragment2;

/** The home tab's recommendation feed, opened after a login with the app's own tab button. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Depth-first search: each fragment is tested before its children, the first match in manager
     * order is returned, and null comes back when none matches.
     */
    private static HomeRecommendFragment2 find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof HomeRecommendFragment2) {
                return (HomeRecommendFragment2) f;
            }
            HomeRecommendFragment2 inner = find(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static RecyclerView feed(MainActivity main) {
        HomeRecommendFragment2 f = find(main.getSupportFragmentManager());
        // Null covers both a missing fragment and one whose view is not yet created, so callers
        // can keep polling until the feed exists.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerView);
    }

    /** A row of the feed (not the refresh header or a header view) that shows the given title. */
    private static View row(RecyclerView list, String title) {
        // Only children currently attached to the list are scanned, so a row scrolled out of view
        // is not found; the tall screen qualifier keeps these rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.titleText);
            if (text != null && title.contentEquals(text.getText())) {
                return child;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void homeFeedRowsTakeTheListsFullWidthAndShowTheirTitles() {
        LoginActivity login = AppHarness.logIn();
        MainActivity.Companion.Start(login);
        MainActivity main = AppHarness.openNext(login, MainActivity.class);
        main.findViewById(R.id.mainbt1).performClick();
        // The sample feed holds a question, a video and a case card.
        String video = "全切双眼皮术后7天恢复记录";
        String caseCard = "全切双眼皮术后30天对比";
        assertTrue(AppHarness.screen(main, null), AppHarness.waitFor(() -> {
            RecyclerView list = feed(main);
            return list != null && row(list, video) != null && row(list, caseCard) != null;
        }));
        RecyclerView list = feed(main);
        // Inner width of the list: a list 1080 wide with 24 of padding on each side gives 1032,
        // and every row must match it.
        int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        for (String title : new String[] {video, caseCard}) {
            View row = row(list, title);
            assertEquals(title + " row width", width, row.getWidth());
            TextView text = row.findViewById(R.id.titleText);
            // The title fits on one line across the row, not one character per line.
            assertTrue(title + " title width " + text.getWidth() + " of " + width, text.getWidth() > width / 2);
            // A single line is checked as well as the width, since a wide view could still wrap
            // the title.
            assertEquals(title, 1, text.getLineCount());
        }
    }
}
