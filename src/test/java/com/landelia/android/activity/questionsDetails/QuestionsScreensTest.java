/*
 * Opens the question screens from a bare activity and checks the backend's texts. The screens are
 * question 9001 in both detail versions, an answer's detail, publishing an answer, the topic
 * choice when asking, and a kind's discussion. One test checks that votes survive the rows being
 * bound again, and one runs the answer HTML converter directly with no screen. Only the publishing
 * test logs in first.
 */
package com.landelia.android.activity.questionsDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;
import com.landelia.android.activity.questionsDetails.manager.AnswerConvertHtmlManager;

import wellalia.Community;

/** A question with its answers, answering, asking and a kind's discussion. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void questionDetailsListsTheAnswers() {
        QuestionsDetailsActivity.Companion.Start(host, "9001");
        QuestionsDetailsActivity a = AppHarness.openNext(host, QuestionsDetailsActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "一般拆线后3天"));
    }

    @Test
    public void questionDetails2ShowsTheQuestionAndAnswers() {
        QuestionsDetailsActivity2.Companion.Start(host, "9001");
        QuestionsDetailsActivity2 a = AppHarness.openNext(host, QuestionsDetailsActivity2.class);
        AppHarness.assertShows(a, "双眼皮术后多久可以化妆？");
        AppHarness.assertShows(a, "恢复期注意避免揉眼。");
    }

    /** The agree counts of the answers' rows, in list order. */
    private static List<String> agreeCounts(Activity a) {
        List<String> counts = new ArrayList<>();
        // Walks the views under the list, so only rows attached at that moment are counted. A row
        // scrolled off the screen would be missed.
        for (View view : AppHarness.views(a.findViewById(R.id.recyclerView))) {
            if (view.getId() == R.id.hand2Bt) {
                counts.add(((TextView) view).getText().toString());
            }
        }
        return counts;
    }

    @Test
    @Config(qualifiers = "h1000dp") // both answers on the screen
    public void votesOnTheAnswersStayWhenTheRowsAreBoundAgain() {
        QuestionsDetailsActivity2.Companion.Start(host, "9001");
        QuestionsDetailsActivity2 a = AppHarness.openNext(host, QuestionsDetailsActivity2.class);
        // Waits until both rows are bound with the backend's counts, 128 and 36, before any vote.
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> agreeCounts(a).equals(List.of("128", "36"))));
        for (View view : AppHarness.views(a.findViewById(R.id.recyclerView))) {
            if (view.getId() == R.id.hand2Bt) {
                // Each agree button is clicked once, so each count should rise by one: 128 to 129
                // and 36 to 37.
                view.performClick();
            }
        }
        assertEquals(List.of("129", "37"), agreeCounts(a));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Makes the adapter bind every row again. The measure and layout that follow, at the
        // list's current size, make the rebinding happen now instead of on a later frame.
        list.getAdapter().notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The counts must still include the votes after rebinding; showing 128 and 36 again would
        // fail here.
        assertEquals(List.of("129", "37"), agreeCounts(a));
    }

    @Test
    public void anEmbeddedFrameOfASavedAnswerIsWrittenBack() {
        // Converts the HTML into a list and back again. The iframe with its src attribute must
        // come through this round trip unchanged.
        String html = AnswerConvertHtmlManager.Companion.convertHtml(
                AnswerConvertHtmlManager.Companion.convertList("<p>看视频</p><p><iframe src=\"https://v.example/1\"></iframe></p>"));
        // The produced HTML is the failure message, so a failing run shows what the conversion
        // wrote.
        assertTrue(html, html.contains("<iframe src=\"https://v.example/1\">"));
    }

    @Test
    public void answerDetailsShowsTheAnswer() {
        // The answer message is built here and handed to the starter directly.
        Community.AnswerInfo answer = Community.AnswerInfo.newBuilder().setAnswerId("1").setAnswererName("周明远")
                .setContent("<p>拆线后第二天就可以正常洗脸了。</p>").setText("拆线后第二天就可以正常洗脸了。").build();
        QuestionsDetailsAnswerActivity.Companion.Start(host, "9001", answer);
        QuestionsDetailsAnswerActivity a = AppHarness.openNext(host, QuestionsDetailsAnswerActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "周明远"));
    }

    @Test
    public void answerIsPublished() {
        // Answering needs a logged-in user. The login activity also queues the main screen, which
        // must be taken off first so that openNext below finds the answer screen.
        Activity login = LoginAndMainTest.logIn();
        shadowOf(login).getNextStartedActivity(); // the main screen the login opens
        QuestionsAnswerActivity.Companion.Start(login, "9001");
        QuestionsAnswerActivity a = AppHarness.openNext(login, QuestionsAnswerActivity.class);
        // The input is looked up only after this wait. The wait's own result is not asserted.
        AppHarness.waitFor(() -> a.findViewById(R.id.inputText) != null);
        ((android.widget.EditText) a.findViewById(R.id.inputText)).setText("拆线后第二天就可以正常洗脸了。");
        a.findViewById(R.id.publishBt).performClick();
        // Publishing answers asynchronously, so the test waits, and the screen finishing is taken
        // as success.
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(a::isFinishing));
    }

    @Test
    public void askingOffersTheTopics() {
        QuestionsCreateActivity.Companion.Start(host);
        QuestionsCreateActivity a = AppHarness.openNext(host, QuestionsCreateActivity.class);
        a.findViewById(R.id.labelBt).performClick();
        // The topics appear in a dialog. The test waits until the latest dialog's view tree
        // contains the expected topic text.
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("眼部")));
    }

    @Test
    public void discussionListsTheKindsQuestions() {
        DiscussionActivity.Companion.Start(host, "2", "#FF7A8C");
        DiscussionActivity a = AppHarness.openNext(host, DiscussionActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "双眼皮术后多久可以化妆"));
    }
}
