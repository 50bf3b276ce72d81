/*
 * Shows a floating status badge for a face consultation; its visibility, text and icon follow the
 * status and id held by ConsultDiagnoseStatusManager. MessageEvent codes arrive on the main thread
 * and show or hide the badge and refresh its text. A click opens a ClinicalReceptionDialog,
 * created on first use, in the mode that matches the current status. Callers build it with the
 * constructor, call initData for the first state and the click handler, add view with
 * getLayoutParams, and pair register with unRegister.
 */
package com.landelia.android.activity.consultDiagnose.view

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.dialog.ClinicalReceptionDialog
import com.landelia.android.activity.consultDiagnose.manager.ConsultDiagnoseStatusManager
import com.landelia.android.base.MessageEvent
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConsultDiagnoseFloatingWindow {
    val context: Activity
    val view: View
    val img: ImageView
    val stateText: TextView
    val layoutInflater: LayoutInflater
    /**
     * Created on the first click and reused for every later click.
     */
    private var clinicalReceptionDialog: ClinicalReceptionDialog? = null

    constructor(context: Activity) {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.layout_floating_c_d, null)
        img = view.findViewById(R.id.img)
        stateText = view.findViewById(R.id.stateText)
    }

    /**
     * Subscribing before searchStatus means any MessageEvent posted during or after that lookup
     * reaches onEventBusRefresh.
     */
    fun register() {
        EventBus.getDefault().register(this)
        ConsultDiagnoseStatusManager.searchStatus()
    }

    fun unRegister() {
        EventBus.getDefault().unregister(this)
    }


    /**
     * 面诊状态事件
     *
     * @param messageEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusRefresh(messageEvent: MessageEvent?) {
        // Four codes show the badge and refresh its text from the manager's status, and
        // NOShowWaitConsultReception only hides it; a null event or any other code changes
        // nothing.
        when (messageEvent?.code) {
            "DoctorClinicalReception" -> {
                view.visibility = View.VISIBLE
                setStatusText()
            }
            // 面诊超时
            "DoctorClinicalReceptionTimeOut" -> {
                view.visibility = View.VISIBLE
                setStatusText()
            }
            // 隐藏当前控件
            "NOShowWaitConsultReception" -> {
                view.visibility = View.GONE
            }
            // 开始面诊
            "StartWaitConsultReception" -> {
                view.visibility = View.VISIBLE
                setStatusText()
            }
            // 待面诊 刷新视图刷新文字
            "WaitConsultReceptionQueue" -> {
                view.visibility = View.VISIBLE
                setStatusText()
            }
        }
    }

    fun initData() {
        // Status -1 hides the badge; any other value shows it.
        if(ConsultDiagnoseStatusManager.status == -1){
            view.visibility = View.GONE
        }else{
            view.visibility = View.VISIBLE
        }
        // The click handler reads id and status from the manager at click time, not the values
        // seen here.
        initClick()
        setStatusText()
    }

    private fun initClick() {
        view.setOnClickListener {
            if (clinicalReceptionDialog == null) {
                clinicalReceptionDialog = ClinicalReceptionDialog(context)
                clinicalReceptionDialog?.init()
            }
            var id = ConsultDiagnoseStatusManager.id
            var status = ConsultDiagnoseStatusManager.status
            // A null or empty id, or status -1, ends the click with an error toast before any
            // dialog is shown.
            if (TextUtils.isEmpty(id)) {
                ToastManager.imageToastError("面诊id是空的")
                return@setOnClickListener
            }
            if (status == -1) {
                ToastManager.imageToastError("状态查询错误")
                return@setOnClickListener
            }
            // Each known status opens a different dialog mode: 1 counts down with the remaining
            // time, 4 shows the doctor message, 10 the queue and 7 the ended countdown; any other
            // status does nothing.
            when (status) {
                1 -> {
                    var currentResidueTime = ConsultDiagnoseStatusManager.currentResidueTime
                    if (clinicalReceptionDialog != null) {
                        clinicalReceptionDialog?.showOfCountDowning(id, currentResidueTime)
                    }
                }
                4 -> {
                    if (clinicalReceptionDialog != null) {
                        clinicalReceptionDialog?.showOfClinical(id, ConsultDiagnoseStatusManager.doctorMsg)
                    }
                }
                10 -> {
                    if (clinicalReceptionDialog != null) {
                        clinicalReceptionDialog?.showOfQueue(id)
                    }
                }
                7 -> {
                    if (clinicalReceptionDialog != null) {
                        clinicalReceptionDialog?.showOfCountDownOver(id)
                    }
                }
            }
        }
    }

    // 设置文字提示
    private fun setStatusText() {
        // Statuses 1 and 10 share the in-progress text and icon, 4 is pending, 7 expired, and
        // every other value, -1 included, shows unknown.
        when (ConsultDiagnoseStatusManager.status) {
            1 -> {
                stateText.text = "进行中"
                img.setImageResource(R.mipmap.float_f1_icon3)
            }
            10 -> {
                stateText.text = "进行中"
                img.setImageResource(R.mipmap.float_f1_icon3)
            }
            4 -> {
                stateText.text = "待发起"
                img.setImageResource(R.mipmap.float_f1_icon2)
            }
            7 -> {
                stateText.text = "已失效"
                img.setImageResource(R.mipmap.float_f1_icon1)
            }
            else -> {
                stateText.text = "未知"
                img.setImageResource(R.mipmap.float_f1_icon1)
            }
        }
    }

    /**
     * Anchors the badge to the bottom-right corner of a FrameLayout, 16 dp from the right edge and
     * 100 dp above the bottom, sized to its content.
     */
    fun getLayoutParams(): FrameLayout.LayoutParams {
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.RIGHT or Gravity.BOTTOM
        lp.setMargins(0, 0, QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(100));
        return lp
    }
}
