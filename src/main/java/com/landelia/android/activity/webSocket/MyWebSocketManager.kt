/*
 * Opens a MyWebSocketClient on a background thread, authenticating with the stored account token,
 * and forwards its messages to MyWebSocketManagerCallback. After a client error or an interrupted
 * connect, it tries again 3 seconds later on the main looper by running startThreadInit with the
 * last receiver. The volatile closed flag, set by closeConnect and cleared by startThreadInit,
 * stops pending or in-progress connects.
 */
package com.landelia.android.activity.webSocket

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LogUtils

import java.net.URI

class MyWebSocketManager {

    /**
     * Because this handler uses the main looper, the reconnect runnable runs on the main thread,
     * and it only starts a new worker thread.
     */
    private var handler = Handler(Looper.getMainLooper())

    private var receiverStr = ""

    @Volatile
    private var closed = false

    var webSocket: MyWebSocketClient? = null

    // 断线后按上次的接收方重新连接
    var runnable = object : Runnable {
        override fun run() {
            // This check keeps a retry that was queued before closeConnect from reopening the
            // connection.
            if (closed || TextUtils.isEmpty(receiverStr)) {
                return
            }
            startThreadInit(receiverStr)
        }
    }

    var myWebSocketManagerCallback: MyWebSocketManagerCallback? = null

    fun startThreadInit(receiverStr: String) {
        // This clears an earlier closeConnect so that an explicit start can connect again.
        closed = false
        Thread {
            init(receiverStr)
        }.start()
    }

    private fun init(receiverStr: String) {
        this.receiverStr = receiverStr
        val accountMessage = UserTokenManager.getAccountMessage()
        // A missing account makes the URL end in "token=null".
        val webSocketUrl = HttpMethodManger.webSocketUrl + "token=" + accountMessage?.token
        // Only the part before "token=" is logged, so the token stays out of the log.
        LogUtils.e("webSocketUrl", webSocketUrl.substringBefore("token="))
        val uri = URI.create(webSocketUrl)
        webSocket = MyWebSocketClient(uri)
        webSocket?.myWebSocketClientCallback = object : MyWebSocketClient.MyWebSocketClientCallback {
            override fun onModelMove(str: String) {
                myWebSocketManagerCallback?.onModelMove(str)
            }

            override fun onLoadingModel(str: String) {
                myWebSocketManagerCallback?.onLoadingModel(str)
            }

            override fun onShowData(str: String) {
                myWebSocketManagerCallback?.onShowData(str)
            }

            override fun onError() {
                handler.postDelayed(runnable, 3000)
            }

            override fun onMessagePack(str: String) {
                myWebSocketManagerCallback?.onMessagePack(str)
            }
        }

        webSocket?.init(accountMessage?.accountId.toString(), receiverStr)
        // closeConnect may have run while this thread was still setting up.
        if (closed) return
        try {
            // This blocks the worker thread until the handshake succeeds or fails.
            webSocket?.connectBlocking()
            // If closeConnect ran during the blocking connect, it may have found nothing open to
            // close, so the connection is closed here.
            if (closed) webSocket?.close()
        } catch (e: InterruptedException) {
            e.printStackTrace()

            handler.postDelayed(runnable, 3000)
        }
    }

    fun closeConnect() {
        // The flag is set first so that the init thread and any queued runnable see it.
        closed = true
        webSocket?.sendClose()
        webSocket?.close()

        handler.removeCallbacks(runnable)
    }

    fun loadModelSuccess() {
        webSocket?.sendModelInitSuccess()
    }

    interface MyWebSocketManagerCallback {
        fun onModelMove(str: String)

        fun onLoadingModel(str: String)

        fun onShowData(str: String)

        fun onMessagePack(str: String)
    }
}
