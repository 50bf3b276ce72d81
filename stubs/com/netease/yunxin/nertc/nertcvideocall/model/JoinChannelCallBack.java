// Stand-in for the video-call kit's JoinChannelCallBack (com.netease.yunxin.nertc), which no registry serves: the
// result of joining a call's channel.
package com.netease.yunxin.nertc.nertcvideocall.model;

import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;

public interface JoinChannelCallBack {

    void onJoinChannel(ChannelFullInfo channelFullInfo);

    void onJoinFail(String msg, int code);
}
