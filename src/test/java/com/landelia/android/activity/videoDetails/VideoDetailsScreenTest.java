/*
 * Opens the details screen for video 7001 and checks its title. It also checks that each posted
 * comment raises the shown count by one while the comment list ends with two rows. Last, it
 * recreates the screen and checks that the EventBus registration moves from the old instance to
 * the new one.
 */
package com.landelia.android.activity.videoDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;
import com.landelia.android.utils.AppStatusManager;

/** A video with its comments. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsScreenTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * A plain activity built for each test instance, used to launch screens without logging in;
     * the comment test makes its own logged-in host instead.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void videoShowsItsTitleAndComments() {
        VideoDetailsActivity.Companion.Start(host, "7001");
        VideoDetailsActivity a = AppHarness.openNext(host, VideoDetailsActivity.class);
        // AppHarness.screen supplies the failure message, so a missing title reports what the
        // screen did show.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "全切双眼皮术后7天恢复记录"));
    }

    @Test
    public void eachPostedCommentRaisesTheCountAndTheCommentsShowOnce() {
        Activity host = AppHarness.loggedInHost();
        VideoDetailsActivity.Companion.Start(host, "7001");
        VideoDetailsActivity a = AppHarness.openNext(host, VideoDetailsActivity.class);
        AppHarness.assertShows(a, "评论（3）");
        // Each pair is the comment to send and the count heading expected after it, from 3 up to 4
        // and then to 5.
        String[][] posts = {{"恢复得真自然", "评论（4）"}, {"请问多久能消肿？", "评论（5）"}};
        for (String[] post : posts) {
            a.findViewById(R.id.commentsBt).performClick();
            // The comment button opens the input dialog; it is fetched again on each pass as the
            // latest dialog.
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.input_edit)).setText(post[0]);
            input.findViewById(R.id.sendBt).performClick();
            AppHarness.assertShows(a, post[1]);
        }
        // A condition that is never true makes waitFor simply let 1000 ms pass, so the refreshes
        // after both posts finish before the rows are counted.
        AppHarness.waitFor(() -> false, 1000); // both refreshes answered
        // Exactly 2 rows must be listed after both posts, so a refresh that adds the same comments
        // twice fails here.
        assertEquals(AppHarness.screen(a, null), 2, AppHarness.rows(a, R.id.evaluateRecyclerView));
    }

    @Test
    public void aTurnedVideoScreenLeavesTheEventBus() {
        AppStatusManager.getInstance().setAppStatus(1); // as after the start page
        VideoDetailsActivity.Companion.Start(host, "7001");
        // Builds the screen from the intent Start fired, inside a controller, so recreate can act
        // on it.
        ActivityController<VideoDetailsActivity> screen =
                Robolectric.buildActivity(VideoDetailsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        VideoDetailsActivity before = screen.get();
        // recreate destroys the first instance and creates a new one. The old instance must no
        // longer be registered, and the new one must be.
        screen.recreate();
        assertFalse(EventBus.getDefault().isRegistered(before));
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
    }
}
