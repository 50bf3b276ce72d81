/*
 * Logs in, opens the main screen and reaches each tab and sub-page with the app's own buttons.
 * Each test then checks that expected text appears, that a page's fragment lists more than one
 * row, or that a given activity was launched. Fragments are found by type through a depth-first
 * walk of fragment managers and their child managers, and a page counts as listed when some
 * RecyclerView under its view reports more than one item. Two helpers tap by text: one clicks
 * every clickable text view carrying the text, the other taps the first matching text or its
 * nearest clickable parent.
 */
package com.landelia.android.activity.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.landelia.android.AppHarness;
import com.landelia.android.MainActivity;
import com.landelia.android.R;
import com.landelia.android.activity.address.SelectAddressActivity;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.activity.mainFragment.homeFragment.HomeCyclopediaFragment;
import com.landelia.android.activity.message.ChatMainActivity;
import com.landelia.android.activity.mainFragment.homeFragment.HomeRecommendFragment2;
import com.landelia.android.activity.mainFragment.homeFragment.HomeVideoFragment;
import com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment.HomeCyclopediaInstrumentFragment2;
import com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment.HomeCyclopediaMaterialsFragment2;
import com.landelia.android.activity.mainFragment.homeFragment.cyclopediaFragment.HomeCyclopediaProjectFragment2;
import com.landelia.android.activity.mainFragment.homeFragment.questionsFragment.HomeQuestionsHotDiscussFragment;
import com.landelia.android.activity.mainFragment.homeFragment.questionsFragment.HomeQuestionsNoAnswerFragment;
import com.landelia.android.activity.mainFragment.publish.PublishMainActivity;
import com.landelia.android.activity.mainFragment.storeFragment3.StoreDoctorFragment3;
import com.landelia.android.activity.mainFragment.storeFragment3.StoreEvaluateFragment3;
import com.landelia.android.activity.mainFragment.storeFragment3.StoreHospitalFragment3;
import com.landelia.android.activity.mainFragment.storeFragment3.StoreProjectFragment3;
import com.landelia.android.activity.store.AllCategoriesActivity;
import com.landelia.android.activity.store.StoreSecondLevelClassifyActivity;

