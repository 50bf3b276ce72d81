/*
 * Robolectric test of the pay round trip. It opens OrderPrePayActivity for an order number from a
 * logged-in host and checks that it shows 6300. It then sends a successful PayResp through
 * MMessageActV2 to WXPayEntryActivity and checks that the entry activity finishes. Finally it
 * waits for a toast whose R.id.txtContent holds the expected failure text.
 */
package com.landelia.android.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.activity.order.OrderPrePayActivity;

/** WeChat's pay callback: a successful pay result reaches the pre-pay screen, which asks the server for the order. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void aPaidResultMakesThePrePayScreenAskTheServer() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderPrePayActivity.Companion.startActivityForStore(host, "2026121510000001");
        // openNext builds the activity the host just started; the pre-pay screen must be open and
        // showing 6300 before the pay result is sent.
        AppHarness.assertShows(AppHarness.openNext(host, OrderPrePayActivity.class), "6300");

        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Unlike the auth case, targetClassName is set as well, so the started intent names
        // WXPayEntryActivity itself.
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = new Bundle();
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        // Built from the intent that send started, so the PayResp fields written into the bundle
        // arrive with it.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());

        // No payment reaches the stand-in, so the server reports the order as still unpaid.
        assertTrue(AppHarness.waitFor(() -> ShadowToast.getLatestToast() != null && "支付失败：NOTPAY".contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtContent)).getText())));
    }
}
