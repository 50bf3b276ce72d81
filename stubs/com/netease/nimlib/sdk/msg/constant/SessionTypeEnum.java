// Stand-in for the IM SDK's SessionTypeEnum (com.netease.nimlib), which no registry serves in the version
// the app needs: the kind of conversation a message belongs to.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P,
    None
}
