/*
 * Covers the message screens. A fresh login runs before each test, and each test starts one screen
 * from the login activity, then checks its content or the screen it opens. openProjectChat is
 * shared with ChatRowsTest. It grants the camera, audio and storage permissions, builds a type 1
 * project model, starts the chat for that project and waits until the start intent is recorded
 * before opening the activity.
 */
package com.landelia.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.activity.message.model.MessageOfProjectModel;

/** Messages: the session list, the chat with a doctor, notices, fans, likes and replies. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Replaced before every test by logIn(), so no login activity is carried from one test to the
     * next.
     */
    private LoginActivity host;

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Runs before each test, after the class-wide backend start.
     */
    @Before
    public void logIn() {
        host = AppHarness.logIn();
    }

    @Test
    public void sessionListOpensTheSystemNotices() {
        ChatSessionActivity.Companion.Start(host);
        ChatSessionActivity sessions = AppHarness.openNext(host, ChatSessionActivity.class);
        RecyclerView list = sessions.findViewById(R.id.recyclerView);
        // Waits for more than one row because the second row is the one clicked.
        assertTrue(AppHarness.screen(sessions, null), AppHarness.waitFor(() -> list.getChildCount() > 1));
        // The row at index 1 is expected to lead to the system notices.
        list.getChildAt(1).performClick();
        // getNextStartedActivity consumes the intent, and only its target class is compared.
        Intent next = shadowOf(sessions).getNextStartedActivity();
        assertEquals(SystematicActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void chatWithADoctorSendsAText() {
        // Robolectric's grantPermissions makes later permission checks report these permissions as
        // granted, so the chat is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ChatMainActivity.Companion.Start(host, "周明远", "d201");
        // The chat start is not recorded at once, so the test waits for an intent. The wait's
        // result is ignored, and openNext runs even if the wait timed out.
        AppHarness.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        ChatMainActivity chat = AppHarness.openNext(host, ChatMainActivity.class);
        ((EditText) chat.findViewById(R.id.inputText)).setText("医生您好，想咨询双眼皮");
        chat.findViewById(R.id.sendBt).performClick();
        assertTrue(AppHarness.screen(chat, null), AppHarness.shows(chat, "周明远") && AppHarness.shows(chat, "医生您好，想咨询双眼皮"));
    }

    /** Opens the chat with a hospital from one of its projects (type 1), the project's card on top, ready to send. */
    static ChatMainActivity openProjectChat(LoginActivity host) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MessageOfProjectModel project = new MessageOfProjectModel();
        // Type 1 marks the chat as coming from a project. Item id 101 is the same project the
        // order tests open.
        project.setType(1);
        project.setItemId(101);
        project.setItemName("精雕全切双眼皮 自然宽窄可选");
        project.setHospitalName("锦澜医疗美容医院");
        project.setPrice("6800.00");
        // "h11" is passed as the chat partner's id, together with the hospital's display name and
        // the project.
        ChatMainActivity.Companion.StartForProject(host, "h11", "锦澜医疗美容医院", project);
        AppHarness.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        return AppHarness.openNext(host, ChatMainActivity.class);
    }

    @Test
    public void chatFromAProjectSendsTheProjectCard() {
        ChatMainActivity chat = openProjectChat(host);
        ViewGroup card = chat.findViewById(R.id.topViews);
        card.findViewById(R.id.sendBt).performClick();
        // Once sent, the card is removed from topViews, which leaves no children.
        assertEquals(0, card.getChildCount());
        assertTrue(AppHarness.screen(chat, null), AppHarness.shows(chat, "精雕全切双眼皮 自然宽窄可选"));
    }

    @Test
    public void systemMessagesListTheNotices() {
        SystematicActivity.Companion.Start(host, 1);
        SystematicActivity screen = AppHarness.openNext(host, SystematicActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "冬季焕肤季开启"));
    }

    @Test
    public void newFansListsTheFans() {
        NewFansActivity.Companion.Start(host);
        NewFansActivity screen = AppHarness.openNext(host, NewFansActivity.class);
        // Both fan names must show for the list to count as loaded, and the like and reply lists
        // below check the same two names.
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "橙子") && AppHarness.shows(screen, "阿柒"));
    }

    @Test
    public void praiseListsTheLikes() {
        PraiseActivity.Companion.Start(host);
        PraiseActivity screen = AppHarness.openNext(host, PraiseActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "橙子") && AppHarness.shows(screen, "阿柒"));
    }

    @Test
    public void replyListsTheReplies() {
        ReplyActivity.Companion.Start(host);
        ReplyActivity screen = AppHarness.openNext(host, ReplyActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "橙子") && AppHarness.shows(screen, "阿柒"));
    }
}
