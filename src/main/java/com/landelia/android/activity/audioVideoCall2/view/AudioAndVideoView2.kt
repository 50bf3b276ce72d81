/*
 * Builds the in-call screen from a layout and wires its camera, video, voice and hang-up buttons.
 * Each button press first updates that button's icon and color and then forwards to an
 * AudioAndVideoCallback. The owner calls init(callType) first. For callType 1, init also creates a
 * ConsultReceptionDialog, and the dialog's start, end and restart events go to the same callback
 * or to CallManager2. showLocalView starts a full-size front-camera preview while the dialog is
 * shown. showRemoteUser later stops that preview, puts the remote stream in the big view and moves
 * local video into the small one. setCountDown drives a once-per-second main-thread runnable that
 * shows the remaining time and hides the timer when it is spent.
 */
package com.landelia.android.activity.audioVideoCall2.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.audioVideoCall2.manager.CallManager2
import com.landelia.android.activity.audioVideoCall2.model.VideoCallModel
import com.landelia.android.activity.consultDiagnose.dialog.ConsultReceptionDialog
import com.landelia.android.utils.NoMultipleClickListener
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig
import com.netease.lava.nertc.sdk.video.NERtcVideoView
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall

class AudioAndVideoView2(val activity: Activity) {
    /**
     * Receives every button press and dialog event; while null, presses only change the button
     * look.
     */
    var audioAndVideoCallback: AudioAndVideoCallback? = null
    val layoutInflater: LayoutInflater
    @JvmField val view: View
    fun getView() = view
    val cameraBt: LinearLayout
    val changeCameraImg: ImageView
    val changeCameraText: TextView
    val videoBt: LinearLayout
    val changeVideoImg: ImageView
    val changeVideoText: TextView
    val voiceBt: LinearLayout
    val changeVoiceImg: ImageView
    val changeVoiceText: TextView
    val closeCallBt: LinearLayout
    val countDownTimeView: RelativeLayout
    val countDownTimeText: TextView
    val videoViewLocalBig: NERtcVideoView
    val videoViewRemoteBig: NERtcVideoView
    val videoViewLocalSmall: NERtcVideoView

    /**
     * Set by init; the value 1 makes initData create the consult reception dialog, and any other
     * value leaves it null.
     */
    var callType = 0

    /**
     * These three flags track only the button look; the actual switching is left to the callback.
     */
    private var enableLocalVideo = true
    private var enableLocalAudio = true
    private var isChangeCamera = true

    /**
     * Created only for callType 1, so every use goes through a safe call.
     */
    var consultReceptionDialog: ConsultReceptionDialog? = null
    /**
     * Remaining seconds; each tick shows this value and then decrements it.
     */
    var countdownTime: Long = 0
    /**
     * Must be set before showLocalView, which passes it to the dialog.
     */
    var videoCallModel: VideoCallModel? = null

    init {
        layoutInflater = LayoutInflater.from(activity)
        // Inflated without a parent, so the caller has to attach the view itself.
        view = layoutInflater.inflate(
                viewId,
                null
        )

        cameraBt = view.findViewById(R.id.cameraBt)
        changeCameraImg = view.findViewById(R.id.changeCameraImg)
        changeCameraText = view.findViewById(R.id.changeCameraText)
        videoBt = view.findViewById(R.id.videoBt)
        changeVideoImg = view.findViewById(R.id.changeVideoImg)
        changeVideoText = view.findViewById(R.id.changeVideoText)
        voiceBt = view.findViewById(R.id.voiceBt)
        changeVoiceImg = view.findViewById(R.id.changeVoiceImg)
        changeVoiceText = view.findViewById(R.id.changeVoiceText)
        closeCallBt = view.findViewById(R.id.closeCallBt)

        countDownTimeView = view.findViewById(R.id.countDownTimeView)
        countDownTimeText = view.findViewById(R.id.countDownTimeText)
        videoViewLocalBig = view.findViewById(R.id.videoViewLocalBig)
        videoViewRemoteBig = view.findViewById(R.id.videoViewRemoteBig)
        videoViewLocalSmall = view.findViewById(R.id.videoViewLocalSmall)
    }

    /**
     * True while the SDK preview started by showLocalView runs, so showRemoteUser knows to stop
     * it.
     */
    private var startPreview = false

    /**
     * Bound to the main looper, so the runnable may touch views.
     */
    val handler: Handler = Handler(Looper.getMainLooper())
    // Ticks once per second, showing the remaining time as hh:mm:ss until it runs out
    var runnable: Runnable = object : Runnable {
        override fun run() {
            if (countdownTime >= 0) {
                val formatTime: String
                // Example: 3661 gives s 1, min 1 and hour 1, shown as 01:01:01; 600 gives
                // 00:10:00.
                s = countdownTime % 60
                min = countdownTime / 60 % 60
                hour = countdownTime / 60 / 60 % 24
                val hourText = if (hour < 10) "0$hour" else hour.toString()
                val minText = if (min < 10) "0$min" else min.toString()
                val sText = if (s < 10) "0$s" else s.toString()
                formatTime = "$hourText:$minText:$sText"
                countDownTimeText.text = "剩余时间：$formatTime"
                // Reposts before decrementing, so 0 is still shown as 00:00:00, and the view hides
                // one tick later at -1.
                handler.postDelayed(this, 1000)
                countdownTime--
            } else {
                countDownTimeView.visibility = View.GONE
            }
        }
    }

