/*
 * Runs a one-to-one audio/video call screen on top of the NERtc call activity, for both incoming
 * and outgoing calls. onCreate builds a loading dialog, then initView creates an
 * AudioAndVideoView1 or AudioAndVideoView2 for the call type. For incoming calls the type comes
 * from the attachment JSON; for outgoing calls it comes from the companion's videoType and
 * videoCallModel, which must be set before the activity starts. initClick then wires the buttons
 * and the view's callback to the base activity's call actions. The RTC delegate reacts to remote
 * events: a joining user swaps the waiting layout (view2) for the call layout (view1), while
 * rejection, busy and outgoing timeouts show the view's timeout display.
 */
package com.landelia.android.activity.audioVideoCall2

import android.Manifest
import android.os.Bundle
import android.view.View

import com.landelia.android.R
import com.landelia.android.activity.audioVideoCall2.model.IncomingCallModel
import com.landelia.android.activity.audioVideoCall2.model.VideoCallModel
import com.landelia.android.activity.audioVideoCall2.model.VideoOf3DCallModel
import com.landelia.android.activity.audioVideoCall2.view.AudioAndVideoCallback
import com.landelia.android.activity.audioVideoCall2.view.AudioAndVideoView1
import com.landelia.android.activity.audioVideoCall2.view.AudioAndVideoView2
import com.landelia.android.activity.consultDiagnose.manager.ConsultDiagnoseStatusManager
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.LoadingForCommonDialog
import com.netease.lava.nertc.sdk.NERtcEx
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo
import com.netease.yunxin.nertc.nertcvideocall.model.JoinChannelCallBack
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCCallingDelegate
import com.netease.yunxin.nertc.ui.base.CommonCallActivity
import com.netease.yunxin.nertc.ui.p2p.NERtcCallDelegateForP2P
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_audio_and_video_main.*

class AudioAndVideoMainActivity2 : CommonCallActivity() {

    // Process-wide state shared between the launching code and this activity; values stay until
    // overwritten, so a later call sees whatever the previous launcher left here.
    companion object{
        var videoOf3DCallModel: VideoOf3DCallModel?=null
        /**
         * When true, an outgoing call is placed as soon as its view is built, instead of waiting
         * for the view's onStartCall.
         */
        var isTest = false

        /**
         * Outgoing-call configuration: handed to the view, its countDown seeds the timer, and it
         * is serialized as the call attachment in onStartCall.
         */
        var videoCallModel : VideoCallModel?=null

        val appKey="YOUR_NERTC_APP_KEY"

        /**
         * 1：1对1视频
         * 2：1限时呼叫对1视频
         */
        var videoType  = 2
        /**
         * JSON text parsed as IncomingCallModel on the incoming side; if parsing throws, the
         * screen falls back to view type 2 without a countdown.
         */
        var attachment = ""
    }

    // At most one of these two views is created per call, and the other stays null. That is why
    // every later use goes through ?. on both.
    private var audioAndVideoView1 : AudioAndVideoView1?=null
    private var audioAndVideoView2 : AudioAndVideoView2?=null

    private var loadingForCommonDialog : LoadingForCommonDialog ?=null

    override fun provideLayoutId() = R.layout.activity_audio_and_video_main

    override fun onCreate(savedInstanceState: Bundle?) {
        QMUIStatusBarHelper.translucent(this)
        super.onCreate(savedInstanceState)
        loadingForCommonDialog = LoadingForCommonDialog(this)
        loadingForCommonDialog?.init()

        // initView must run before initClick, because initClick attaches the callback only to a
        // view that already exists; in the reverse order neither view would ever receive it.
        initView()
        initData()
        initClick()
    }

