/*
 * Each test logs in, starts one consultation screen through its Companion starter from the login
 * screen, opens it with AppHarness.openNext and waits for text or list rows from the backend. Two
 * tests follow a free consultation from its launch dialog into the waiting dialog or the call
 * screen. One test checks that the sex dialog's rows call the matching callback. Failure messages
 * come from AppHarness.screen, evaluated before the wait, so they show the screen as it was when
 * the check began.
 */
package com.landelia.android.activity.consultDiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.audioVideoCall2.AudioAndVideoMainActivity2;
import com.landelia.android.activity.consultDiagnose.dialog.SelectSexDialog;
import com.landelia.android.activity.login.LoginActivity;

import wellalia.Diagnose;

/** The consultation screens: find a doctor or hospital, book, order, collection points, reviews. */
@RunWith(RobolectricTestRunner.class)
public class ConsultDiagnoseTest {

    /**
     * The logged-in login screen, which every starter below uses as the activity it starts from.
     */
    private LoginActivity host;

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Robolectric gives each test a fresh application, so the login is repeated before every test.
     */
    @Before
    public void logIn() {
        host = AppHarness.logIn();
    }

    @Test
    public void doctorPageListsTheAvailableDoctors() {
        // The int picks the page: 0 here for the doctor list, 1 in the next test for the hospital
        // list.
        ConsultDiagnoseMainActivity.Companion.Start(host, 0);
        ConsultDiagnoseMainActivity main = AppHarness.openNext(host, ConsultDiagnoseMainActivity.class);
        // Both names must appear, and the && makes shows wait up to ten seconds for each in turn.
        assertTrue(AppHarness.screen(main, null), AppHarness.shows(main, "周明远") && AppHarness.shows(main, "陈思雨"));
    }

    @Test
    public void hospitalPageListsTheHospitals() {
        ConsultDiagnoseMainActivity.Companion.Start(host, 1);
        ConsultDiagnoseMainActivity main = AppHarness.openNext(host, ConsultDiagnoseMainActivity.class);
        assertTrue(AppHarness.screen(main, null), AppHarness.shows(main, "晴川整形外科门诊部"));
    }

