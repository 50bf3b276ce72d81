/*
 * Sends and receives NIM custom notifications. register() attaches callback, which drops null
 * notifications and those stamped before app start. It parses the JSON content into
 * CustomSystemMessageModel and either dispatches it in-app or, when isBackground is true, posts a
 * status-bar notification. In-app dispatch through make runs makeFD, makeOrder and then a per-type
 * unread refresh, so one msg_type can trigger several actions. All state lives in the companion
 * object, and send builds and sends a fixed-content P2P notification to one account.
 */
package com.landelia.android.activity.message.push

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.landelia.android.MyApplication
import com.landelia.android.activity.consultDiagnose.manager.ConsultDiagnoseStatusManager
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.message.model.CustomSystemMessageModel
import com.landelia.android.activity.order.OrderChangeActivity
import com.landelia.android.activity.order.OrderDetailActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.baseHttp.model.UserTokenModel
import com.landelia.android.dialog.OrderChangeDialog
import com.landelia.android.utils.LogUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class CustomSystemMessageManager {
    companion object {
        /**
         * Read on every incoming notification to choose between in-app handling and a status-bar
         * notification; nothing in this class changes it.
         */
        var isBackground = false
        /**
         * Captured when the companion object is initialized; callback ignores any notification
         * stamped earlier than this.
         */
        var appStartTime = System.currentTimeMillis()
        /**
         * Sends the same fixed JSON body to receiverId as a P2P session, with the sender taken
         * from the stored account's IM account.
         */
        fun send(receiverId: String) {
            val sessionType: SessionTypeEnum = SessionTypeEnum.P2P
            val notification = CustomNotification()
            notification.sessionId = receiverId
            val accountMessage: UserTokenModel?  = UserTokenManager.getAccountMessage()
            notification.fromAccount = accountMessage?.userImAccount.toString()
            notification.sessionType = sessionType

            val jsonObject = JSONObject()
            jsonObject.put("id", "2")
            val dataObject = JSONObject()
            dataObject.put("body", "the_content_for_display")
            dataObject.put("url", "url_of_the_game_or_anything_else")
            jsonObject.put("data", dataObject)
            notification.content = jsonObject.toString()
            // False keeps the notification for receivers who are offline instead of delivering
            // only to those online.
            notification.isSendToOnlineUserOnly = false

            // 自定义通知的推送参数，可选
            val config = CustomNotificationConfig()
            // Push is enabled, but the notification does not add to unread counts.
            config.enablePush = true
            config.enableUnreadCount = false
            notification.config = config
            notification.apnsText = "the_content_for_apns"
            notification.pushPayload = DemoPushContentProvider.getCustomPayload()
            LogUtils.e("json", notification.toJsonObj().toString())
            NIMClient.getService(MsgService::class.java).sendCustomNotification(notification)
        }

        /**
         * Must run before any custom notification can be handled; the true flag registers the
         * observer rather than removing it.
         */
        fun register() {
            NIMClient.getService(MsgServiceObserve::class.java)
                .observeCustomNotification(callback, true)
        }

        private val callback =
            Observer<CustomNotification?> { customNotification ->
                if (customNotification == null) {
                    return@Observer
                }
                // 处理自定义通知，忽略应用启动前的通知
                if (customNotification.getTime() < appStartTime) {
                    LogUtils.e("自定义通知", "过去系统消息")
                    return@Observer
                }
                LogUtils.e("自定义通知", HttpMethodManger.gson.toJson(customNotification))
                // Any parse error or exception thrown while handling is caught and only printed,
                // so it never propagates back to the SDK.
                try {
                    val model = HttpMethodManger.gson.fromJson(
                        customNotification.getContent(),
                        CustomSystemMessageModel::class.java
                    )
                    LogUtils.e("自定义通知content", customNotification.getContent())
                    // In the foreground the type-specific actions run directly; in the background
                    // only the apns text and jump reach the status-bar notification, and make is
                    // not called.
                    if (!isBackground) {
                        make(model)
                    } else {
                        // 在后台时以系统通知栏提示
                        MyNotificationManager.getInstance().showNotification(
                            MyApplication.getContext(),
                            "新消息",
                            customNotification.getApnsText(),
                            model.jump
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        /**
         * One msg_type can hit several branches: 10009 posts the order refresh event in makeOrder
         * and then refreshes unread counts below. Types not listed in any branch cause no action.
         */
        private fun make(baseModel: CustomSystemMessageModel) {
            makeFD(baseModel)
            makeOrder(baseModel)
            when (baseModel.msg_type) {
                10003 -> UnreadMsgManager.refreshData()
                10005 -> UnreadMsgManager.refreshData()
                10006 -> UnreadMsgManager.refreshData()
                10007 -> UnreadMsgManager.refreshData()
                10008 -> UnreadMsgManager.refreshData()
                10009 -> UnreadMsgManager.refreshData()
            }
        }

        private fun makeFD(baseModel: CustomSystemMessageModel) {
            when (baseModel.msg_type) {
                // These three types share one handling path and get no further action in make's
                // own when.
                10001, 10002, 10004 -> {
                    //同一个通知类型
                    ConsultDiagnoseStatusManager.searchStatus()
                    UnreadMsgManager.refreshData()
                }
            }
        }

        private fun makeOrder(baseModel: CustomSystemMessageModel) {
            when (baseModel.msg_type) {
                // Every listed type posts OrderDetailRefresh on the default EventBus; only 10013
                // also shows a dialog.
                10009, 10010, 10011, 10012, 10013, 10014, 10015, 10016, 10017, 10018, 10019, 10020, 10021, 10022, 10024, 10025, 10026, 10027, 10028 -> {
                    EventBus.getDefault().post(MessageEvent("OrderDetailRefresh"))
                    if (baseModel.msg_type == 10013) {
                        try {
                            // The dialog attaches to whichever activity is on top now; if none is
                            // tracked, the refresh event is still posted but no dialog appears.
                            val topActivity: Activity? =
                                MyApplication.getInstances().getTopActivity()
                            if (topActivity != null) {
                                val hintDialog = OrderChangeDialog(topActivity)
                                hintDialog.init()
                                hintDialog.setHintDialogCallback(object :
                                    OrderChangeDialog.HintDialogCallback {
                                    override fun onRightClickCallback() {
                                        // jump is URL-decoded before parsing; for example, a
                                        // decoded jump whose query holds orderId=42 yields "42".
                                        val uri: Uri =
                                            Uri.parse(Uri.decode(baseModel.jump))
                                        val orderId: String =
                                            uri.getQueryParameter("orderId").toString()
                                        // On an order detail screen the change screen opens with
                                        // startActivity; any other screen uses
                                        // startActivityForDialog.
                                        if (topActivity is OrderDetailActivity) {
                                            OrderChangeActivity.startActivity(
                                                topActivity,
                                                orderId
                                            )
                                        } else {
                                            OrderChangeActivity.startActivityForDialog(
                                                topActivity,
                                                orderId
                                            )
                                        }
                                    }

                                    override fun onLeftClickCallback() {}
                                })
                                hintDialog.setData(baseModel.data)
                                hintDialog.show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                else -> {}
            }
        }
    }
}
