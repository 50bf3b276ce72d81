// Stand-in for the video-call kit's DefaultIncomingCallEx (com.netease.yunxin.nertc), which no registry serves:
// decides what an incoming call invitation does. No invitation arrives here (there is no signalling server).
package com.netease.yunxin.nertc.ui.service;

import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;

public class DefaultIncomingCallEx {

    /** True: the call is shown. */
    public boolean onIncomingCall(InvitedInfo invitedInfo) {
        return true;
    }
}
