// Stand-in for the IM SDK's MsgStatusEnum (com.netease.nimlib), which no registry serves in the version
// the app needs: the sending state of a message.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending,
    success,
    fail
}
