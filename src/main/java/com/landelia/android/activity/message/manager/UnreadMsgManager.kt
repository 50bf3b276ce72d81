package com.landelia.android.activity.message.manager

import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LogUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import wellalia.Message

/**
 * 未读消息数：回复、点赞、粉丝、活动通知、系统通知（服务器统计）加上聊天未读（云信）
 * Every change is posted as "UnreadMsgCountChange" with the new total; when the server counts
 * change, "RefreshUnreadMsgCount" also tells the message lists to reload.
 */
class UnreadMsgManager {
    companion object {
        private var replyCount = 0
        private var praiseCount = 0
        private var fansCount = 0
        private var activeCount = 0
        private var systemCount = 0

        // 收到聊天消息时未读数会变化
        private val receiveObserver = object : Observer<List<IMMessage>> {
            override fun onEvent(messages: List<IMMessage>?) {
                postCountChange()
            }
        }

        fun register() {
            NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveObserver, true)
            refreshData()
        }

        fun unRegister() {
            NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveObserver, false)
        }

        fun getReply(): Int {
            return replyCount
        }

        fun getPraise(): Int {
            return praiseCount
        }

        fun getFans(): Int {
            return fansCount
        }

        fun getActive(): Int {
            return activeCount
        }

        fun getSystem(): Int {
            return systemCount
        }

        /**
         * 聊天未读数，未登录为0
         */
        private fun getChatUnreadCount(): Int {
            if (!UserTokenManager.isLogin()) return 0
            return NIMClient.getService(MsgService::class.java).totalUnreadCount
        }

        fun getTotalUnreadCount(): Int {
            return replyCount + praiseCount + fansCount + activeCount + systemCount + getChatUnreadCount()
        }

        private fun postCountChange() {
            EventBus.getDefault().post(MessageEvent(MessageEvent.UnreadMsgCountChange, getTotalUnreadCount()))
        }

        /**
         * 重新查询服务器的未读数
         */
        fun refreshData() {
            if (!UserTokenManager.isLogin()) {
                setCounts(0, 0, 0, 0, 0)
                return
            }
            statunreadnumber()
        }

        private fun setCounts(reply: Int, praise: Int, fans: Int, active: Int, system: Int) {
            val changed = reply != replyCount || praise != praiseCount || fans != fansCount ||
                    active != activeCount || system != systemCount
            replyCount = reply
            praiseCount = praise
            fansCount = fans
            activeCount = active
            systemCount = system
            if (changed) {
                EventBus.getDefault().post(MessageEvent(MessageEvent.RefreshUnreadMsgCount))
            }
            postCountChange()
        }

        private fun statunreadnumber() {
            val req = Message.StatUnreadNumberRequest.newBuilder()
                .setAccountId(UserTokenManager.getAccountMessage()?.accountId.toString())
                .build()
            val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
            val observable = HttpMethodManger.instances.apiService.statunreadnumber(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.instances.start(observable, object : ResultCallbackListener<Message.StatUnreadNumberResponse>() {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Message.StatUnreadNumberResponse) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                    val data = t.data
                    setCounts(data.replyNum, data.praiseNum, data.fansNum, data.activeNum, data.systemNum)
                }

                // 查询失败时保留原来的数
                override fun onError(e: Throwable) {
                    LogUtils.e("未读数查询失败", e.message.toString())
                }

                override fun onComplete() {}
            })
        }
    }
}
