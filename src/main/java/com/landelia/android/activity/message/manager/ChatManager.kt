/*
 * Runs one peer-to-peer chat with the account in accountId over the NIM message service. It loads
 * history in pages of 20, sends text, image, voice and project-card messages, and forwards
 * incoming and status-changed messages to chatManagerCallback. Each SDK message that is loaded or
 * received goes through convertToModel, which picks a numeric item type from the message type and
 * direction, and then through bindUserMsg, which fills the sender's avatar from cached user info.
 * isMyMessage filters observer events so that only this session reaches the callback. accountId
 * must be set before loading, sending or registering, and onRegister and onUnRegister should be
 * paired.
 */
package com.landelia.android.activity.message.manager

import android.text.TextUtils
import com.landelia.android.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.push.DemoPushContentProvider
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.APPConfigManager
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import java.io.File

class ChatManager {
    companion object

    /**
     * Implemented by the chat screen; every list it receives has already been converted by
     * convertToModel.
     */
    interface ChatManagerCallback {
        fun onReceiveMessageCallback(list: List<ChatMessageItemModel>) //接收到的消息
        fun onRefreshChatListCallback(list: List<ChatMessageItemModel>) //刷新聊天列表
        fun onLoadMoreChatListCallback(list: List<ChatMessageItemModel>)//加载更多聊天列表
        fun onRefreshChatMessageCallback(model: ChatMessageItemModel)//状态发生更改
    }

    //回调监听器
    var chatManagerCallback: ChatManagerCallback? = null

    //用户IMID
    var accountId: String = ""

    //用户管理类
    private var userManager = NIMClient.getService(UserService::class.java)

    //发送消息管理
    private val msgManager = NIMClient.getService(MsgService::class.java)

    //消息发送状态管理
    private val messageObserve = NIMClient.getService(MsgServiceObserve::class.java)

    /**
     * Fires on status changes of any message. Only messages in this session are forwarded, one at
     * a time, so the UI can update the matching item.
     */
    private val messageStatusObserver = object : Observer<IMMessage> {
        override fun onEvent(message: IMMessage?) {
            message ?: return
            if (isMyMessage(message)) {
                //状态变化的消息回调出去
                val model = convertToModel(message)
                chatManagerCallback?.onRefreshChatMessageCallback(model)
            }
        }
    }

    /**
     * A whole batch becomes a single callback. The callback is still invoked with an empty list
     * when no message in the batch belongs to this session.
     */
    private val messageReceiveObserver = object : Observer<List<IMMessage>> {
        override fun onEvent(messages: List<IMMessage>?) {
            messages ?: return
            val list = arrayListOf<ChatMessageItemModel>()
            for (message in messages) {
                if (isMyMessage(message)) {
                    //收到的消息回调出去
                    val model = convertToModel(message)
                    // getUserInfo reads locally held info; when the sender isn't found, the model
                    // is added without any photo field set.
                    val user = userManager.getUserInfo(message.fromAccount)
                    if (user != null) {
                        bindUserMsg(model, user)
                    }
                    list.add(model)
                }
            }
            chatManagerCallback?.onReceiveMessageCallback(list)
        }
    }

    private fun bindUserMsg(model: ChatMessageItemModel, user: NimUserInfo) {
        val serviceIMID = APPConfigManager.getServiceIMID()
        if (model.data?.fromAccount == serviceIMID) {
            model.userPhotoId = R.mipmap.server_s_s_bt1
            return
        }
        var avatar = user.avatar ?: ""
        LogUtils.e("avatar", avatar)
        // The length > 4 test keeps substring(0, 4) in range; a value of exactly 4 characters,
        // such as "abcd", is used unchanged.
        if (!TextUtils.isEmpty(user.avatar) && user.avatar.length > 4) {
            val substring = user.avatar.substring(0, 4)
            if (substring != "http") {
                avatar = HttpMethodManger.fileUrl + "/" + user.avatar
            }
        }
        model.userPhoto = avatar
    }

    //注册
    fun onRegister() {
        // Both observers stay attached until onUnRegister passes these same instances with false.
        messageObserve.observeMsgStatus(messageStatusObserver, true)
        messageObserve.observeReceiveMessage(messageReceiveObserver, true)
    }

    //销毁
    fun onUnRegister() {
        messageObserve.observeMsgStatus(messageStatusObserver, false)
        messageObserve.observeReceiveMessage(messageReceiveObserver, false)
    }

