// Stand-in for the IM SDK's MsgAttachmentParser (com.netease.nimlib), which no registry serves in the version the
// app needs: turns the text of an app-defined attachment back into the attachment
// (registered with MsgService.registerCustomAttachmentParser).
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachmentParser {
    MsgAttachment parse(String attach);
}
