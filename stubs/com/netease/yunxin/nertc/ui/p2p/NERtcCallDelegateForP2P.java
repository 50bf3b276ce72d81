// Stand-in for the video-call kit's NERtcCallDelegateForP2P (com.netease.yunxin.nertc), which no registry serves:
// the delegate a one-to-one call screen extends; each event does nothing until the screen overrides it.
package com.netease.yunxin.nertc.ui.p2p;

import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCCallingDelegate;

public class NERtcCallDelegateForP2P implements NERTCCallingDelegate {

    @Override
    public void onUserEnter(String userId) {
    }

    @Override
    public void onCancelByUserId(String userId) {
    }

    @Override
    public void onRejectByUserId(String userId) {
    }

    @Override
    public void onCallEnd(String userId) {
    }

    @Override
    public void onUserBusy(String userId) {
    }

    @Override
    public void onInvited(InvitedInfo invitedInfo) {
    }

    @Override
    public void timeOut() {
    }
}
