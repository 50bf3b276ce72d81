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

    private static LoginActivity host() {
        LoginActivity login = LoginAndMainTest.logIn();
        shadowOf(login).getNextStartedActivity(); // the main screen the login opened
        return login;
    }

    private static void assertShows(Activity activity, String text) {
        boolean shown = AppHarness.shows(activity, text);
        assertTrue(AppHarness.screen(activity, null), shown);
    }

    @Test
    public void aProjectsReviewsAreListed() {
        LoginActivity host = host();
        StoreEvaluateMainActivity.Companion.Start(host, "101", 1);
        assertShows(AppHarness.openNext(host, StoreEvaluateMainActivity.class), "术后一个月消肿很明显");
    }

    @Test
    public void reviewCentreListsOneRowToReviewAndOneReviewed() {
        LoginActivity host = host();
        StoreEvaluateActivity.Companion.Start(host);
        StoreEvaluateActivity screen = AppHarness.openNext(host, StoreEvaluateActivity.class);
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(screen, R.id.recyclerView) == 2));
    }

    @Test
    public void reviewCentreListsTheUsersReviews() {
        LoginActivity host = host();
        StoreEvaluateListActivity.Companion.StartForHome(host);
        assertShows(AppHarness.openNext(host, StoreEvaluateListActivity.class), "精雕全切双眼皮 自然宽窄可选");
    }

    @Test
    public void writingAReviewShowsTheProjectToReview() {
        LoginActivity host = host();
        StoreWriteEvaluateActivity.Companion.Start(host, Comment.ItemCommentInfo.newBuilder().setType(1).setItemId(101)
                .setItemName("精雕全切双眼皮 自然宽窄可选").setKindName("全切双眼皮").setHospitalId(11)
                .setHospitalName("锦澜医疗美容医院").setItemImg("files/project1.png").build());
        assertShows(AppHarness.openNext(host, StoreWriteEvaluateActivity.class), "精雕全切双眼皮 自然宽窄可选");
    }

    @Test
    public void aReviewsDetailsShowItsText() {
        LoginActivity host = host();
        StoreEvaluateDetailsActivity.Companion.Start(host, 5001L, null);
        assertShows(AppHarness.openNext(host, StoreEvaluateDetailsActivity.class), "术后一个月消肿很明显");
    }
}