    @Test
    public void startForDoctorOpensTheLaunchDialogOfThatDoctor() {
        // Starting for a doctor id is expected to open a launch dialog over the screen; the wait
        // checks that the latest dialog carries that doctor's name.
        ConsultDiagnoseMainActivity.Companion.StartForDoctor(host, "201");
        ConsultDiagnoseMainActivity main = AppHarness.openNext(host, ConsultDiagnoseMainActivity.class);
        assertTrue(AppHarness.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && AppHarness.texts(dialog.getWindow().getDecorView()).contains("周明远");
        }));
        // Printed for inspection only; nothing is asserted on it.
        System.out.println(AppHarness.screen(main, ShadowDialog.getLatestDialog()));
    }

    @Test
    public void registrationInquiryShowsTheHospital() {
        // 11 is the same hospital id set on the doctors built further down.
        RegistrationInquiryActivity.Companion.Start(host, "11");
        RegistrationInquiryActivity screen = AppHarness.openNext(host, RegistrationInquiryActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "成都市武侯区人民南路四段18号"));
    }

    @Test
    public void freeRegistrationWaitsForTheDoctorToReceive() {
        RegistrationInquiryActivity.Companion.Start(host, "11");
        RegistrationInquiryActivity screen = AppHarness.openNext(host, RegistrationInquiryActivity.class);
        // The dialog is taken right after the click without waiting, so the click itself must show
        // it; only its text is awaited.
        screen.findViewById(R.id.bt1).performClick();
        Dialog launch = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.waitFor(() -> AppHarness.texts(launch.getWindow().getDecorView()).contains("全切双眼皮")));
        // Confirming the launch dialog is expected to replace it with the reception dialog, which
        // is found among all shown dialogs other than the launch one.
        launch.findViewById(R.id.bt).performClick();
        // The reception dialog waits for the doctor; the stand-in then reports no open consultation, which closes it.
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(reception -> reception != launch
                && AppHarness.texts(reception.getWindow().getDecorView()).contains("等待医生接诊"))));
        // By the time the reception dialog has shown, the launch dialog must already be dismissed.
        assertFalse(launch.isShowing());
    }

    @Test
    public void sexDialogRowsDoWhatTheySay() {
        // Records the callbacks in call order, so the final assertion also proves which row fired
        // which callback.
        List<String> chosen = new ArrayList<>();
        // The dialog only needs an Activity, so no login or backend data takes part; init runs
        // before the first show.
        SelectSexDialog dialog = new SelectSexDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.init();
        dialog.setSelectSexDialogCallback(new SelectSexDialog.SelectSexDialogCallback() {
            @Override
            public void onSelectBoyClick() {
                chosen.add("男");
            }

            @Override
            public void onSelectGirlClick() {
                chosen.add("女");
            }
        });
        // Each pass shows the dialog again, since a row click may dismiss it, and searches only
        // the latest dialog's views.
        for (String label : new String[] {"女", "男"}) {
            dialog.show();
            // Matches the first TextView whose text equals the label exactly; get() throws if no
            // such label is shown.
            View row = AppHarness.views(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                    .filter(v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()))
                    .findFirst().get();
            // The label may not be clickable itself, so the loop climbs to the nearest ancestor
            // that has a click listener and treats that as the row.
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
        }
        // Exactly one callback per click, in click order.
        assertEquals(List.of("女", "男"), chosen);
    }

    @Test
    public void toHospitalOrderShowsTheHospitalAndTheDemandTypes() {
        ToHospitalCreateOrderActivity.Companion.Start(host, "11");
        ToHospitalCreateOrderActivity screen = AppHarness.openNext(host, ToHospitalCreateOrderActivity.class);
        // More than one row is required, not just a non-empty list. rows returns 0 while the list
        // has no adapter, so the wait also covers the adapter being attached.
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "锦澜医疗美容医院")
                && AppHarness.waitFor(() -> AppHarness.rows(screen, R.id.typeRecyclerView) > 1));
    }

    @Test
    public void threeDimensionalOrderShowsTheDoctorAndTheDemandTypes() {
        // The doctor is built here and passed in, so this screen's doctor does not come from the
        // doctor list reply.
        Diagnose.AvailableDoctorInfo doctor = Diagnose.AvailableDoctorInfo.newBuilder()
                .setEmployeeId("201").setHospitalId("11").setName("周明远").setDoctorType(4)
                .setHospitalName("锦澜医疗美容医院").setCharge("99.00").setStatus(1).setImAccount("d201").build();
        // Type 1 with a non-zero price; the free test below passes type 2 with a zero charge and
        // price.
        ThreeDimensionalCreateOrderActivity.Companion.Start(host, 1, doctor, "129.00", 15);
        ThreeDimensionalCreateOrderActivity screen = AppHarness.openNext(host, ThreeDimensionalCreateOrderActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "周明远")
                && AppHarness.waitFor(() -> AppHarness.rows(screen, R.id.typeRecyclerView) > 1));
    }

    @Test
    public void freeVideoConsultationCallsTheDoctorWhoIsOnDuty() {
        Diagnose.AvailableDoctorInfo doctor = Diagnose.AvailableDoctorInfo.newBuilder()
                .setEmployeeId("201").setHospitalId("11").setName("周明远").setDoctorType(4)
                .setHospitalName("锦澜医疗美容医院").setCharge("0.00").setStatus(1).setImAccount("d201").build();
        ThreeDimensionalCreateOrderActivity.Companion.Start(host, 2, doctor, "0.00", 15);
        ThreeDimensionalCreateOrderActivity screen = AppHarness.openNext(host, ThreeDimensionalCreateOrderActivity.class);
        // The demand types are awaited before paying, so the click acts on a loaded order.
        assertTrue(AppHarness.waitFor(() -> AppHarness.rows(screen, R.id.typeRecyclerView) > 1));
        // With a zero price, payBt is expected to start the call screen; the next line waits for
        // that start.
        screen.findViewById(R.id.payBt).performClick();
        assertTrue(AppHarness.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // The call screen is opened from the order screen, which queued it, not from the login
        // host.
        AudioAndVideoMainActivity2 call = AppHarness.openNext(screen, AudioAndVideoMainActivity2.class);
        // The call's reception dialog: the doctor is on duty, the call starts, and as the video-call stand-in never
        // connects, it offers to call again.
        assertTrue(AppHarness.screen(call, ShadowDialog.getLatestDialog()), AppHarness.waitFor(() -> {
            // Unlike the check in VideoCallTest, this one does not require the call screen to stay
            // open.
            Dialog reception = ShadowDialog.getLatestDialog();
            return reception != null && reception.isShowing()
                    && AppHarness.texts(reception.getWindow().getDecorView()).contains("再次呼叫");
        }));
    }

    @Test
    public void nearbyPointListsTheCollectionPoints() {
        NearbyPointActivity.Companion.Start(host);
        NearbyPointActivity screen = AppHarness.openNext(host, NearbyPointActivity.class);
        // shows matches against the list's toString, where items are joined by ", ". A text with a
        // single plain space can therefore only match inside one TextView.
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "小雨美丽推广店 采集点"));
    }

    @Test
    public void evaluateShowsTheConsultedDoctor() {
        // 3301 is the consultation id that both review tests use.
        ConsultDiagnoseEvaluateActivity.Companion.Start(host, "3301");
        ConsultDiagnoseEvaluateActivity screen = AppHarness.openNext(host, ConsultDiagnoseEvaluateActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "周明远"));
    }

    @Test
    public void evaluateDetailShowsTheReview() {
        ConsultDiagnoseEvaluateDetailActivity.Companion.Start(host, "3301");
        ConsultDiagnoseEvaluateDetailActivity screen = AppHarness.openNext(host, ConsultDiagnoseEvaluateDetailActivity.class);
        assertTrue(AppHarness.screen(screen, null), AppHarness.shows(screen, "医生很耐心，方案讲得很清楚。"));
    }
}
