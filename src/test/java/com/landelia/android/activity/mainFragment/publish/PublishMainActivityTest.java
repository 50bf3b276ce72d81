/*
 * Opens the publish screen from a bare host activity and checks where two of its entries lead. The
 * question button starts the question editor, and the first tool in the tools list opens the
 * encyclopedia screen with a known entry. Each test builds its own host, so the two tests share no
 * activity.
 */
package com.landelia.android.activity.mainFragment.publish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.questionsDetails.QuestionsCreateActivity;
import com.landelia.android.activity.store.CyclopediaSingleActivity;

@RunWith(RobolectricTestRunner.class)
public class PublishMainActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void publishOpensTheQuestionEditor() {
        // A plain Activity built through setup() acts as the launcher. Start sends its intent from
        // this host, and openNext takes it from there.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublishMainActivity.Companion.Start(host);
        PublishMainActivity publish = AppHarness.openNext(host, PublishMainActivity.class);
        publish.findViewById(R.id.questionCreateBt).performClick();
        // getNextStartedActivity consumes the recorded intent, and only the target class name is
        // compared, not any extras.
        assertEquals(QuestionsCreateActivity.class.getName(),
                shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void encyclopediaToolOpensTheEncyclopedia() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublishMainActivity.Companion.Start(host);
        PublishMainActivity publish = AppHarness.openNext(host, PublishMainActivity.class);
        AppHarness.assertShows(publish, "查百科");
        RecyclerView tools = publish.findViewById(R.id.recyclerView);
        // Relies on the encyclopedia tool being the list's first child. The assertShows above
        // makes sure the list has been filled before the click.
        tools.getChildAt(0).performClick();
        AppHarness.assertShows(AppHarness.openNext(publish, CyclopediaSingleActivity.class), "双眼皮");
    }
}
