/*
 * Opens each review screen through its Start helper from a logged-in host and checks a text or a
 * row count. The screens are a project's review list, the review centre's rows, the list screen's
 * two tabs, the write screen and one review's details. The write screen is fed an ItemCommentInfo
 * built in the test; every other screen shows data from the backend started before the class.
 */
package com.landelia.android.activity.storeEvaluate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;

import wellalia.Comment;

/** The review screens: a project's reviews, the user's reviews to write and written, a review's details, writing one. */
@RunWith(RobolectricTestRunner.class)
public class StoreEvaluateTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void aProjectsReviewsAreListed() {
        LoginActivity host = AppHarness.loggedInHost();
        StoreEvaluateMainActivity.Companion.Start(host, "101", 1);
        AppHarness.assertShows(AppHarness.openNext(host, StoreEvaluateMainActivity.class), "术后一个月消肿很明显");
    }

    @Test
    public void reviewCentreListsOneRowToReviewAndOneReviewed() {
        LoginActivity host = AppHarness.loggedInHost();
        StoreEvaluateActivity.Companion.Start(host);
        StoreEvaluateActivity screen = AppHarness.openNext(host, StoreEvaluateActivity.class);
        // Polls until the list has exactly two rows; any other count keeps the wait false until it
        // gives up.
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(screen, R.id.recyclerView) == 2));
    }

    @Test
    public void reviewCentreListsTheItemsToReviewThenTheUsersReviews() {
        LoginActivity host = AppHarness.loggedInHost();
        StoreEvaluateListActivity.Companion.StartForHome(host);
        StoreEvaluateListActivity centre = AppHarness.openNext(host, StoreEvaluateListActivity.class);
        AppHarness.assertShows(centre, "定制鼻综合整形 面诊后出方案");
        // The second head button switches the list from items still to review to the user's
        // written reviews, which show the other project.
        centre.findViewById(R.id.headView).findViewById(R.id.button2).performClick();
        AppHarness.assertShows(centre, "精雕全切双眼皮 自然宽窄可选");
    }

    @Test
    public void writingAReviewShowsTheProjectAndItsTags() {
        LoginActivity host = AppHarness.loggedInHost();
        // The item name comes from the message built here. The tag "环境干净" is not in the message,
        // so the screen has to load it itself.
        StoreWriteEvaluateActivity.Companion.Start(host, Comment.ItemCommentInfo.newBuilder().setType(1).setItemId(101)
                .setItemName("精雕全切双眼皮 自然宽窄可选").setKindName("全切双眼皮").setHospitalId(11)
                .setHospitalName("锦澜医疗美容医院").setItemImg("files/project1.png").build());
        StoreWriteEvaluateActivity write = AppHarness.openNext(host, StoreWriteEvaluateActivity.class);
        AppHarness.assertShows(write, "精雕全切双眼皮 自然宽窄可选");
        AppHarness.assertShows(write, "环境干净");
    }

    @Test
    public void aReviewsDetailsShowItsText() {
        LoginActivity host = AppHarness.loggedInHost();
        // The same review 5001 that ReviewRowsTest opens; the null third argument is passed as it
        // is.
        StoreEvaluateDetailsActivity.Companion.Start(host, 5001L, null);
        AppHarness.assertShows(AppHarness.openNext(host, StoreEvaluateDetailsActivity.class), "术后一个月消肿很明显");
    }
}
