package com.landelia.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;

/** The chat's rows (ChatMessageItemAdapter inflates them without a parent) span the list. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void aSentChatMessagesBubbleHasWidthAndShowsItsText() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity host = AppHarness.loggedInHost();
        ChatMainActivity.Companion.Start(host, "周明远", "d201");
        AppHarness.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        ChatMainActivity chat = AppHarness.openNext(host, ChatMainActivity.class);
        ((EditText) chat.findViewById(R.id.inputText)).setText("医生您好，想咨询双眼皮");
        chat.findViewById(R.id.sendBt).performClick();

        RecyclerView list = chat.findViewById(R.id.recyclerView);
        assertTrue(AppHarness.screen(chat, null), AppHarness.waitFor(() -> list.getChildCount() > 0
                && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.text) != null));
        View row = list.getChildAt(list.getChildCount() - 1);
        TextView bubble = row.findViewById(R.id.text);
        assertEquals("医生您好，想咨询双眼皮", bubble.getText().toString());
        assertEquals(list.getWidth(), row.getWidth());
        assertTrue("bubble " + bubble.getWidth() + " px wide",
                bubble.getWidth() > bubble.getPaddingLeft() + bubble.getPaddingRight());
        assertTrue(bubble.isShown());
    }
}
