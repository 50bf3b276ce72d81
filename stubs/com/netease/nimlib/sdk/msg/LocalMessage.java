// Part of the stand-in for the IM SDK (com.netease.nimlib), which no registry serves in the version the app needs:
// the message that MessageBuilder makes and MsgService keeps.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;
import java.util.UUID;

/**
 * Holds one in-process message, whose package-private fields MessageBuilder and MsgService set
 * directly. The sender is the account logged in when the message is built, and the time is its
 * creation time. copy gives each reader its own object with the same uuid, so MsgService can match
 * copies against the kept message.
 */
class LocalMessage implements IMMessage {

    String uuid = UUID.randomUUID().toString();
    final String sessionId;
    final SessionTypeEnum sessionType;
    final MsgTypeEnum msgType;
    String fromAccount = NIMClient.getService(AuthService.class).getAccount();
    MsgDirectionEnum direct = MsgDirectionEnum.Out;
    MsgStatusEnum status = MsgStatusEnum.sending;
    long time = System.currentTimeMillis();
    String content;
    MsgAttachment attachment;
    /** The text of an app-defined attachment, read back through the registered parser when first asked for. */
    String attachText;
    Map<String, Object> pushPayload;

    LocalMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
    }

    /** The same message as another side reads it: app-defined attachments travel as text. */
    LocalMessage copy(MsgDirectionEnum direct) {
        LocalMessage copy = new LocalMessage(sessionId, sessionType, msgType);
        copy.uuid = uuid;
        copy.fromAccount = fromAccount;
        copy.direct = direct;
        copy.status = status;
        copy.time = time;
        copy.content = content;
        copy.pushPayload = pushPayload;
        if (msgType == MsgTypeEnum.custom) {
            copy.attachText = attachment != null ? attachment.toJson(false) : attachText;
        } else {
            copy.attachment = attachment;
        }
        return copy;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    /** No user profiles are kept here, so no nickname. */
    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgAttachment getAttachment() {
        if (attachment == null && attachText != null) {
            MsgAttachmentParser parser = NIMClient.getService(MsgService.class).parser;
            if (parser != null) {
                attachment = parser.parse(attachText);
            }
        }
        return attachment;
    }

    @Override
    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    @Override
    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }
}