    //清除未读消息
    private fun clearUnreadCount() {
        msgManager.clearUnreadCount(accountId, SessionTypeEnum.P2P)
    }

    /**
     * Item types: text 0/1, image 2/3, audio 4/5, netcall 6/7, project card 8/9. The even number
     * means direction Out (sent) and the odd number means In (received). -1 marks any type not
     * rendered.
     */
    private fun convertToModel(message: IMMessage): ChatMessageItemModel {
        val model = ChatMessageItemModel()
        model.data = message
        when (message.msgType) {
            MsgTypeEnum.text -> {
                //文本
                //发送
                if (message.direct == MsgDirectionEnum.Out) {
                    model.chatMessageItemType = 0
                }
                //接收
                if (message.direct == MsgDirectionEnum.In) {
                    model.chatMessageItemType = 1
                }
            }
            MsgTypeEnum.image -> {
                //图片
                //发送
                if (message.direct == MsgDirectionEnum.Out) {
                    model.chatMessageItemType = 2
                }
                //接收
                if (message.direct == MsgDirectionEnum.In) {
                    model.chatMessageItemType = 3
                }
            }
            MsgTypeEnum.audio -> {
                //语音
                //发送
                if (message.direct == MsgDirectionEnum.Out) {
                    model.chatMessageItemType = 4
                }
                //接收
                if (message.direct == MsgDirectionEnum.In) {
                    model.chatMessageItemType = 5
                }
            }
            MsgTypeEnum.nrtc_netcall -> {
                //音视频通话
                //发送
                if (message.direct == MsgDirectionEnum.Out) {
                    model.chatMessageItemType = 6
                }
                //接收
                if (message.direct == MsgDirectionEnum.In) {
                    model.chatMessageItemType = 7
                }
            }
            MsgTypeEnum.custom -> {
                //自定义消息
                try {
                    // The attachment is a ProjectCustomAttachment only when CustomAttachParser
                    // read msgType 1; any other attachment falls through to -1.
                    if (message.attachment is ProjectCustomAttachment) {
                        val myBaseAttachment =
                            (message.attachment as ProjectCustomAttachment).myBaseAttachment
                        when (myBaseAttachment?.msgType) {
                            1 -> {
                                model.attachModelStr = myBaseAttachment.content
                                //发送
                                if (message.direct == MsgDirectionEnum.Out) {
                                    model.chatMessageItemType = 8
                                }
                                //接收
                                if (message.direct == MsgDirectionEnum.In) {
                                    model.chatMessageItemType = 9
                                }
                            }
                            // msgType 2 leaves chatMessageItemType at the model's default value
                            // and sets no attachModelStr.
                            2 -> {
                                //不做处理
                            }
                            else -> {
                                //其他自定义消息
                                model.chatMessageItemType = -1
                            }
                        }
                    } else {
                        //其他自定义消息
                        model.chatMessageItemType = -1
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    model.chatMessageItemType = -1
                }
            }
            else -> {
                //其他类型消息
                model.chatMessageItemType = -1
            }
        }
        return model
    }

    //数据是否要检测未读
    fun isMonitorUnreadCount(monitor: Boolean) {
        if (monitor) {
            //开始检测
            msgManager.setChattingAccount(accountId, SessionTypeEnum.P2P)
        } else {
            //消除检测
            msgManager.setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None)
        }
    }

    //获取消息记录
    fun getMessageList(lastTimeTemp: Long) {
        // 0 means first page. getMessageList(0) anchors an empty message at
        // System.currentTimeMillis() and asks for up to 20 older messages; a non-zero timestamp
        // pages back from that time instead.
        val lastTime = if (lastTimeTemp == 0L) System.currentTimeMillis() else lastTimeTemp
        //构建一个空消息，以当前时间作为最后一条消息的时间
        val key = MessageBuilder.createEmptyMessage(accountId, SessionTypeEnum.P2P, lastTime)
        //刷新聊天列表
        getMessageList(key, true)
        //清除未读消息
        clearUnreadCount()
    }

