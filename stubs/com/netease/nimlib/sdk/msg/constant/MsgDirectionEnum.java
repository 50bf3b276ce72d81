// Stand-in for the IM SDK's MsgDirectionEnum (com.netease.nimlib), which no registry serves in the version
// the app needs: whether a message was sent or received here.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out,
    In
}
