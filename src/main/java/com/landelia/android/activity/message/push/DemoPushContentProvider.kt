package com.landelia.android.activity.message.push

import com.landelia.android.baseHttp.manager.UserTokenManager
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 推送附带的数据：对方点击通知时据此打开与发送方的会话
 */
object DemoPushContentProvider {

    /**
     * For a P2P message the session of the receiver is the sender's account.
     */
    @JvmStatic
    fun getPushPayload(message: IMMessage): Map<String, Any> {
        val payload = HashMap<String, Any>()
        payload["sessionType"] = message.sessionType.name
        if (message.sessionType == SessionTypeEnum.P2P) {
            payload["sessionID"] = UserTokenManager.getAccountMessage()?.userImAccount ?: ""
        } else {
            payload["sessionID"] = message.sessionId ?: ""
        }
        return payload
    }

    /**
     * Custom notifications open no session; the payload only marks them as such.
     */
    @JvmStatic
    fun getCustomPayload(): Map<String, Any> {
        val payload = HashMap<String, Any>()
        payload["sessionType"] = "custom"
        payload["sessionID"] = UserTokenManager.getAccountMessage()?.userImAccount ?: ""
        return payload
    }
}