    //拉取消息列表
    fun getMessageList(message: IMMessage, refresh: Boolean) {
        //查询消息
        msgManager.queryMessageListEx(message, QueryDirectionEnum.QUERY_OLD, 20, true)
            .setCallback(object : RequestCallback<List<IMMessage>> {
                override fun onSuccess(messages: List<IMMessage>?) {
                    // A null result is reported as an empty list through the refresh callback,
                    // whatever the refresh flag is.
                    if (messages == null) {
                        chatManagerCallback?.onRefreshChatListCallback(arrayListOf())
                        return
                    }
                    val list = arrayListOf<ChatMessageItemModel>()
                    for (item in messages) {
                        val model = convertToModel(item)
                        val user = userManager.getUserInfo(item.fromAccount)
                        if (user != null) {
                            bindUserMsg(model, user)
                        }
                        list.add(model)
                    }
                    if (refresh) {
                        chatManagerCallback?.onRefreshChatListCallback(list)
                    } else {
                        chatManagerCallback?.onLoadMoreChatListCallback(list)
                    }
                }

                // Failure shows a toast with the code and then sends an empty list through the
                // same callback the success path would use, so the caller gets a response either
                // way.
                override fun onFailed(code: Int) {
                    ToastManager.imageToastError("拉取聊天记录失败：$code")
                    if (refresh) {
                        chatManagerCallback?.onRefreshChatListCallback(arrayListOf())
                    } else {
                        chatManagerCallback?.onLoadMoreChatListCallback(arrayListOf())
                    }
                }

                override fun onException(exception: Throwable?) {
                    ToastManager.imageToastError("拉取聊天记录失败：${exception?.message}")
                    if (refresh) {
                        chatManagerCallback?.onRefreshChatListCallback(arrayListOf())
                    } else {
                        chatManagerCallback?.onLoadMoreChatListCallback(arrayListOf())
                    }
                }
            })
    }

    //获取用户信息
    private fun getUserMessage(contactId: String) {
        val list = arrayListOf<String>()
        list.add(contactId)
        userManager.fetchUserInfo(list)
    }

    //发送文本
    fun sendText(text: String): ChatMessageItemModel {
        val message = MessageBuilder.createTextMessage(accountId, SessionTypeEnum.P2P, text)
        message.pushPayload = DemoPushContentProvider.getPushPayload(message)
        msgManager.sendMessage(message, false)
        val model = ChatMessageItemModel()
        model.chatMessageItemType = 0
        model.data = message
        return model
    }

    fun sendProject(attachment: ProjectCustomAttachment): ChatMessageItemModel {
        val message =
            MessageBuilder.createCustomMessage(accountId, SessionTypeEnum.P2P, attachment)
        message.pushPayload = DemoPushContentProvider.getPushPayload(message)
        msgManager.sendMessage(message, false)
        val model = ChatMessageItemModel()
        model.chatMessageItemType = 8
        // If myBaseAttachment or its content is null, Kotlin's toString on null stores the text
        // "null" here.
        model.attachModelStr = attachment.myBaseAttachment?.content.toString()

        model.data = message
        return model
    }

    //下载消息中的文件
    fun downloadAttachment(message: IMMessage, callback: RequestCallback<Void>) {
        // The result goes only to the caller's callback; no model or chat callback is updated
        // here.
        msgManager.downloadAttachment(message, true).setCallback(callback)
    }

    //发送图片
    fun sendImage(path: String): ChatMessageItemModel {
        val file = File(path)
        // The last argument, the current time in milliseconds as a string, is passed as the
        // image's display name.
        val message = MessageBuilder.createImageMessage(
            accountId, SessionTypeEnum.P2P, file, System.currentTimeMillis().toString()
        )
        message.pushPayload = DemoPushContentProvider.getPushPayload(message)
        msgManager.sendMessage(message, false)
        val model = ChatMessageItemModel()
        model.chatMessageItemType = 2
        model.data = message
        return model
    }

    //发送语音
    fun sendVoice(file: File, audioLength: Long): ChatMessageItemModel {
        //创建语音消息
        val message = MessageBuilder.createAudioMessage(
            accountId, SessionTypeEnum.P2P, file, audioLength
        )
        message.pushPayload = DemoPushContentProvider.getPushPayload(message)
        msgManager.sendMessage(message, false)
        val model = ChatMessageItemModel()
        model.chatMessageItemType = 4
        model.data = message
        return model
    }

    //判断是否是 我关注的消息
    fun isMyMessage(message: IMMessage): Boolean {
        // Team or other session types never match, even when they share the id.
        return message.sessionType == SessionTypeEnum.P2P
                && message.sessionId != null
                && (message.sessionId == accountId)
    }
}
