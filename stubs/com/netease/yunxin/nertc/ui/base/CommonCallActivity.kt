// Stand-in for the video-call kit's CommonCallActivity (com.netease.yunxin.nertc), which no registry serves: the
// base of the call screens. In Kotlin, as the screens call it with named arguments. There is no signalling server
// or RTC engine here: an invitation reaches nobody, so each call is reported as not connected (timeOut), and
// there is never a call to accept.
package com.netease.yunxin.nertc.ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.netease.nimlib.sdk.RequestCallback
import com.netease.yunxin.nertc.nertcvideocall.model.JoinChannelCallBack
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCCallingDelegate
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall

abstract class CommonCallActivity : AppCompatActivity() {

    /** From the intent that CallKitUI.startSingleCall made; an outgoing call to nobody when started otherwise. */
    lateinit var callParam: CallParam
        private set

    val videoCall = NERTCVideoCall()

    private var delegate: NERTCCallingDelegate? = null
    private val main = Handler(Looper.getMainLooper())

    protected abstract fun provideLayoutId(): Int

    protected abstract fun provideRtcDelegate(): NERTCCallingDelegate?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callParam = intent.getSerializableExtra(CallParam.EXTRA) as? CallParam
            ?: CallParam.createSingleCallParam(0, null, null)
        setContentView(provideLayoutId())
        delegate = provideRtcDelegate()
    }

    fun doCall(bean: JoinChannelCallBack?, attachment: String?) {
        main.post {
            bean?.onJoinFail(NOT_CONNECTED, NOT_CONNECTED_CODE)
            delegate?.timeOut()
        }
    }

    fun doAccept(callback: JoinChannelCallBack?) {
        main.post { callback?.onJoinFail(NOT_CONNECTED, NOT_CONNECTED_CODE) }
    }

    fun doReject(callback: RequestCallback<Void>? = null) {
        main.post { callback?.onSuccess(null) }
    }

    fun doCancel(callback: RequestCallback<Void>?) {
        main.post { callback?.onSuccess(null) }
    }

    fun doHangup(callback: RequestCallback<Void>?) {
        main.post { callback?.onSuccess(null) }
    }

    /** No camera here. */
    fun doSwitchCamera() {
    }

    /** No camera here. */
    fun doMuteVideo() {
    }

    /** No microphone here. */
    fun doMuteAudio() {
    }

    /** Leaves the call screen; [userOperate] tells whether the user chose to. */
    protected open fun releaseAndFinish(userOperate: Boolean) {
        finish()
    }

    override fun onBackPressed() {
        releaseAndFinish(true)
    }

    override fun onDestroy() {
        main.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private companion object {
        const val NOT_CONNECTED = "not connected: no call service here"
        const val NOT_CONNECTED_CODE = -1
    }
}
