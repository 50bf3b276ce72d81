// Stand-in for the IM SDK's QueryDirectionEnum (com.netease.nimlib), which no registry serves in the version the
// app needs: which side of the anchor message a history query reads (older messages).
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD
}
