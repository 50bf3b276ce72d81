/*
 * Base for custom NIM message attachments: a subclass builds its payload in packData, toJson wraps
 * it through CustomAttachParser, and parseData takes JSON back in.
 */
package com.landelia.android.activity.message.manager;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public abstract class CustomAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.Companion.packData(packData());
    }

    protected abstract String packData();

    protected abstract void parseData(String json);
}
