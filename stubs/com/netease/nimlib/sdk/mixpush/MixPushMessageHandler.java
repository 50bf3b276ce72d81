// Stand-in for the IM SDK's MixPushMessageHandler (com.netease.nimlib), which no registry serves in the version the
// app needs: the app's handler of vendor push messages. No push service runs here, so nothing is ever handed to
// it and it needs no methods.
package com.netease.nimlib.sdk.mixpush;

public interface MixPushMessageHandler {
}