    private fun initView(){
        if(callParam.isCalled){//打进来
            // Incoming calls start on the waiting layout showing the caller's name and photo;
            // onUserEnter later swaps to view1.
            view2.visibility = View.VISIBLE
            view1.visibility = View.GONE
            try {
                var bean1=  HttpMethodManger.getGson().fromJson(AudioAndVideoMainActivity2.attachment, IncomingCallModel::class.java)
                // An int missing from the JSON stays 0 after Gson parsing and is treated as type
                // 2. For example, {"doctorName":"A"} gives videoType 0, then 2, and the
                // limited-time view with a countDown of 0.
                if(bean1.videoType==0){
                    bean1.videoType =2
                }
                userName.setText(bean1.doctorName)
                // The photo URL is the file base URL, a "/", then doctorPhoto, with doctor_tem_v_1
                // as the placeholder image.
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl()+"/"+bean1.doctorPhoto,photoImg,R.mipmap.doctor_tem_v_1)
                // Values other than 1 and 2 create neither view, so no call view is added and no
                // callback gets attached.
                when(bean1.videoType){
                    1->{
                        audioAndVideoView1 =  AudioAndVideoView1(this)
                        view1.addView(audioAndVideoView1?.view)
                        // Mode 2 is passed on the answering side and mode 1 on the calling side.
                        audioAndVideoView1?.init(2)
                    }
                    2->{
                        audioAndVideoView2 =  AudioAndVideoView2(this)
                        view1.addView(audioAndVideoView2?.getView())
                        audioAndVideoView2?.init(2)
                        audioAndVideoView2?.setCountDown(bean1.countDown)
                    }
                }

                // A denied permission only shows a toast; the call screen carries on regardless.
                RxPermissions(this)
                    .request(
                        Manifest.permission.CAMERA,//相机
                        Manifest.permission.RECORD_AUDIO,//麦克风
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE//读取权限
                    )
                    ?.subscribe {granted->
                        if(!granted){
                            ToastManager.imageToastError("没有权限可能部分功能不可用")
                        }
                    }
            }catch (e:Exception){
                e.printStackTrace()
                // Reached when the attachment cannot be parsed; this path also skips the
                // permission request.
                audioAndVideoView2 =  AudioAndVideoView2(this)
                view1.addView(audioAndVideoView2?.getView())
                audioAndVideoView2?.init(2)
            }
        }else{//呼出去
            // Outgoing calls show view1 directly with a local preview, without going through the
            // waiting layout.
            when(AudioAndVideoMainActivity2.videoType){
                1->{

                    LogUtils.e("配置信息",HttpMethodManger.getGson().toJson(AudioAndVideoMainActivity2.videoCallModel))


                    audioAndVideoView1 =  AudioAndVideoView1(this)
                    view1.addView(audioAndVideoView1?.view)
                    // The model is assigned before init(1) so the view has it during
                    // initialisation.
                    audioAndVideoView1?.videoCallModel = AudioAndVideoMainActivity2.videoCallModel
                    audioAndVideoView1?.init(1)
                    audioAndVideoView1?.showLocalView(videoCall)
                    // Test mode places the call right away, with an attachment that carries only
                    // videoType.
                    if(AudioAndVideoMainActivity2.isTest){
                        if(!callParam.isCalled){
                            val bean1 = IncomingCallModel()
                            bean1.videoType=1
                            doCall(bean = null,
                                attachment = HttpMethodManger.getGson().toJson(bean1))
                        }
                    }
                }
                2->{
                    audioAndVideoView2 =  AudioAndVideoView2(this)
                    view1.addView(audioAndVideoView2?.getView())
                    audioAndVideoView2?.videoCallModel = AudioAndVideoMainActivity2.videoCallModel
                    audioAndVideoView2?.init(1)
                    // A missing model or countDown gives a countdown of 0.
                    audioAndVideoView2?.setCountDown(AudioAndVideoMainActivity2.videoCallModel?.countDown?:0)
                    audioAndVideoView2?.showLocalView(videoCall)
                    if(AudioAndVideoMainActivity2.isTest){
                        if(!callParam.isCalled){
                            val bean1 = IncomingCallModel()
                            bean1.videoType=2
                            doCall(bean = null,
                                attachment = HttpMethodManger.getGson().toJson(bean1))
                        }
                    }
                }
            }
        }
    }

    private fun initData(){
        callParam.p2pCalledAccId

        // Only logs the current account id.
        LogUtils.e("主叫id",callParam.currentAccId)
    }

    private fun initClick(){
        // Reject shows the loading dialog and rejects the call. A background thread then sleeps
        // 3000 ms before finishing on the UI thread, so the dialog stays visible during that wait.
        bts1.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                loadingForCommonDialog?.show()
                doReject()
                Thread{
                    Thread.sleep(3000)
                    runOnUiThread {
                        finish()
                    }
                }.start()
            }
        })
        bts2.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                loadingForCommonDialog?.show()
                // Accept leaves the dialog showing until onUserEnter dismisses it, or until
                // joining fails.
                doAccept(object : JoinChannelCallBack {
                    override fun onJoinFail(msg: String?, code: Int) {
                        ToastManager.imageToastWarn("接起失败")
                        loadingForCommonDialog?.dismiss()
                    }

                    override fun onJoinChannel(channelFullInfo: ChannelFullInfo?) {
                    }
                })
            }
        })

        // Maps the view's button events onto the base activity's call actions, each with a null
        // callback.
        val audioAndVideoCallback = object : AudioAndVideoCallback{
            override fun doAccept() {
                doAccept(null)
            }

            override fun doReject() {
                doReject(null)
            }

            override fun onChangeCameraClick() {
                doSwitchCamera()
            }

            override fun onChangeVideoClick() {
                doMuteVideo()
            }

            override fun onChangeVoiceClick() {
                doMuteAudio()
            }

            override fun onEnd() {
                // Hangs up, then closes the screen immediately without waiting for the remote
                // side.
                doHangup(null)
                finish()
            }

            override fun doCancel() {
                doCancel(null)
            }

            override fun onStartCall() {
                // Places the outgoing call using the serialized videoCallModel as its attachment.
                doCall(bean = null, attachment = HttpMethodManger.getGson().toJson(AudioAndVideoMainActivity2.videoCallModel))
            }
        }
        // Both are assigned; the assignment on whichever view is null does nothing.
        audioAndVideoView1?.audioAndVideoCallback = audioAndVideoCallback
        audioAndVideoView2?.audioAndVideoCallback = audioAndVideoCallback

    }


    private fun initWebRtc() {
        if (!callParam.isCalled) {//打电话 地流程
            doCall(null, null)
            view2.visibility = View.VISIBLE
            view1.visibility = View.GONE
            bts2.visibility = View.GONE
            bts1.setOnClickListener {
                doCancel(null)
            }

            val nertcLocalVideoConfig = NERtcVideoConfig()
            nertcLocalVideoConfig.frontCamera = true
            NERtcEx.getInstance()
                .setLocalVideoConfig(nertcLocalVideoConfig)

        } else {
            view2.visibility = View.VISIBLE
            view1.visibility = View.GONE
            bts2.visibility = View.VISIBLE
            bts1.setOnClickListener {
                doReject(null)
            }
            bts2.setOnClickListener {
                doAccept(null)
            }
        }
    }

    // Runs the base release first, then hangs up only when finishCall is true.
    override fun releaseAndFinish(finishCall: Boolean) {
        super.releaseAndFinish(finishCall)
        if (finishCall) {
            doHangup(null)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Only view1 has closeConnect called when the activity is destroyed.
        audioAndVideoView1?.closeConnect()
    }

    override fun provideRtcDelegate(): NERTCCallingDelegate {
        return object : NERtcCallDelegateForP2P() {
            override fun onUserEnter(userId: String?) {
                // The remote side joined, so the call layout replaces the waiting layout. Both
                // views get the remote user, but only the one that exists acts on it.
                view1.visibility = View.VISIBLE
                view2.visibility = View.GONE

                audioAndVideoView2?.showRemoteUser(videoCall, userId.toString())
                audioAndVideoView1?.showRemoteUser(videoCall, userId.toString())
                loadingForCommonDialog?.dismiss()
            }

            override fun onCancelByUserId(userId: String?) {
                super.onCancelByUserId(userId)
                // The caller cancelled, so the screen closes.
                finish()
            }

            override fun onRejectByUserId(userId: String?) {

                super.onRejectByUserId(userId)
                LogUtils.e("提示","对方拒绝了接听")
                // A rejection reuses the timeout display (the reception dialog's "call again"
                // view) of whichever view this call built.
                audioAndVideoView2?.timeOut()
                audioAndVideoView1?.timeOut()
            }

            /**
             * When the call ends normally the screen closes.
             */
            override fun onCallEnd(userId: String?) {
                super.onCallEnd(userId)
                finish()
            }

            override fun onUserBusy(userId: String?) {
                super.onUserBusy(userId)
                LogUtils.e("提示","用户占线")
                // A busy callee is handled like a rejection, by showing the timeout display.
                audioAndVideoView2?.timeOut()
                audioAndVideoView1?.timeOut()
            }

            override fun timeOut() {
                super.timeOut()
                LogUtils.e("超时了","111")
                // A timed-out incoming call just closes the screen, while an outgoing one shows
                // the timeout display.
                if(callParam.isCalled){//打进来
                    finish()
                }else{
                    audioAndVideoView2?.timeOut()
                    audioAndVideoView1?.timeOut()
                }
            }
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish. Errors from dismissing the dialog or refreshing the consult
        // status are caught and printed, so they never propagate out of finish.
        try {
            loadingForCommonDialog?.dismiss()
            ConsultDiagnoseStatusManager.searchStatus()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
