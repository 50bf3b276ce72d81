// Stand-in for the IM SDK's MsgTypeEnum (com.netease.nimlib), which no registry serves in the version
// the app needs: the kind of a message (undef for the empty message that anchors a history query).
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    undef,
    text,
    image,
    audio,
    video,
    nrtc_netcall,
    custom
}
