/*
 * A bottom-anchored, non-cancelable dialog follows one online consultation, keyed by a diagnose
 * id, through four panels: waiting with a countdown (1), queued (2), reception failed (3) and
 * doctor accepted (4). The public show methods set the id and timer fields and pick a panel
 * through setShowView. The countdown is a main-looper Runnable that moves to the failure panel
 * when time runs out, and dismissal removes it. The panel buttons send protobuf requests that
 * cancel, call again, join the queue or load details. Each success refreshes
 * ConsultDiagnoseStatusManager and then changes the panel or closes the dialog.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.manager.ConsultDiagnoseStatusManager
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.model.MessageOfDoctorModel
import com.landelia.android.base.BaseDialog
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose

class ClinicalReceptionDialog(val activity: Activity) : BaseDialog(activity) {

    var titleText: TextView? = null
    var closeBt: ImageView? = null

    private var view1: LinearLayout? = null
    private var waitGifView: ImageView? = null
    private var timeText: TextView? = null
    private var cancelBt1: TextView? = null

    private var view2: LinearLayout? = null
    private var cancelBt2: TextView? = null

    private var view3: LinearLayout? = null
    private var callAgainBt: TextView? = null
    private var joinQueueBt: TextView? = null
    private var cancelBt3: TextView? = null

    private var view4: LinearLayout? = null
    private var doctorPhoto: QMUIRadiusImageView? = null
    private var doctorName: TextView? = null
    private var cancelBt4: TextView? = null
    private var launchConversationBt: TextView? = null

    /**
     * Holds the number of the panel last passed to setShowView; it is public, so other code can
     * read which panel is showing.
     */
    var currentState = 1
    /**
     * The diagnose id that every cancel, call-again and join-queue request sends; each show method
     * overwrites it.
     */
    private var currentId = ""
    /**
     * currentMaxTime is the divisor for the percentage and currentTime is the remaining ticks; the
     * runnable reads both, and it lowers currentTime once per second.
     */
    private var currentMaxTime = 0
    private var currentTime = 0

    companion object {
        /**
         * The countdown length in one-second ticks, so a fresh wait lasts about sixty seconds.
         */
        val maxTime = 60
    }

    /**
     * Created on the first cancel tap and then reused, so its confirm callback is registered only
     * once.
     */
    private var hintDialog: HintDialog? = null

    /**
     * Must run before any show method, because initView and initClick depend on the view inflated
     * here.
     */
    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_clinical_reception_layout, null)

        dialog!!.setContentView(view!!)
        dialog!!.setCancelable(false)
        // If the dialog has no window, the method returns before initView and initClick, so every
        // view field stays null and the safe calls do nothing.
        dialogWindow = dialog!!.window ?: return
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val params = dialogWindow!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow!!.attributes = params

        initView()
        initClick()
    }

    /**
     * Stops the countdown when the dialog closes, so a pending tick cannot switch panels on a
     * dismissed dialog.
     */
    override fun onDismissListener() {
        handler.removeCallbacks(runnable)
    }

    override fun initView() {
        titleText = view?.findViewById(R.id.state_v)
        closeBt = view?.findViewById(R.id.close_bt)

        view1 = view?.findViewById(R.id.view1)
        waitGifView = view?.findViewById(R.id.waitGifView)
        timeText = view?.findViewById(R.id.time_v)
        cancelBt1 = view?.findViewById(R.id.cancelBt1)

        view2 = view?.findViewById(R.id.view2)
        cancelBt2 = view?.findViewById(R.id.cancelBt2)

        view3 = view?.findViewById(R.id.view3)
        callAgainBt = view?.findViewById(R.id.callAgainBt)
        joinQueueBt = view?.findViewById(R.id.joinQueueBt)
        cancelBt3 = view?.findViewById(R.id.cancelBt3)

        view4 = view?.findViewById(R.id.view4)
        doctorPhoto = view?.findViewById(R.id.doctorPhoto)
        doctorName = view?.findViewById(R.id.doctorName)
        cancelBt4 = view?.findViewById(R.id.cancelBt4)
        launchConversationBt = view?.findViewById(R.id.launchConversationBt)

    }

    override fun initClick() {
        closeBt?.setOnClickListener { dismiss() }
        cancelBt1?.setOnClickListener { cancelClinical() }
        cancelBt2?.setOnClickListener { cancelClinical() }
        cancelBt3?.setOnClickListener { cancelClinical() }
        callAgainBt?.setOnClickListener { callagains() }
        joinQueueBt?.setOnClickListener { joinqueue() }
        cancelBt4?.setOnClickListener { cancelClinical() }
    }

    /**
     * Tied to the main looper so the runnable can update the views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val runnable = object : Runnable {
        override fun run() {
            if (currentTime > 0) {
                // Integer percentage of time left; for example, 30 of 60 gives 50, and 1 of 60
                // gives 1.666 truncated to 1.
                val percent = (currentTime / currentMaxTime.toFloat() * 100).toInt()
                LogUtils.e("v", percent.toString())
                timeText?.text = "倒计时$percent%…"

                // Reposts itself, so a tick runs once per second until currentTime reaches zero.
                handler.postDelayed(this, 1000) // 延时 1 秒再次执行
            } else {
                // At zero no repost is made, and the failure panel replaces the waiting panel.
                handler.removeCallbacks(this)
                setShowView(3)
            }
            // Runs after both branches, so the tick that switches to panel 3 still lowers the
            // counter, below zero.
            currentTime--
        }
    }

    /**
     * Shows the waiting panel, starts the animation and begins ticking at once; with currentTime
     * 60, the first text shows 100%.
     */
    private fun startWait() {
        setShowView(1)
        startLoading()
        // Removing pending callbacks first keeps a single tick chain alive when startWait runs
        // again, as after a call-again.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 0)
    }


    /**
     * Stores the type as currentState and shows only the matching panel; a type outside 1 to 4
     * only applies the resets below and leaves the panels as they were.
     */
    private fun setShowView(type: Int) {
        currentState = type
        // Every call resets these two buttons first, so only panel 3 shows cancelBt3 and hides the
        // close button.
        cancelBt3?.visibility = View.GONE
        closeBt?.visibility = View.VISIBLE
        when (type) {
            1 -> {
                view1?.visibility = View.VISIBLE
                view2?.visibility = View.GONE
                view3?.visibility = View.GONE
                view4?.visibility = View.GONE
                titleText?.text = "等待医生接诊"
            }
            2 -> {
//                排队
                view1?.visibility = View.GONE
                view2?.visibility = View.VISIBLE
                view3?.visibility = View.GONE
                view4?.visibility = View.GONE
                titleText?.text = "排队中"
            }
            3 -> {
//                接诊失败
                view1?.visibility = View.GONE
                view2?.visibility = View.GONE
                view3?.visibility = View.VISIBLE
                view4?.visibility = View.GONE
                titleText?.text = "接诊失败"

                cancelBt3?.visibility = View.VISIBLE
                closeBt?.visibility = View.GONE
            }
            4 -> {
                view1?.visibility = View.GONE
                view2?.visibility = View.GONE
                view3?.visibility = View.GONE
                view4?.visibility = View.VISIBLE
                titleText?.text = "接诊成功"
            }
        }
    }


    /**
     * Plays the waiting animation as a GIF; waitGifView must have been found by initView, because
     * it is force-unwrapped.
     */
    private fun startLoading() {
        Glide.with(activity)
            .asGif()
            .load(R.mipmap.wait_cf_l)
            .into(waitGifView!!)
    }

    private fun cancelClinical() {
        // The confirm prompt is built only once; the left button does nothing, and the right
        // button sends the cancel request.
        if (hintDialog == null) {
            hintDialog = HintDialog(activity)
            hintDialog?.init()
            hintDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback {
                override fun onRightClickCallback() {
                    canceldiagnose()
                }

                override fun onLeftClickCallback() {

                }
            })
        }
        // Title and message are set again on every tap before showing.
        hintDialog?.setData("提示", "确认要取消面诊吗？")
        hintDialog?.show()
    }


    /**
     * Starts a new wait with the full sixty-tick countdown.
     */
    fun showStart(id: String) {
        currentId = id
        currentMaxTime = maxTime
        currentTime = maxTime
        show()
        startWait()
    }

    //    倒计时中
    fun showOfCountDowning(id: String, time: Int) {
        // Resumes a countdown in progress; for example, time 30 with max 60 makes the first tick
        // show 50%.
        currentId = id
        currentMaxTime = maxTime
        currentTime = time
        show()
        startWait()
    }

    //    倒计时结束，接诊失败
    fun showOfCountDownOver(id: String) {
        // Shows the failure panel directly and does not touch the timer fields or the handler.
        currentId = id
        show()
        setShowView(3)
    }

    //    还在队伍中排号
    fun showOfQueue(id: String) {
        // Shows the queued panel without starting or stopping the countdown.
        currentId = id
        show()
        setShowView(2)
    }

    //    接诊到人了
    fun showOfClinical(id: String, tempModel: Diagnose.OnlineDiagnoseDoctorInfo?) {
        // With a null model nothing happens: the id is not stored and the dialog is not shown.
        if (tempModel != null) {
            currentId = id
            setTreatPeopleMessage(tempModel)
            show()
            setShowView(4)
        }
    }

    /**
     * Shows nothing by itself; the dialog opens only if the info request reports status 4.
     */
    fun showOfClinicalUri(id: String) {
        diagnoseInfo(id)
    }


    private fun setTreatPeopleMessage(tempModel: Diagnose.OnlineDiagnoseDoctorInfo) {
        // Only employeeType 1 and 2 change the doctor views; any other value leaves the previous
        // photo, name and button listener.
        when (tempModel.employeeType) {
            1 -> {
                doctorPhoto?.setImageResource(R.mipmap.doctor_tem_v_1)
                // This branch sets no listener on launchConversationBt.
                doctorName?.text = "当日值班医生"
            }
            2 -> {
                // The photo URL is the file base URL joined to employeePhoto with a slash.
                GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + tempModel.employeePhoto, doctorPhoto)
                doctorName?.text = tempModel.employeeName

                // Opens the chat screen with the employee's name and IM id; the cast requires the
                // dialog's activity to be a FragmentActivity.
                launchConversationBt?.setOnClickListener {
                    val model = MessageOfDoctorModel()
                    model.doctorId = tempModel.employeeId.toInt()
                    model.doctorName = tempModel.employeeName
                    ChatMainActivity.Start(activity as FragmentActivity, tempModel.employeeName, tempModel.employeeImid)
                }
            }
        }
    }


    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // Either of these two event codes closes the dialog, which also stops the countdown
        // through onDismissListener.
        when (messageEvent?.code) {
            "DoctorClinicalReception" -> {
                dismiss()
            }
            "NOShowWaitConsultReception" -> {
                dismiss()
            }
        }
    }


    /**
     * Cancels the consultation on the server; on success it shows a toast, refreshes the shared
     * status and closes the dialog.
     */
    private fun canceldiagnose() {
        val builder = Diagnose.CancelDiagnoseReq.newBuilder().setDiagnoseId(currentId)
        // The protobuf message is sent as raw bytes with the octet-stream media type; the other
        // requests here are built the same way.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), builder.build().toByteArray())
        val subscriber = object : ResultCallbackListener<Diagnose.CancelDiagnoseResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Diagnose.CancelDiagnoseResp) {
                // HttpResultCallback.onNext decides from the base error code; when it returns
                // false, the success steps below are skipped.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                ToastManager.imageToastSuccess("已取消")
                ConsultDiagnoseStatusManager.searchStatus()
                dismiss()
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

        }
        val call = HttpMethodManger.getInstances().getApiService().canceldiagnose(requestBody)
        // The request runs on the IO scheduler, and results come back on the main thread, so the
        // callbacks can touch views.
        val observable = call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }


    //    重呼
    private fun callagains() {
        val builder = Diagnose.DiagnoseCallAgainReq.newBuilder().setDiagnoseId(currentId)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), builder.build().toByteArray())
        val subscriber = object : ResultCallbackListener<Diagnose.DiagnoseCallAgainResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Diagnose.DiagnoseCallAgainResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                // After a successful call-again, the timer resets to sixty and startWait restarts
                // the chain from 100%.
                currentMaxTime = maxTime
                currentTime = maxTime
                startWait()
                ConsultDiagnoseStatusManager.searchStatus()
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

        }
        val call = HttpMethodManger.getInstances().getApiService().callagains(requestBody)
        val observable = call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }

    //    加入排队
    private fun joinqueue() {
        val builder = Diagnose.JoinDiagnoseQueueReq.newBuilder().setDiagnoseId(currentId)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), builder.build().toByteArray())

        val subscriber = object : ResultCallbackListener<Diagnose.JoinDiagnoseQueueResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Diagnose.JoinDiagnoseQueueResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                ToastManager.imageToastSuccess("已加入排队，请耐心等待")
                ConsultDiagnoseStatusManager.searchStatus()
                // The queued panel is shown only after the server accepts the request; the
                // countdown is not stopped here.
                setShowView(2)
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

        }

        val call = HttpMethodManger.getInstances().getApiService().joinqueue(requestBody)
        val observable = call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }

    private fun diagnoseInfo(id: String) {
        val builder = Diagnose.DiagnoseInfoReq.newBuilder().setDiagnoseId(id)
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), builder.build().toByteArray())
        val subscriber = object : ResultCallbackListener<Diagnose.DiagnoseInfoResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Diagnose.DiagnoseInfoResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                // Only status 4 counts as accepted; its fields are copied into an
                // OnlineDiagnoseDoctorInfo and passed to showOfClinical, which shows panel 4.
                if (t.data.status == 4) {
                    val doctor = Diagnose.OnlineDiagnoseDoctorInfo
                        .newBuilder()
                        .setEmployeeId(t.data.employeeId)
                        .setEmployeeImid(t.data.employeeImid)
                        .setEmployeeName(t.data.employeeName)
                        .setEmployeePhoto(t.data.employeePhoto)
                        .setEmployeeType(t.data.employeeType)
                        .build()
                    showOfClinical(id, doctor)
                } else {
                    // Any other status shows an expiry warning and leaves the dialog unshown.
                    ToastManager.imageToastWarn("面诊已过期")
                }
            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
            }

        }
        val call = HttpMethodManger.getInstances().getApiService().diagnoseInfo(requestBody)
        val observable = call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }

    override fun onShowListener() {

    }

}
