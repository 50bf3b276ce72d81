/*
 * Runs a bottom-sheet dialog that takes a patient through connecting to a doctor for a video
 * consultation, switching among four panels as the attempt goes on. init() must run first: it
 * builds the dialog, binds views, wires clicks and starts the countdown. show() then stores the
 * VideoCallModel and asks the server for the doctor's status. That status either hands control
 * back through ConsultReceptionDialogCallback or picks a failure panel; the queue panel also
 * fetches the wait estimate that a later join request displays. Each cancel button goes through
 * one confirmation prompt whose confirm ends the call and asks the server to cancel, finishing the
 * activity on success.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.landelia.android.R
import com.landelia.android.activity.audioVideoCall2.manager.CallManager2
import com.landelia.android.activity.audioVideoCall2.model.VideoCallModel
import com.landelia.android.activity.consultDiagnose.view.CircleCountDownView
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.HintDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose

/**
 * Holds view references and the ids copied in show(); every network reply is observed on the main
 * thread and updates these fields and views directly.
 */
class ConsultReceptionDialog(val activity: Activity) {
    var layoutInflater: LayoutInflater
    var view: View? = null
    var dialog: Dialog? = null
    var dialogWindow: Window? = null
    var hintDialog: HintDialog? = null
    /**
     * Mirrors the index last passed to setShowView, starting at 1 to match the panel init() shows.
     */
    var currentState = 1
    var titleText: TextView? = null
    private var progressView: CircleCountDownView? = null
    var closeBt: ImageView? = null
    private var cancelBt1: TextView? = null
    private var cancelBt2: TextView? = null
    private var cancelBt3: TextView? = null
    private var cancelBt4: TextView? = null
    private var joinQueueBt: TextView? = null
    private var timeText: TextView? = null
    private var view1: LinearLayout? = null
    private var view2: LinearLayout? = null
    private var view3: LinearLayout? = null
    private var view4: LinearLayout? = null
    private var callAgainBt: TextView? = null
    @JvmField var consultReceptionDialogCallback: ConsultReceptionDialogCallback? = null
    fun setConsultReceptionDialogCallback(consultReceptionDialogCallback: ConsultReceptionDialogCallback?) { this.consultReceptionDialogCallback = consultReceptionDialogCallback }
    private var employeeId = ""
    private var diagnoseId = ""
    /**
     * Estimated wait in minutes, written by the doctordiagnoseconf reply and read when a join
     * succeeds; it holds 0 until such a reply is handled.
     */
    private var needTime = 0
    private var videoCallModel: VideoCallModel? = null

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_consult_reception_layout, null)
        dialog?.setContentView((view)!!)
        //获取Dialog所在的窗体
        dialogWindow = dialog!!.window ?: return
        dialog?.setCancelable(false)
        //设置Dialog从窗体底部弹出
        dialogWindow?.setGravity(Gravity.BOTTOM)
        //获得窗体的属性
        var lp: WindowManager.LayoutParams? = null
        // Takes the window's own attributes object, changes width and height, and assigns it back
        // so the window applies them.
        dialogWindow?.attributes?.let {
            lp = it
        }
        //设置窗口宽度为充满屏幕
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        //设置窗口高度为包裹内容
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        //将属性设置给窗体
        dialogWindow?.attributes = lp
        // Views must be bound before clicks are wired and before setShowView runs, since both use
        // the fields initView fills.
        initView()
        initClick()
        setShowView(1)
        // The timeout from CallManager2 is multiplied by 1000 before it is passed to the countdown
        // view.
        progressView?.start(CallManager2.timeOut * 1000)
    }

    /**
     * Each lookup goes through view?, so calling this before init() has inflated the layout leaves
     * every field null and later calls on them do nothing.
     */
    fun initView() {
        titleText = view?.findViewById(R.id.titleText)
        closeBt = view?.findViewById(R.id.closeBt)
        view1 = view?.findViewById(R.id.view1)
        cancelBt1 = view?.findViewById(R.id.cancelBt1)
        progressView = view?.findViewById(R.id.progressView)
        view2 = view?.findViewById(R.id.view2)
        cancelBt2 = view?.findViewById(R.id.cancelBt2)
        callAgainBt = view?.findViewById(R.id.callAgainBt)
        view3 = view?.findViewById(R.id.view3)
        cancelBt3 = view?.findViewById(R.id.cancelBt3)
        view4 = view?.findViewById(R.id.view4)
        timeText = view?.findViewById(R.id.timeText)
        cancelBt4 = view?.findViewById(R.id.cancelBt4)
        joinQueueBt = view?.findViewById(R.id.joinQueueBt)
    }

    private fun initClick() {
        closeBt?.setOnClickListener {
            cancel()
        }
        // The countdown's onCancel moves to failure panel 2 with its retry button, while
        // onComplete does nothing.
        progressView?.circleCountDownViewCallback = object : CircleCountDownView.CircleCountDownViewCallback {
            override fun onComplete() {

            }

            override fun onCancel() {
                setShowView(2)
            }
        }
        cancelBt1?.setOnClickListener {
            // 取消
            cancel()
        }
        cancelBt2?.setOnClickListener {
            cancel()
        }
        callAgainBt?.setOnClickListener {
            consultReceptionDialogCallback?.onReStartCall()
        }
        cancelBt3?.setOnClickListener {
            cancel()
        }
        cancelBt4?.setOnClickListener {
            cancel()
        }

        joinQueueBt?.setOnClickListener {
            // The success dialog is shown once the join response succeeds, with needTime from the
            // doctordiagnoseconf response sent when the queue view opened.
            joinqueue(diagnoseId)
        }
    }

    private fun cancel() {
        // Created once and reused on later cancels, so its callback is wired only the first time;
        // only the texts are set again on each call.
        if (hintDialog == null) {
            hintDialog = HintDialog(activity)
            hintDialog?.init()
            hintDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback {
                override fun onLeftClickCallback() {

                }

                // Confirm notifies the host first, then sends the cancel request; the left button
                // does nothing here.
                override fun onRightClickCallback() {
                    consultReceptionDialogCallback?.onEndCall()
                    canceldiagnose()
                }

            })
        }
        // A free consultation gets the short prompt; otherwise the wording mentions the refund of
        // the fee. A null model counts as not free.
        if (videoCallModel?.isFree == true) {
            hintDialog?.setData("提示", "确认要取消面诊吗？")
        } else {
            hintDialog?.setData("确定要取消面诊吗？", "取消后您支付的面诊费用会原路返还")
        }
        hintDialog?.show()
    }

    /**
     * Shows exactly one of the four panels and sets the title: panel 1 has the connecting title,
     * and panels 2 to 4 share the failure title. An index outside 1..4 updates currentState but
     * leaves the panels as they were.
     */
    private fun setShowView(index: Int) {
        currentState = index
        when (index) {
            1 -> {
                view1?.visibility = View.VISIBLE
                view2?.visibility = View.GONE
                view3?.visibility = View.GONE
                view4?.visibility = View.GONE
                titleText?.text = "接通中"
            }
            2 -> {
                view1?.visibility = View.GONE
                view2?.visibility = View.VISIBLE
                view3?.visibility = View.GONE
                view4?.visibility = View.GONE
                titleText?.text = "接通失败"
            }
            3 -> {
                view1?.visibility = View.GONE
                view2?.visibility = View.GONE
                view3?.visibility = View.VISIBLE
                view4?.visibility = View.GONE
                titleText?.text = "接通失败"
            }
            4 -> {
                view1?.visibility = View.GONE
                view2?.visibility = View.GONE
                view3?.visibility = View.GONE
                view4?.visibility = View.VISIBLE
                titleText?.text = "接通失败"
            }
        }
    }

    /**
     * Must follow init(), since dialog is null before it. With a null model both ids become the
     * string "null", because toString is called on a nullable value.
     */
    fun show(videoCallModel: VideoCallModel?) {
        this.videoCallModel = videoCallModel
        employeeId = videoCallModel?.employeeId.toString()
        diagnoseId = videoCallModel?.diagnoseId.toString()
        // The dialog is skipped for a finishing activity, but the status request is still sent.
        if (!activity.isFinishing) {
            dialog?.show()
        }
        getdoctorstatus()
    }

    /**
     * Does nothing once the activity is finishing.
     */
    fun dismiss() {
        if (activity.isFinishing) {
            return
        }
        dialog?.dismiss()
    }

    private fun showJoinQueueSuccessDialog(time: Int) {
        // For example, needTime 30 gives "30分钟", the text of the span.
        val waitText = "$time" + "分钟"

        // The span marks only the minutes text; its click handler is empty, so it sets a span
        // range without any action.
        val clickableSpanOne1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }
        }
        val builder = SpannableStringBuilder()
        builder.append("预计等待")
        val string = SpannableString(waitText)
        // The range 0 to waitText.length covers the whole minutes text, for example 0 to 4 for
        // "30分钟".
        string.setSpan(clickableSpanOne1, 0, waitText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(string)
        builder.append("到时候医师会呼叫您，请注意接听")
        // Pressing the SubscribeDialog's button finishes the activity and ends this flow. setData
        // runs after init and show, with the built text.
        val dialog = SubscribeDialog(activity)
        dialog.setSubscribeDialogCallback(object : SubscribeDialog.SubscribeDialogCallback {
            override fun onClickCallback() {
                activity.finish()
            }
        })
        dialog.init()
        dialog.show()
        dialog.setData("加入排队成功", builder)
    }

    /**
     * Lets the host return to panel 2 and its retry button from outside this class.
     */
    fun setShowCallAgainView() {
        setShowView(2)
    }

    /**
     * Sends the employee id as a serialized protobuf body. Subscribing on io and observing on the
     * main thread lets onNext change views directly.
     */
    private fun getdoctorstatus() {
        val req = Diagnose.GetDoctorStatusReq.newBuilder().setEmployeeId(this.employeeId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Diagnose.GetDoctorStatusResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(resp: Diagnose.GetDoctorStatusResp) {
                val errCode = resp.base.errCode
                val errMsg = resp.base.errMsg
                // When HttpResultCallback.onNext returns false, the reply is not acted on and the
                // current panel stays.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }
                // Status 1 hands off to the host to start the call; 2 opens the queue panel and
                // fetches the wait estimate; 3, 4 and any other value show panel 3.
                when (resp.status) {
                    1 -> {
                        consultReceptionDialogCallback?.onStartCall()
                    }
                    2 -> {
                        // The conf request goes out before panel 4 shows; when it returns, its
                        // text fills timeText on that panel.
                        doctordiagnoseconf(employeeId)
                        setShowView(4)
                    }
                    3 -> {
                        setShowView(3)
                    }
                    4 -> {
                        setShowView(3)
                    }
                    else -> {
                        setShowView(3)
                    }
                }
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }
        }
        val obs: Observable<Diagnose.GetDoctorStatusResp> = HttpMethodManger.getInstances().apiService.getdoctorstatus(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(obs, observer)
    }

    /**
     * Handles the join reply on the main thread; onComplete and onSubscribe are left empty.
     */
    private inner class JoinqueueCallback : ResultCallbackListener<Diagnose.JoinDiagnoseQueueResp>() {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        /**
         * A successful join shows the queue-success dialog. Errors are passed on.
         */
        override fun onNext(resp: Diagnose.JoinDiagnoseQueueResp) {
            val errCode = resp.base.errCode
            val errMsg = resp.base.errMsg
            if (!HttpResultCallback.onNext(errCode, errMsg)) {
                return
            }
            // Uses whatever needTime holds at this moment, which is 0 if no conf reply has been
            // handled yet.
            showJoinQueueSuccessDialog(needTime)
        }

        override fun onError(e: Throwable) {
            HttpResultCallback.onError(e)
        }
    }

    /**
     * Called from the join button with the diagnoseId string stored by show().
     */
    private fun joinqueue(diagnoseId: String) {
        val req = Diagnose.JoinDiagnoseQueueReq.newBuilder().setDiagnoseId(diagnoseId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = JoinqueueCallback()
        val obs: Observable<Diagnose.JoinDiagnoseQueueResp> = HttpMethodManger.getInstances().apiService.joinqueue(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(obs, observer)
    }

    private fun doctordiagnoseconf(employeeId: String) {
        val req = Diagnose.DoctorDiagnoseConfReq.newBuilder().setEmployeeId(employeeId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Diagnose.DoctorDiagnoseConfResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(resp: Diagnose.DoctorDiagnoseConfResp) {
                val errCode = resp.base.errCode
                val errMsg = resp.base.errMsg
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }
                // Any exception while reading the data or setting the text is printed and
                // swallowed, so needTime keeps whatever was assigned before the failure.
                try {
                    // Ten minutes per queued user: 3 queued gives 30. An empty queue gives 0,
                    // which is raised to 10 so the estimate still reads 10 minutes.
                    needTime = resp.data.queueUserNum * 10
                    if (needTime == 0) {
                        needTime = 10
                    }
                    timeText?.setText("抱歉！当前面诊人数较多，需排队${needTime}分钟 \n 轮到您时，医生会跟您发起会话，注请意接听")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }
        }
        val obs: Observable<Diagnose.DoctorDiagnoseConfResp> = HttpMethodManger.getInstances().apiService.doctordiagnoseconf(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(obs, observer)
    }

    /**
     * On success shows a toast and finishes the activity; on a rejected code nothing further
     * happens here.
     */
    private inner class CanceldiagnoseCallback : ResultCallbackListener<Diagnose.CancelDiagnoseResp>() {
        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(resp: Diagnose.CancelDiagnoseResp) {
            val errCode = resp.base.errCode
            val errMsg = resp.base.errMsg
            if (!HttpResultCallback.onNext(errCode, errMsg)) {
                return
            }
            Toast.makeText(activity, "取消成功", Toast.LENGTH_LONG).show()
            activity.finish()
        }

        override fun onError(e: Throwable) {
            HttpResultCallback.onError(e)
        }
    }

    private fun canceldiagnose() {
        // Without a model from show(), no cancel request is sent, although the host was already
        // told onEndCall.
        val videoCallModel = videoCallModel ?: return
        // Takes the ids directly from the model, not from the string fields set in show().
        val req = Diagnose.CancelDiagnoseReq.newBuilder()
                .setDiagnoseId(videoCallModel.diagnoseId)
                .setHospitalId(videoCallModel.hospitalId)
                .setEmployeeId(videoCallModel.employeeId)
                .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = CanceldiagnoseCallback()
        val obs: Observable<Diagnose.CancelDiagnoseResp> = HttpMethodManger.getInstances().apiService.canceldiagnose(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(obs, observer)
    }

    /**
     * Implemented by the host: onStartCall when the doctor status is 1, onReStartCall from the
     * retry button on panel 2, and onEndCall when the user confirms cancelling.
     */
    interface ConsultReceptionDialogCallback {
        fun onStartCall()

        fun onReStartCall()

        fun onEndCall()

    }

    /**
     * Runs at construction, so layoutInflater is ready before init() inflates the layout.
     */
    init {
        layoutInflater = LayoutInflater.from(activity)
    }
}
