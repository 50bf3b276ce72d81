// Stand-in for the IM SDK's CustomNotification (com.netease.nimlib), which no registry serves in the version the
// app needs: a notification with app-defined content, sent with MsgService.sendCustomNotification and received
// through MsgServiceObserve.observeCustomNotification.
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class CustomNotification {

    private final long time = System.currentTimeMillis();
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private String content;
    private boolean sendToOnlineUserOnly = true;
    private CustomNotificationConfig config;
    private String apnsText;
    private Map<String, Object> pushPayload;

    /** When the notification was made. */
    public long getTime() {
        return time;
    }

    /** The receiver of a P2P notification. */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSendToOnlineUserOnly() {
        return sendToOnlineUserOnly;
    }

    public void setSendToOnlineUserOnly(boolean sendToOnlineUserOnly) {
        this.sendToOnlineUserOnly = sendToOnlineUserOnly;
    }

    public CustomNotificationConfig getConfig() {
        return config;
    }

    public void setConfig(CustomNotificationConfig config) {
        this.config = config;
    }

    public String getApnsText() {
        return apnsText;
    }

    public void setApnsText(String apnsText) {
        this.apnsText = apnsText;
    }

    public Map<String, Object> getPushPayload() {
        return pushPayload;
    }

    public void setPushPayload(Map<String, Object> pushPayload) {
        this.pushPayload = pushPayload;
    }

    public JSONObject toJsonObj() {
        JSONObject json = new JSONObject();
        try {
            json.put("time", time);
            json.put("sessionId", sessionId);
            json.put("sessionType", sessionType == null ? null : sessionType.name());
            json.put("fromAccount", fromAccount);
            json.put("content", content);
            json.put("sendToOnlineUserOnly", sendToOnlineUserOnly);
            json.put("apnsText", apnsText);
            json.put("pushPayload", pushPayload == null ? null : new JSONObject(pushPayload));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
