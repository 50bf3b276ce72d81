// Stand-in for the IM SDK's NIMPushClient (com.netease.nimlib), which no registry serves in the version the app
// needs: registration with the vendor push services, none of which runs here.
package com.netease.nimlib.sdk.mixpush;

public final class NIMPushClient {

    private NIMPushClient() {
    }

    /** No push message arrives here, so the handler is not kept. */
    public static void registerMixPushMessageHandler(MixPushMessageHandler handler) {
    }
}