/** The main screen's tabs and their pages, reached with the app's own tab buttons after a login. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Each call logs in afresh and returns the main screen started from that login activity.
     */
    private static MainActivity openMain() {
        LoginActivity login = AppHarness.logIn();
        MainActivity.Companion.Start(login);
        return AppHarness.openNext(login, MainActivity.class);
    }

    /**
     * Generic depth-first search: a fragment of the requested type wins before its children are
     * searched, and null means nothing matched.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The most rows any list under the view holds. */
    private static int rows(View view) {
        // The adapter's item count is used, not the attached children, so rows off screen still
        // count; a page holding a 12-item list and a 3-item list gives 12.
        int rows = 0;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            rows = ((RecyclerView) view).getAdapter().getItemCount();
        }
        // A RecyclerView is also a ViewGroup, so its laid-out children are searched too and the
        // largest count found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows = Math.max(rows, rows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return rows;
    }

    private static void clickText(View view, String text) {
        // A view is clicked only on an exact text match with a click listener attached; the walk
        // goes on after a click, so every such view in the tree is tapped, not just the first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Taps the item that shows the text: the text itself or the nearest of its parents that takes taps. */
    private static void tapItem(View root, String text) {
        View view = root;
        // If no text view shows the text, view stays at the root and the climb for a click
        // listener starts from there.
        for (View v : AppHarness.views(root)) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                view = v;
                break;
            }
        }
        // Climbs parents until one takes clicks; if no view up to the root takes them, the climb
        // ends in an exception instead of a tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static <T extends Fragment> void assertListed(MainActivity main, Class<T> page) {
        // Polls until the fragment exists, has a view and holds a list with more than one row; a
        // single row does not count as listed.
        boolean listed = AppHarness.waitFor(() -> {
            T f = find(main.getSupportFragmentManager(), page);
            return f != null && f.getView() != null && rows(f.getView()) > 1;
        });
        T f = find(main.getSupportFragmentManager(), page);
        // On failure the message names the page and lists the texts it held, or a dash when the
        // fragment or its view was missing.
        assertTrue(page.getSimpleName() + ": " + (f == null || f.getView() == null ? "-" : AppHarness.texts(f.getView())), listed);
    }

    @Test
    public void homeTabListsTheRecommendations() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt1).performClick();
        assertListed(main, HomeRecommendFragment2.class);
    }

    @Test
    public void homeQuestionsListTheHotQuestions() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt1).performClick();
        // Ids are looked up across the whole main window, so the first view with this id in the
        // tree is the one clicked.
        main.findViewById(R.id.button2).performClick();
        assertListed(main, HomeQuestionsHotDiscussFragment.class);
    }

    @Test
    public void homeQuestionsListTheUnansweredOnes() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt1).performClick();
        main.findViewById(R.id.button2).performClick();
        main.findViewById(R.id.questionBt2).performClick();
        assertListed(main, HomeQuestionsNoAnswerFragment.class);
    }

    @Test
    public void homeEncyclopediaListsTheProjectKinds() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt1).performClick();
        main.findViewById(R.id.button3).performClick();
        assertListed(main, HomeCyclopediaProjectFragment2.class);
    }

    @Test
    public void homeEncyclopediaListsTheMaterials() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt1).performClick();
        main.findViewById(R.id.button3).performClick();
        // A condition that never holds makes waitFor a plain pause, giving the encyclopedia page
        // time to attach before its own buttons are looked up.
        AppHarness.waitFor(() -> false, 500);
        // The lookup is scoped to the encyclopedia fragment's view because its button2 shares its
        // id with the button2 clicked on the main window just before.
        find(main.getSupportFragmentManager(), HomeCyclopediaFragment.class).requireView().findViewById(R.id.button2).performClick();
        assertListed(main, HomeCyclopediaMaterialsFragment2.class);
    }

    @Test
    public void homeEncyclopediaListsTheInstruments() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt1).performClick();
        main.findViewById(R.id.button3).performClick();
        AppHarness.waitFor(() -> false, 500);
        // Scoped the same way, since button3 was also clicked on the main window to reach this
        // page.
        find(main.getSupportFragmentManager(), HomeCyclopediaFragment.class).requireView().findViewById(R.id.button3).performClick();
        assertListed(main, HomeCyclopediaInstrumentFragment2.class);
    }

    @Test
    public void homeVideosListTheVideos() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt1).performClick();
        main.findViewById(R.id.button4).performClick();
        assertListed(main, HomeVideoFragment.class);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void storeTabShowsItsClassesAndProjects() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt2).performClick();
        assertTrue(AppHarness.shows(main, "名医"));
        assertListed(main, StoreProjectFragment3.class);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void storeClassOpensItsCategoryPage() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt2).performClick();
        assertTrue(AppHarness.shows(main, "眼部"));
        // The category's text view need not take clicks itself, so tapItem climbs to the parent
        // that does and taps that.
        tapItem(main.getWindow().getDecorView(), "眼部");
        AppHarness.assertShows(AppHarness.openNext(main, StoreSecondLevelClassifyActivity.class), "双眼皮");
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void storeAllClassesOpensTheCategories() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt2).performClick();
        assertTrue(AppHarness.shows(main, "全部"));
        tapItem(main.getWindow().getDecorView(), "全部");
        AppHarness.assertShows(AppHarness.openNext(main, AllCategoriesActivity.class), "眼部");
    }

    @Test
    public void storeCityButtonOpensTheCityPicker() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt2).performClick();
        main.findViewById(R.id.addressBt).performClick();
        // The started intent is read right after the click, so the city picker must be launched
        // within the click itself.
        assertEquals(SelectAddressActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void storeReviewsPageListsTheReviews() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt2).performClick();
        // The result is not asserted; clickText then taps every clickable label with this text on
        // the screen.
        AppHarness.shows(main, "评价");
        clickText(main.getWindow().getDecorView(), "评价");
        assertListed(main, StoreEvaluateFragment3.class);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void storeDoctorsPageListsTheDoctors() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt2).performClick();
        AppHarness.shows(main, "医生");
        clickText(main.getWindow().getDecorView(), "医生");
        assertListed(main, StoreDoctorFragment3.class);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void storeHospitalsPageListsTheHospitals() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt2).performClick();
        AppHarness.shows(main, "医院");
        clickText(main.getWindow().getDecorView(), "医院");
        assertListed(main, StoreHospitalFragment3.class);
    }

    @Test
    public void messageTabListsTheNotices() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt3).performClick();
        assertTrue(AppHarness.shows(main, "系统通知"));
        assertListed(main, MessageFragment.class);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void messageTabNamesTheDoctorOfAChat() {
        // Granted in advance so no permission request stands between the chat screen and sending a
        // message.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginActivity login = AppHarness.loggedInHost();
        ChatMainActivity.Companion.Start(login, "周明远", "d201");
        // peekNextStartedActivity leaves the queued intent in place, so openNext can still take it
        // once it has appeared.
        AppHarness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        ChatMainActivity chat = AppHarness.openNext(login, ChatMainActivity.class);
        ((EditText) chat.findViewById(R.id.inputText)).setText("医生您好，想咨询双眼皮");
        chat.findViewById(R.id.sendBt).performClick();
        // The main screen is started from the same login host after the send, so its message tab
        // lists the conversation just held.
        MainActivity.Companion.Start(login);
        MainActivity main = AppHarness.openNext(login, MainActivity.class);
        main.findViewById(R.id.mainbt3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a frame lays the list out
        AppHarness.assertShows(main, "医生您好，想咨询双眼皮");
        AppHarness.assertShows(main, "周明远");
    }

    @Test
    public void myTabShowsTheUser() {
        MainActivity main = openMain();
        main.findViewById(R.id.mainbt4).performClick();
        assertTrue(AppHarness.screen(main, null), AppHarness.shows(main, "林小雨"));
    }

    @Test
    public void publishButtonOpensThePublishScreen() {
        MainActivity main = openMain();
        // This button launches another activity instead of switching tabs, so the check reads the
        // started intent instead of a fragment.
        main.findViewById(R.id.mainbt5).performClick();
        assertEquals(PublishMainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
