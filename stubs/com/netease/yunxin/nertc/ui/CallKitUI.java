// Stand-in for the video-call kit's CallKitUI (com.netease.yunxin.nertc), which no registry serves: starting a
// one-to-one call opens the call screen set in the options, with the call's parameters; the screen then reports
// the call as not connected (see CommonCallActivity).
package com.netease.yunxin.nertc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.yunxin.nertc.ui.base.CallParam;

public final class CallKitUI {

    private static CallKitUIOptions options;

    private CallKitUI() {
    }

    public static void init(Context context, CallKitUIOptions options) {
        CallKitUI.options = options;
    }

    /** Before init there is no call screen to open, and nothing happens. */
    public static void startSingleCall(Context context, CallParam param) {
        if (options == null || options.p2pVideoActivity == null) {
            return;
        }
        Intent intent = new Intent(context, options.p2pVideoActivity).putExtra(CallParam.EXTRA, param);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