    /**
     * Scratch parts written by each tick.
     */
    var hour: Long = 0
    var min: Long = 0
    var s: Long = 0
    fun setCountDown(time: Int) {
        // A time of zero or below hides the timer and posts nothing.
        countdownTime = time.toLong()
        if (time > 0) {
            countDownTimeView.visibility = View.VISIBLE
            // Replaced at once by the first tick, which is posted with no delay.
            countDownTimeText.text = "剩余时间09:59"
            handler.postDelayed(runnable, 0)
        } else {
            countDownTimeView.visibility = View.GONE
        }
    }

    private fun initView() {
        // mutate() gives this view its own drawable state, so the alpha of 200 out of 255 doesn't
        // spread to other users of the same background.
        countDownTimeView.background.mutate().alpha = 200
    }

    private fun initData() {
        if (callType == 1) {
            if (consultReceptionDialog == null) {
                consultReceptionDialog = ConsultReceptionDialog(activity)
                consultReceptionDialog?.init()
            }
        }
    }

    fun init(callType: Int) {
        // Order matters: initData must create the dialog before initClick registers its callback
        // on it.
        this.callType = callType
        initView()
        initData()
        initClick()
    }

    fun showRemoteUser(videoCall: NERTCVideoCall, userId: String) {
        // Stops the preview first so the local stream can move from the big view to the small one.
        if (startPreview) {
            NERtcEx.getInstance().stopVideoPreview()
            startPreview = false
        }
        consultReceptionDialog?.dismiss()
        // Releases the big local view before hiding it and reusing the stream in the small view.
        videoViewLocalBig.release()
        videoViewLocalBig.visibility = View.GONE
        videoViewRemoteBig.visibility = View.VISIBLE
        videoCall.setupRemoteView(videoViewRemoteBig, userId)
        videoViewLocalSmall.visibility = View.VISIBLE
        videoCall.setupLocalView(videoViewLocalSmall)
    }

    fun showLocalView(videoCall: NERTCVideoCall) {
        // Shows the dialog, when it exists, with the current videoCallModel over the preview.
        consultReceptionDialog?.show(videoCallModel)
        val config = NERtcVideoConfig()
        config.frontCamera = true
        NERtcEx.getInstance().setLocalVideoConfig(config)
        // Set before the preview starts so showRemoteUser can stop it later.
        startPreview = true
        videoViewLocalBig.visibility = View.VISIBLE
        videoCall.setupLocalView(videoViewLocalBig)
        NERtcEx.getInstance().startVideoPreview()
    }


    private fun initClick() {
        consultReceptionDialog?.setConsultReceptionDialogCallback(object :
                ConsultReceptionDialog.ConsultReceptionDialogCallback {
            override fun onStartCall() {
                audioAndVideoCallback?.onStartCall()
            }

            override fun onEndCall() {
                // Ending from the dialog maps to doCancel, not onEnd.
                audioAndVideoCallback?.doCancel()
            }

            // Finishes this activity before handing it to CallManager2 to place the call again.
            override fun onReStartCall() {
                activity.finish()
                CallManager2.callAgain(activity)
            }
        })

        cameraBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(view: View) {
                // Flips the icon and color first, then notifies; a true flag means the button is
                // still in its white, first-icon state.
                if (isChangeCamera) {
                    changeCameraText.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                    changeCameraImg.setImageResource(R.mipmap.camera_icon2)
                    isChangeCamera = false
                } else {
                    changeCameraText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    changeCameraImg.setImageResource(R.mipmap.camera_icon1)
                    isChangeCamera = true
                }
                audioAndVideoCallback?.onChangeCameraClick()
            }
        })

        voiceBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(view: View) {
                if (enableLocalAudio) {
                    changeVoiceText.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                    changeVoiceImg.setImageResource(R.mipmap.voice_icon2)
                    enableLocalAudio = false

                } else {
                    changeVoiceText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    changeVoiceImg.setImageResource(R.mipmap.voice_icon1)
                    enableLocalAudio = true

                }
                audioAndVideoCallback?.onChangeVoiceClick()
            }
        })
        videoBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(view: View) {
                if (enableLocalVideo) {
                    changeVideoText.setTextColor(ContextCompat.getColor(activity, R.color.mainColor4))
                    changeVideoImg.setImageResource(R.mipmap.video_icon2s)
                    enableLocalVideo = false

                } else {
                    changeVideoText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    changeVideoImg.setImageResource(R.mipmap.video_icon1)
                    enableLocalVideo = true

                }
                audioAndVideoCallback?.onChangeVideoClick()
            }
        })

        // Hang-up uses a plain listener, so repeated taps each call onEnd.
        closeCallBt.setOnClickListener {
            audioAndVideoCallback?.onEnd()
        }

    }

    companion object {

        /**
         * Layout inflated in init.
         */
        val viewId: Int
            get() = R.layout.activity_audio_and_video_main3

    }

    fun timeOut() {
        // Has no effect unless init ran with callType 1.
        consultReceptionDialog?.setShowCallAgainView()
    }

}
