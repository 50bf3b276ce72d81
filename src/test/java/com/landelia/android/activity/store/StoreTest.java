/*
 * Opens the store's details screens for a project, a custom project and a set meal, and checks
 * that each shows its title. It then opens the scheme, doctor-service and appreciation-service
 * explanation pages from a loaded details screen, and drives the category page's doctors tab and
 * the scheme picker. Each test gets a logged-in host from AppHarness.loggedInHost, and openNext
 * takes the screen that host launched next. Timing is controlled in two tests: one holds the IO
 * scheduler so a response arrives after a tap, and the other advances main-looper time so lists
 * lay out. doctorsTab walks the fragment tree so that only the doctors tab's list is read.
 */
package com.landelia.android.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;
import com.landelia.android.activity.store.dialog.DiscountsDialog;
import com.landelia.android.activity.address.model.SelectCityModel;
import com.landelia.android.activity.store.fragment.levelFragment.StoreDoctorsFragment;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.utils.LocationUtils;

/** The store's project details and the explanations opened from them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Runs once before any test in the class, so every test shares the one backend it starts.
     */
    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Calls StoreDetailsMainActivity's Start helper, then expects the screen actually launched to
     * be StoreDetailsMainActivity2. The tests pair type 1 with a project, 2 with a custom project
     * and 3 with a set meal.
     */
    private static StoreDetailsMainActivity2 details(Activity host, int projectId, int projectType) {
        StoreDetailsMainActivity.Companion.Start(host, projectId, projectType);
        return AppHarness.openNext(host, StoreDetailsMainActivity2.class);
    }

    @Test
    public void projectDetailsShowTheProject() {
        AppHarness.assertShows(details(AppHarness.loggedInHost(), 101, 1), "精雕全切双眼皮 自然宽窄可选");
    }

    @Test
    public void setMealDetailsShowTheSetMeal() {
        AppHarness.assertShows(details(AppHarness.loggedInHost(), 301, 3), "光子嫩肤+水光针 焕肤套餐");
    }

    @Test
    public void customProjectDetailsShowTheProject() {
        AppHarness.assertShows(details(AppHarness.loggedInHost(), 102, 2), "定制鼻综合整形 面诊后出方案");
    }

    @Test
    public void firstDetailsScreenShowsTheProject() {
        AppHarness.loggedInHost();
        // Builds StoreDetailsMainActivity straight from an intent with the same extras instead of
        // going through Start, so this class itself must show the project.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StoreDetailsMainActivity.class)
                .putExtra("projectId", 101).putExtra("projectType", 1);
        AppHarness.assertShows(Robolectric.buildActivity(StoreDetailsMainActivity.class, intent).setup().get(), "精雕全切双眼皮 自然宽窄可选");
    }

    @Test
    public void couponsOpenedBeforeTheCustomProjectCameAskForItsKindAndHospitalOnceItHas() {
        AppHarness.loggedInHost();
        TestScheduler held = new TestScheduler();
        // From here every IO scheduler request gets the TestScheduler, so the details request
        // stays queued and unanswered until triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        StoreDetailsMainActivity a;
        try {
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StoreDetailsMainActivity.class)
                    .putExtra("projectId", 102).putExtra("projectType", 2);
            a = Robolectric.buildActivity(StoreDetailsMainActivity.class, intent).setup().get();
            // This first tap on the coupons button comes while the custom project has not loaded
            // yet.
            a.getStoreDetailsHeadView2().getDiscountsBt().performClick();
        } finally {
            // Restores the default IO scheduler even if building the screen throws, so later tests
            // do not run on the held scheduler.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // Runs the held IO work now, so the project arrives after the early tap.
        held.triggerActions();
        AppHarness.assertShows(a, "定制鼻综合整形 面诊后出方案");
        // The second tap comes after the project has arrived, and the dialog must then carry the
        // project's kind ids and hospital id: here the list with 212, and 12.
        a.getStoreDetailsHeadView2().getDiscountsBt().performClick();
        DiscountsDialog coupons = a.getStoreDetailsHeadView2().getDiscountsDialog();
        assertEquals(List.of(212), coupons.getKindIds());
        assertEquals(12, coupons.getHospitalId());
    }

    @Test
    public void schemeExplainShowsTheScheme() {
        LoginActivity host = AppHarness.loggedInHost();
        SchemeExplainActivity.Companion.Start(host, 101);
        AppHarness.assertShows(AppHarness.openNext(host, SchemeExplainActivity.class), "约60分钟");
    }

    @Test
    public void doctorServiceExplainShowsTheProjectsDoctors() {
        StoreDetailsMainActivity2 details = details(AppHarness.loggedInHost(), 101, 1);
        assertTrue(AppHarness.waitFor(() -> details.getCurrentModel1() != null));
        DoctorServiceExplainActivity.Companion.Start(details, details.getCurrentModel1());
        AppHarness.assertShows(AppHarness.openNext(details, DoctorServiceExplainActivity.class), "周明远");
    }

    @Test
    public void appreciationServiceExplainShowsTheServices() {
        StoreDetailsMainActivity2 details = details(AppHarness.loggedInHost(), 101, 1);
        assertTrue(AppHarness.waitFor(() -> details.getCurrentModel1() != null));
        AppreciationServiceExplainActivity.Companion.Start(details, details.getCurrentModel1());
        AppHarness.assertShows(AppHarness.openNext(details, AppreciationServiceExplainActivity.class), "尊享护理");
    }

    /**
     * A 1600dp-tall screen gives the page height to lay out its tab row and the list below it.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void categoryDoctorsTabAsksForTheChosenCity() {
        SelectCityModel city = new SelectCityModel();
        city.setCityCode(500100);
        city.setCityName("重庆市");
        // The chosen city is set before the page opens. The doctors tab must then list the
        // expected doctor and must not list the doctor the project-101 tests show.
        LocationUtils.Companion.setSelectCityMsg(city);
        LoginActivity host = AppHarness.loggedInHost();
        StoreSecondLevelClassifyActivity.Companion.Start(host, "1");
        StoreSecondLevelClassifyActivity page = AppHarness.openNext(host, StoreSecondLevelClassifyActivity.class);
        assertTrue(AppHarness.shows(page, "医生"));
        // Takes the first TextView reading the tab label. The label itself may have no listener,
        // so the loop climbs to the nearest ancestor that has one and clicks that.
        View tab = AppHarness.views(page.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof TextView && "医生".contentEquals(((TextView) v).getText())).findFirst().get();
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        assertTrue(AppHarness.waitFor(() -> {
            // Each poll lets 100 ms of main-looper time pass before reading the doctors tab's
            // texts again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames lay the list out
            return doctorsTab(page.getSupportFragmentManager()).contains("李婉清");
        }));
        // Read once more after the wait to check that the other doctor never appears; the whole
        // list goes into the failure message.
        List<String> doctors = doctorsTab(page.getSupportFragmentManager());
        assertFalse(doctors.toString(), doctors.contains("周明远"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void choosingTheSecondSchemeShowsItsPriceInTheBottomBar() {
        StoreDetailsMainActivity2 details = details(AppHarness.loggedInHost(), 101, 1);
        // The price view is looked up inside bottomView, so a priceText1 elsewhere on the screen
        // is not the one read.
        TextView price = details.findViewById(R.id.bottomView).findViewById(R.id.priceText1);
        AppHarness.assertShows(details, "方案2");
        // Finds the first text starting with "方案2" and clicks its nearest clickable ancestor. The
        // test then polls until the bottom bar's price contains 8300, and the price text goes into
        // the failure message.
        View scheme = AppHarness.views(details.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("方案2")).findFirst().get();
        while (!scheme.hasOnClickListeners()) {
            scheme = (View) scheme.getParent();
        }
        scheme.performClick();
        assertTrue(price.getText().toString(), AppHarness.waitFor(() -> price.getText().toString().contains("8300")));
    }

    /** The texts of the category page's doctors tab (the page's head lists recommended doctors in a list of the same id). */
    private static List<String> doctorsTab(FragmentManager fragments) {
        // Searches depth first. A StoreDoctorsFragment with a view answers at once; otherwise each
        // fragment's children are searched and the first non-empty result wins. An empty result,
        // before the fragment has a view, keeps waitFor polling.
        for (Fragment f : fragments.getFragments()) {
            if (f instanceof StoreDoctorsFragment && f.getView() != null) {
                return AppHarness.texts(f.getView().findViewById(R.id.doctorRecyclerView));
            }
            List<String> inner = doctorsTab(f.getChildFragmentManager());
            if (!inner.isEmpty()) {
                return inner;
            }
        }
        return List.of();
    }
}
