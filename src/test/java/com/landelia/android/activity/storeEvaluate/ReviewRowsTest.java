/*
 * Opens a review's details and scrolls to a reply row. It then checks that the row spans the
 * list's full width and that its text is exactly the reply on a single line. rowShowing finds the
 * laid-out row that contains a given text.
 */
package com.landelia.android.activity.storeEvaluate;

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

/** The rows of a review's details: the replies under it. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Looks only at the list's attached children, the rows currently laid out. It returns the
     * first row whose texts include text, or null when none on screen does.
     */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHarness.texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aReplysTextTakesTheRowsWidthAndReadsInOneLine() {
        LoginActivity host = AppHarness.loggedInHost();
        StoreEvaluateDetailsActivity.Companion.Start(host, 5001L, null);
        StoreEvaluateDetailsActivity details = AppHarness.openNext(host, StoreEvaluateDetailsActivity.class);
        RecyclerView list = details.findViewById(R.id.recyclerView);
        String reply = "请问术后多久可以洗脸呀？";
        // The replies sit under the review itself: scroll down to them.
        assertTrue(AppHarness.waitFor(() -> {
            // Scrolls only once the adapter holds more than one item. It scrolls again on each
            // poll, because later replies may have loaded since the last one.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 1) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return rowShowing(list, reply) != null;
        }));

        View row = rowShowing(list, reply);
        TextView content = row.findViewById(R.id.contentText);
        // Both width checks and the one-line count fail if the reply is placed in a narrower
        // layout that wraps it.
        assertEquals(list.getWidth(), row.getWidth());
        assertEquals(reply, content.getText().toString());
        assertEquals(1, content.getLineCount());
    }
}
