// Stand-in for the video-call kit's NERTCVideoCall (com.netease.yunxin.nertc), which no registry serves: binds the
// local and remote video to views. No stream exists here, so nothing is drawn.
package com.netease.yunxin.nertc.nertcvideocall.model;

import com.netease.lava.nertc.sdk.video.NERtcVideoView;

public class NERTCVideoCall {

    public void setupLocalView(NERtcVideoView view) {
    }

    public void setupRemoteView(NERtcVideoView view, String userId) {
    }
}
