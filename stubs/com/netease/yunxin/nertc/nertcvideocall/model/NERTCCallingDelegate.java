// Stand-in for the video-call kit's NERTCCallingDelegate (com.netease.yunxin.nertc), which no registry serves: the
// events of a call, given to the call screen.
package com.netease.yunxin.nertc.nertcvideocall.model;

import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;

public interface NERTCCallingDelegate {

    void onUserEnter(String userId);

    void onCancelByUserId(String userId);

    void onRejectByUserId(String userId);

    void onCallEnd(String userId);

    void onUserBusy(String userId);

    void onInvited(InvitedInfo invitedInfo);

    /** The call was not answered: it did not connect. */
    void timeOut();
}
