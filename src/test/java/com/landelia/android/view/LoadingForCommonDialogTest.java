/*
 * Robolectric test of LoadingForCommonDialog on a host activity. The shown dialog is picked up as
 * Robolectric's latest dialog and must close on a click on its R.id.bg view. The dialog is then
 * shown again and must still close through dismiss after its host has been finished.
 */
package com.landelia.android.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.upgrade.UpgradeLogActivity;
import com.landelia.android.utils.AppStatusManager;

@RunWith(RobolectricTestRunner.class)
public class LoadingForCommonDialogTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void loadingDialogShowsAndATapClosesIt() {
        AppStatusManager.getInstance().setAppStatus(1); // as after the start page
        Activity host = Robolectric.buildActivity(UpgradeLogActivity.class).setup().get();
        LoadingForCommonDialog loading = new LoadingForCommonDialog(host);
        loading.init();
        loading.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bg).performClick();
        assertFalse(dialog.isShowing());

        // A screen that finishes when its request succeeds still closes its loading dialog.
        loading.show();
        // finish runs before dismiss, so dismiss is called while the host is already finishing.
        host.finish();
        loading.dismiss();
        assertFalse(dialog.isShowing());
    }
}
