// Stand-in for the IM SDK's StatusCode (com.netease.nimlib), which no registry serves in the version the app needs:
// the login state that AuthServiceObserver reports.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    NET_BROKEN,
    CONNECTING,
    LOGINING,
    LOGINED;

    public int getValue() {
        return ordinal();
    }

    /** True for states after which the IM would not log in again by itself (kicked out, banned); none occur here. */
    public boolean wontAutoLogin() {
        return false;
    }
}
