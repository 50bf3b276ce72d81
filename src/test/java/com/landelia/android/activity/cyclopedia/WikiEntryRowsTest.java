/*
 * Checks that an encyclopedia entry's intro text is laid out at full width inside its row. The row
 * must match the list's width, and the text must be narrower by exactly the row's horizontal
 * padding. The shownText helper picks the first visible, non-empty, measured TextView with the id,
 * so widths are read only after the entry's content is bound and laid out.
 */
package com.landelia.android.activity.cyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

/** An encyclopedia entry's rows, laid out as a person sees them. */
@RunWith(RobolectricTestRunner.class)
public class WikiEntryRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every view carrying the id is cast to TextView, so the id must only ever be used on
     * TextViews.
     */
    private static TextView shownText(RecyclerView list, int id) {
        for (View v : AppHarness.views(list)) {
            if (v.getId() == id && v.isShown() && ((TextView) v).length() > 0 && v.getWidth() > 0) {
                return (TextView) v;
            }
        }
        return null;
    }

    @Test
    public void anEntrysIntroTextTakesTheListsWidth() {
        WikiDetailActivity.Companion.StartForCP(host, "501");
        WikiDetailActivity a = AppHarness.openNext(host, WikiDetailActivity.class);
        RecyclerView list = a.findViewById(R.id.rv_content);
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> shownText(list, R.id.tv_intro_content) != null));
        TextView intro = shownText(list, R.id.tv_intro_content);
        View row = list.findContainingItemView(intro);
        assertEquals("the intro row's width", list.getWidth(), row.getWidth());
        // The padding is 16dp converted to pixels and rounded. At density 1.5 that is 24px per
        // side, so a 480px list leaves 432px for the text.
        assertEquals("the intro text's width: the list's, less the row's 16dp padding on each side",
                list.getWidth() - 2 * Math.round(16 * a.getResources().getDisplayMetrics().density), intro.getWidth());
    }
}
