/*
 * Opens a chat from a project, sends the project card, then sends one long and one short text, and
 * checks the layout. The card's image, name, hospital and price must be fully visible. The long
 * message must wrap onto several lines and still be fully visible. The short message's row must
 * span the list, with its bubble 10dp left of the photo and the photo 16dp in from the list's
 * right edge. The row helper finds a row by its text. assertWhole walks from a view up to the list
 * and checks that no parent clips it.
 */
package com.landelia.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

/** The chat's rows (ChatMessageItemAdapter inflates them without a parent) span the list; my own messages show whole beside my photo. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Native graphics measures text as it is drawn, so line counts and widths are real and
     * wrapping can be checked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void mySentMessagesShowWholeBesideMyPhoto() {
        ChatMainActivity chat = MessagesTest.openProjectChat(AppHarness.loggedInHost());
        // Sending the card empties topViews, so the plain chat.findViewById(R.id.sendBt) lookups
        // below reach the input's send button instead of the card's.
        chat.findViewById(R.id.topViews).findViewById(R.id.sendBt).performClick();
        String longText = "钱医生您好，想问苹果肌填充后多久能消肿？";
        // Sends the long text first, then the short one. Each text is typed into the input and
        // then sent.
        for (String text : new String[] {longText, "好的"}) {
            ((EditText) chat.findViewById(R.id.inputText)).setText(text);
            chat.findViewById(R.id.sendBt).performClick();
        }

        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Polls until all three rows are present: the short text, the long text and the card,
        // which is found by its hospital name.
        assertTrue(AppHarness.screen(chat, null), AppHarness.waitFor(() -> row(list, "好的") != null
                && row(list, longText) != null && row(list, "锦澜医疗美容医院") != null));
        View card = row(list, "锦澜医疗美容医院");
        for (int id : new int[] {R.id.projectImage, R.id.productName, R.id.hospitalName, R.id.priceText1}) {
            assertWhole(card.findViewById(id));
        }
        TextView wrapped = row(list, longText).findViewById(R.id.text);
        assertWhole(wrapped);
        // More than one line shows the long text wrapped inside its bubble rather than running
        // past it.
        assertTrue(wrapped.getLineCount() + " lines", wrapped.getLineCount() > 1);

        View shortRow = row(list, "好的");
        assertEquals(list.getWidth(), shortRow.getWidth());
        int[] bubble = new int[2];
        int[] photo = new int[2];
        shortRow.findViewById(R.id.text).getLocationInWindow(bubble);
        shortRow.findViewById(R.id.photoView).getLocationInWindow(photo);
        float density = chat.getResources().getDisplayMetrics().density;
        // The bubble's right edge must sit 10dp left of the photo. For example, at density 2 with
        // the photo at x 600, the bubble must end at 580.
        assertEquals(photo[0] - Math.round(10 * density), bubble[0] + shortRow.findViewById(R.id.text).getWidth());
        // The photo's right edge must be 16dp short of the list width. For example, a 720 wide
        // list at density 2 puts it at 688. Window coordinates are compared with the list width
        // here.
        assertEquals(list.getWidth() - Math.round(16 * density), photo[0] + shortRow.findViewById(R.id.photoView).getWidth());
    }

    /** The list's row that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Returns the first child whose texts contain the argument, or null when none does, so
        // waitFor keeps polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHarness.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Fails unless the whole view is drawn: no parent up to the list clips any of it. */
    private static void assertWhole(View view) {
        // Starts with the view's own bounds in its own coordinates.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Each step moves the rectangle into the parent's coordinates by the child's left and top,
        // then compares it with the parent's area, inset by the padding when the parent clips to
        // its padding. For example, a 100 wide view at left 20 in a 110 wide parent spans 20..120,
        // which is not inside 0..110, so the check fails. The walk stops once the parent reached
        // is the RecyclerView.
        for (View child = view; !(child instanceof RecyclerView); child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            rect.offset(child.getLeft(), child.getTop());
            Rect inside = new Rect(0, 0, parent.getWidth(), parent.getHeight());
            if (parent.getClipToPadding()) {
                inside.set(parent.getPaddingLeft(), parent.getPaddingTop(),
                        parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
            }
            assertTrue(rect + " outside " + inside + " in " + parent, inside.contains(rect));
        }
    }
}
