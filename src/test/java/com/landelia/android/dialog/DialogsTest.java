/*
 * Shows each of the app's dialogs, and one popup window, over an UpgradeLogActivity host. Each
 * test checks the texts in the shown window, then clicks a button or the background and checks the
 * dialog closed, a callback ran or a screen was started. host() builds a fresh host after setting
 * the app status. shown() reads Robolectric's latest dialog, fails if it is not showing, and
 * returns its texts. Most dialogs go through init, setData and show in that order. The
 * waiting-dialog test also resets BaseDialog's static list and VersionInitManager's check flag,
 * which are shared static state.
 */
package com.landelia.android.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.cyclopedia.adapter.PainLevelAdapter;
import com.landelia.android.activity.cyclopedia.model.PainLevelModel;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.activity.message.ChatSessionActivity;
import com.landelia.android.base.BaseDialog;
import com.landelia.android.upgrade.UpgradeLogActivity;
import com.landelia.android.upgrade.VersionInitManager;
import com.landelia.android.utils.AppStatusManager;

/** The app's dialogs, each shown the way its callers show it, over one of the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Every call builds a new host, so a test that needs the same host twice keeps it in a local.
     */
    private static Activity host() {
        AppStatusManager.getInstance().setAppStatus(1); // as after the start page
        return Robolectric.buildActivity(UpgradeLogActivity.class).setup().get();
    }

    /**
     * Reads only the most recently shown dialog, so it must be called after the dialog under test
     * is shown.
     */
    private static List<String> shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return AppHarness.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void hintDialogAsksAndItsLeftButtonCloses() {
        HintDialog dialog = new HintDialog(host());
        dialog.init();
        dialog.setData("提示", "是否保存到草稿箱？", "丢弃", "保存");
        dialog.show();
        assertTrue(shown().containsAll(List.of("提示", "是否保存到草稿箱？", "丢弃", "保存")));
        // After the left button is clicked, the latest dialog is still this one and must no longer
        // be showing.
        dialog.getLeftBt().performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWaitingDialogOfAClosedScreenDoesNotHoldUpTheOthers() {
        ((List<?>) ReflectionHelpers.getStaticField(BaseDialog.class, "list")).clear(); // as at a start
        // The version check is marked unfinished, so the show(1) calls below happen while the
        // check still runs.
        VersionInitManager.Companion.setCheckCompleteStating(false); // the version check still runs
        Activity closed = host();
        HintDialog waiting = new HintDialog(closed);
        waiting.init();
        waiting.show(1);
        // The first dialog's screen is finished before the check completes, leaving a held dialog
        // whose screen is gone.
        closed.finish();
        // After the check completes, a dialog from a live host must still show, even though the
        // closed screen's dialog came first.
        VersionInitManager.Companion.checkComplete();
        HintDialog next = new HintDialog(host());
        next.init();
        next.setData("提示", "是否保存到草稿箱？", "丢弃", "保存");
        next.show(1);
        assertTrue(shown().contains("是否保存到草稿箱？"));
        next.getLeftBt().performClick();
    }

    @Test
    public void bottomDialogShowsTitleAndExplanation() {
        BottomDialog dialog = new BottomDialog(host());
        dialog.init();
        dialog.setData("项目等级说明", "等级越高，手术难度越大");
        dialog.show();
        assertTrue(shown().containsAll(List.of("项目等级说明", "等级越高，手术难度越大")));
    }

    @Test
    public void bottomForListDialogListsTheRows() {
        Activity host = host();
        List<PainLevelModel> rows = new ArrayList<>();
        for (String title : new String[] {"无痛", "轻微"}) {
            PainLevelModel row = new PainLevelModel();
            row.setTitle(title);
            row.setContent(title + "说明");
            rows.add(row);
        }
        PainLevelAdapter adapter = new PainLevelAdapter(host);
        adapter.setData(rows);
        BottomForListDialog dialog = new BottomForListDialog(host);
        dialog.init();
        dialog.setData("疼痛感等级说明", adapter);
        dialog.show();
        // Gives the list's rows up to 2000 ms to appear. The result of this wait is not asserted;
        // the next line checks the texts.
        AppHarness.waitFor(() -> shown().contains("轻微"), 2000);
        assertTrue(shown().toString(), shown().containsAll(List.of("疼痛感等级说明", "无痛", "轻微")));
    }

    @Test
    public void loginAbnormalDialogOnAnAbnormalAccount() {
        Activity host = host();
        LoginActivity.Companion.Start(host, 2);
        Intent next = shadowOf(host).getNextStartedActivity();
        // LoginActivity is built from the intent that Start fired with argument 2, and it must
        // then show the abnormal-account dialog with its two buttons.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertTrue(shown().containsAll(List.of("您的账号异常", "请联系客服帮您解决", "取消", "联系客服")));
    }

    @Test
    public void orderChangeDialogShowsTheChangeAndCloses() {
        OrderChangeDialog dialog = new OrderChangeDialog(host());
        dialog.init();
        dialog.setData("医院修改了您的预约时间");
        dialog.show();
        assertTrue(shown().contains("医院修改了您的预约时间"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void returnDialogHandsItsViewToTheListener() {
        // The builder hands the listener the dialog's inflated layout, and the code written into
        // tv_code must appear in the shown dialog.
        ReturnDialog dialog = new ReturnDialog.Builder(host())
                .setResource(R.layout.dialog_verify_code)
                .setCancelOutside(true)
                .setListener(view -> ((TextView) view.findViewById(R.id.tv_code)).setText("20261215"))
                .build();
        dialog.show();
        assertTrue(shown().contains("20261215"));
    }

    @Test
    public void shareDialogOpensTheMessages() {
        // The test logs in first; a tap on the message row must then start ChatSessionActivity
        // from the host.
        AppHarness.logIn();
        Activity host = host();
        ShareDialog.Companion.Show(host, "锦澜医疗美容医院", "成都市", "https://example.invalid/share");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.message_layout).performClick();
        assertEquals(ChatSessionActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adDialogOpensItsTargetOnATap() {
        Activity host = host();
        ADDialog dialog = new ADDialog(host);
        dialog.init();
        // A tap on the image must both close the dialog and start some activity from the host.
        dialog.setData("files/banner1.png", "landelia://project?projectId=101&projectType=1", 11);
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dialog.getImg().performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void filtrateDialogClosesOnTheBackgroundAndTellsItsCaller() {
        FiltrateBaseDialog dialog = new FiltrateBaseDialog(host());
        // A one-element array lets the callback lambda set a flag that the test can read.
        boolean[] told = {false};
        dialog.setFiltrateDialogCallback(() -> told[0] = true);
        dialog.init();
        dialog.show(1, 200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bg).performClick();
        // Gives the callback up to 1000 ms; told[0] is then asserted on its own.
        AppHarness.waitFor(() -> told[0], 1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(told[0]);
    }

    @Test
    public void filtratePopupShowsItsContentUnderTheAnchor() {
        Activity host = host();
        FiltrateBasePopupWindow popup = new FiltrateBasePopupWindow(host);
        popup.init();
        TextView sort = new TextView(host);
        sort.setText("价格从低到高");
        popup.setContentView(sort);
        // The popup is anchored to the host's titleText view.
        popup.show(host.findViewById(R.id.titleText));
        assertTrue(popup.getPopupWindow().isShowing());
        assertTrue(AppHarness.texts(popup.getPopupWindow().getContentView()).contains("价格从低到高"));
        // bg is found in the popup's own layout from getView, not in the TextView set as content,
        // and tapping it must dismiss the popup.
        popup.getView().findViewById(R.id.bg).performClick();
        assertFalse(popup.getPopupWindow().isShowing());
    }
}
