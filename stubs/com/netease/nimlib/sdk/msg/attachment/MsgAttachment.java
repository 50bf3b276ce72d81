// Stand-in for the IM SDK's MsgAttachment (com.netease.nimlib), which no registry serves in the version the app
// needs: the attachment of a message (file, image, or an app-defined one that MsgAttachmentParser reads back).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {

    /** The attachment as text; for app-defined attachments this is what the registered parser reads back. */
    String toJson(boolean send);
}
