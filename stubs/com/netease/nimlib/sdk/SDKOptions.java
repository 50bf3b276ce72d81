// Stand-in for the IM SDK's SDKOptions (com.netease.nimlib), which no registry serves in the version the app needs:
// the options handed to NIMClient.init. The in-process IM needs none of them.
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

public class SDKOptions {

    public boolean preloadAttach;

    public MixPushConfig mixPushConfig;

    public StatusBarNotificationConfig statusBarNotificationConfig;
}
