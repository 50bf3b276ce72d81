// Stand-in for the video-call kit's CallParam (com.netease.yunxin.nertc), which no registry serves: who calls whom,
// and whether this side is the one called.
package com.netease.yunxin.nertc.ui.base;

import java.io.Serializable;

public class CallParam implements Serializable {

    /** The intent extra that carries the CallParam to the call screen. */
    public static final String EXTRA = "com.netease.yunxin.nertc.ui.base.CallParam";

    private final boolean called;
    private final String currentAccId;
    private final String p2pCalledAccId;

    private CallParam(boolean called, String currentAccId, String p2pCalledAccId) {
        this.called = called;
        this.currentAccId = currentAccId;
        this.p2pCalledAccId = p2pCalledAccId;
    }

    /** An outgoing one-to-one call. The call type is not kept: no media is set up here. */
    public static CallParam createSingleCallParam(int callType, String callerAccId, String calledAccId) {
        return new CallParam(false, callerAccId, calledAccId);
    }

    public boolean isCalled() {
        return called;
    }

    public String getCurrentAccId() {
        return currentAccId;
    }

    public String getP2pCalledAccId() {
        return p2pCalledAccId;
    }
}
