/*
 * Opens each screen of the lawyer service after a login and checks one visible result per screen:
 * the rights page, the consultation type picker, the ticket list, a ticket's details, sending a
 * reply and the file viewer. The loggedIn helper both returns and stores the logged-in host, so
 * each test calls it inside its Start call and then passes the stored host to openNext. The last
 * test resets a singleton by reflection so downloads go to the current test's application folder,
 * then checks a successful open and a failed download.
 */
package com.landelia.android.activity.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.utils.FileStructure;

import wellalia.Law;

/** The lawyer service: its page, filing, the tickets, a ticket, replying and a file. */
@RunWith(RobolectricTestRunner.class)
public class LawyerScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private Activity host;

    /**
     * Assigning inside the return keeps the field and the returned value the same object, so
     * openNext later looks at the very host the screen was started from.
     */
    private Activity loggedIn() {
        return host = AppHarness.loggedInHost();
    }

    @Test
    public void lawyerMainShowsTheRights() {
        LawyerMainActivity.Companion.Start(loggedIn());
        LawyerMainActivity a = AppHarness.openNext(host, LawyerMainActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "发起免费咨询(2)"));
    }

    @Test
    public void createMonadOffersTheTypes() {
        LawyeCreateMonadActivity.Companion.Start(loggedIn(), 99);
        LawyeCreateMonadActivity a = AppHarness.openNext(host, LawyeCreateMonadActivity.class);
        // The number handed to the starter is expected back on the screen before the type picker
        // is tried.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "99"));
        a.findViewById(R.id.selectTypeText).performClick();
        // getLatestDialog gives the most recently created dialog, which here is the picker opened
        // by the click just before.
        android.app.Dialog types = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The picker's entries may fill in after it shows, so the test polls the dialog's own view
        // tree until the expected type appears.
        assertTrue(AppHarness.screen(a, types), AppHarness.waitFor(
                () -> AppHarness.texts(types.getWindow().getDecorView()).contains("医疗纠纷")));
    }

    @Test
    public void ticketsListTheConsultations() {
        LawyerServiceTicketActivity.Companion.Start(loggedIn());
        LawyerServiceTicketActivity a = AppHarness.openNext(host, LawyerServiceTicketActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "医美分期付款合同"));
    }

    @Test
    public void serviceDetailsShowsTheTicketAndLawyer() {
        LawyerServiceDetailsActivity.Companion.Start(loggedIn(), 601);
        LawyerServiceDetailsActivity a = AppHarness.openNext(host, LawyerServiceDetailsActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "赵律师"));
    }

    @Test
    public void replyIsSent() {
        LawyerServiceReplyActivity.Companion.Start(loggedIn(), 601);
        LawyerServiceReplyActivity a = AppHarness.openNext(host, LawyerServiceReplyActivity.class);
        ((android.widget.EditText) a.findViewById(R.id.inputText)).setText("手术同意书和付款凭证已上传，请查看。");
        a.findViewById(R.id.saveBt).performClick();
        // The reply counts as sent only when the screen finishes itself after the save tap;
        // waitFor repeats the check until it turns true or gives up.
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(a::isFinishing));
    }

    @Test
    public void lookFileShowsTheFile() {
        Law.LawServerRecordFileExtInfo file = Law.LawServerRecordFileExtInfo.newBuilder()
                .setFilePath("files/contract").setFileFormat("pdf").setFileName("手术同意书.pdf").setSize(1024).build();
        // The file info is handed to the viewer directly, so this test needs no service record to
        // open it.
        LookFileActivity.Companion.Start(loggedIn(), file);
        LookFileActivity a = AppHarness.openNext(host, LookFileActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "手术同意书"));
    }

    @Test
    public void lookFileOpensTheDownloadedDocument() throws Exception {
        // FileStructure keeps the files folder of the first app this JVM ran: point it at this test's app
        java.lang.reflect.Field folders = FileStructure.class.getDeclaredField("instance");
        folders.setAccessible(true);
        folders.set(null, null);
        Law.LawServerRecordFileExtInfo file = Law.LawServerRecordFileExtInfo.newBuilder()
                .setFilePath("files/contract").setFileFormat("docx").setFileName("手术同意书.docx").setSize(33).build();
        LookFileActivity.Companion.Start(loggedIn(), file);
        LookFileActivity a = AppHarness.openNext(host, LookFileActivity.class);
        // The test treats the open button turning visible as the download having completed, and
        // taps it only then.
        assertTrue(AppHarness.waitFor(() -> a.findViewById(R.id.openBt).getVisibility() == View.VISIBLE));
        a.findViewById(R.id.openBt).performClick();
        // The viewing intent is read from the application's shadow, not the activity's, so it is
        // found whichever context launched it.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A content scheme shows the document is handed to the viewer app through a content URI,
        // not as a raw file path.
        assertEquals("content", view.getData().getScheme());

        // A document the server does not have: the download fails and the progress panel goes.
        LookFileActivity.Companion.Start(loggedIn(), file.toBuilder().setFilePath("files/missing").setFileName("病历.docx").build());
        LookFileActivity b = AppHarness.openNext(host, LookFileActivity.class);
        // Success here means the progress panel is removed after the failed download.
        assertTrue(AppHarness.screen(b, null), AppHarness.waitFor(() -> b.findViewById(R.id.progressView).getVisibility() == View.GONE));
    }
}
