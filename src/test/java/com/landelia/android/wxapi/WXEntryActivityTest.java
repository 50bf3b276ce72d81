/*
 * Robolectric test that writes a successful SendAuth.Resp into a bundle and sends it to the app's
 * package through MMessageActV2. It then builds WXEntryActivity from the intent that send started.
 * The test object registers itself on the default EventBus and collects events in received. It
 * checks that a WXImpowerSuccess event carrying the code was posted and that the activity is
 * finishing.
 */
package com.landelia.android.wxapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.landelia.android.AppHarness;
import com.landelia.android.base.MessageEvent;

/** WeChat's login callback: an auth response sent through the SDK's own channel hands its code to the app and closes. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Filled by onEvent only while this test object is registered with the default EventBus.
     */
    private final List<MessageEvent> received = new ArrayList<>();

    /** The app's addresses are read once per JVM: the stand-in's address must be set first, for later test classes. */
    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        received.add(event);
    }

    @Test
    public void anAuthResponsePostsTheCodeAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-auth-code";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        // The SDK's token key and message value go into the bundle beside the response fields that
        // toBundle writes next; targetPkgName names this app as the receiver.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        // Registration spans only the activity's setup, so only events posted while it is created,
        // started and resumed are collected; an event posted after unregister would be missed.
        EventBus.getDefault().register(this);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        EventBus.getDefault().unregister(this);
        assertTrue(received.stream().anyMatch(e -> MessageEvent.WXImpowerSuccess.equals(e.code) && "wx-auth-code".equals(e.data)));
        assertTrue(entry.isFinishing());
    }
}
