/*
 * Wraps a Java-WebSocket client so that outgoing frames follow the text format
 * "type#sender#receiver#payload" and incoming frames are routed to a callback by their type field.
 * Call init before any send method, because every outgoing frame is built from the stored sender
 * and receiver strings. onOpen starts a HeartServer thread that calls back into
 * onSendHeartCallback to send heartbeat frames. onClose and onError call end() on that
 * HeartServer. In incoming frames, the fourth field is what gets passed to
 * MyWebSocketClientCallback.
 */
package com.landelia.android.activity.webSocket

import com.landelia.android.utils.LogUtils

import java.net.URI
import java.nio.ByteBuffer

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class MyWebSocketClient(serverUri: URI) : WebSocketClient(serverUri),
    HeartServer.SendHeartCallback {

    /**
     * This is created anew on every onOpen and stays null until the first open, so the ?. calls in
     * onClose and onError do nothing before a connection has opened.
     */
    private var heartServer: HeartServer? = null

    // 发送方
    private var senderStr = ""

    // 接收方
    private var receiverStr = ""

    // 回调
    var myWebSocketClientCallback: MyWebSocketClientCallback? = null

    /**
     * 初始化
     * senderStr：发送方
     * receiverStr：接收方
     */
    fun init(senderStr: String, receiverStr: String) {
        this.senderStr = senderStr
        this.receiverStr = receiverStr
    }

    /**
     * 发送心跳
     */
    override fun onSendHeartCallback() {
        try {
            // With sender "a" and receiver "b", this sends "1#a#b#0".
            val heartStr = "1#$senderStr#$receiverStr#0"
            // send throws if the socket is not open; the exception is caught and printed, so a
            // failed heartbeat does not stop the HeartServer thread.
            send(heartStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发送模型初始化成功的消息
     */
    fun sendModelInitSuccess() {
        try {
            send("6#$senderStr#$receiverStr#0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发送握手的数据
     */
    fun sendHandshakeData(data: String) {
        try {
            val handshakeStr = "11#$senderStr#$receiverStr#$data"
            LogUtils.e("发送被动握手", handshakeStr)
            send(handshakeStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发送关闭的消息
     */
    fun sendClose() {
        try {
            val closeStr = "3#$senderStr#$receiverStr#0"
            send(closeStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOpen(handshakedata: ServerHandshake?) {
        LogUtils.e("JWebSocketClient", "onOpen()")

        // This client is passed as the SendHeartCallback, so the heartbeat thread sends through
        // this same connection.
        heartServer = HeartServer(this)
        Thread(heartServer).start()
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        LogUtils.e("JWebSocketClient", "onClose()")

        heartServer?.end()
    }

    override fun onMessage(bytes: ByteBuffer?) {
        super.onMessage(bytes)

        // This reads the buffer's whole backing array.
        val str = bytes?.array()
        LogUtils.e("JWebSocketClientStr", "onMessage():" + String(str!!))
        try {
            // limit = 4 keeps any '#' inside the payload, so "11#a#b#x#y" becomes
            // ["11","a","b","x#y"]. A frame with fewer than four fields makes strings[3] throw,
            // and the catch below swallows it.
            val strings = String(str).split("#", limit = 4)
            val messageHead = strings[0]
            LogUtils.e("str", messageHead)
            when (messageHead) {
                "11" -> {
                    myWebSocketClientCallback?.onMessagePack(strings[3])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMessage(message: String?) {
        LogUtils.e("JWebSocketClient", "onMessage():$message")

        try {
            // A null message turns into the text "null" here, which matches no head and so is
            // ignored.
            val strings = message.toString().split("#", limit = 4)
            val messageHead = strings[0]
            LogUtils.e("str", messageHead)
            // Heads 2, 5, 7 and 11 pass their payload to the callback. Head 4 and any other head
            // are matched but produce no action.
            when (messageHead) {
                "4" -> {

                }

                "2" -> {
                    myWebSocketClientCallback?.onModelMove(strings[3])
                }

                "5" -> {
                    myWebSocketClientCallback?.onLoadingModel(strings[3])
                }

                "7" -> {
                    myWebSocketClientCallback?.onShowData(strings[3])
                }

                "11" -> {
                    myWebSocketClientCallback?.onMessagePack(strings[3])
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This runs after the dispatch for every text frame, whatever its head.
        LogUtils.e("收到心跳消息：", message.toString())
    }

    override fun onError(ex: Exception?) {
        LogUtils.e("JWebSocketClient", "onError(2)" + ex?.message)

        // This ends the heartbeat, and the callback below lets the manager schedule a reconnect.
        heartServer?.end()

        myWebSocketClientCallback?.onError()
    }

    interface MyWebSocketClientCallback {
        fun onModelMove(str: String)

        fun onLoadingModel(str: String)

        fun onShowData(str: String)

        fun onError()

        fun onMessagePack(str: String)
    }
}
