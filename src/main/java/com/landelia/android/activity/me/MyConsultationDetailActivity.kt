/*
 * Shows one consultation ("面诊单") in detail. Start passes a diagnoseId extra, initData reads it,
 * and diagnoseInfo sends it as a protobuf DiagnoseInfoReq. The DiagnoseInfoResp then fills the
 * doctor, hospital, customer and timing views on the main thread. Two bottom buttons are rewired
 * on every response: one depends on the size of the programs list, the other on commentId. The
 * same request runs again when a "ConsultDiagnoseEvaluateSubmitSuccess" event arrives, so the
 * evaluation button can change after a submit.
 */
package com.landelia.android.activity.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseEvaluateActivity
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseEvaluateDetailActivity
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_consultation_detail.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose.DiagnoseInfoReq
import wellalia.Diagnose.DiagnoseInfoResp

class MyConsultationDetailActivity : BaseActivity() {
    /**
     * Empty until initData sets it, then shared by the event refresh and by the click handlers
     * that open the scheme and evaluation screens.
     */
    private var diagnoseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        this.init(this, R.layout.activity_my_consultation_detail)
    }

    override fun initView() {
        titleText.text = "面诊单"
    }

    override fun initData() {
        // Calling toString on a missing extra yields the text "null" rather than throwing, so that
        // text would be sent as the id.
        diagnoseId = intent.getStringExtra("diagnoseId").toString()
        diagnoseInfo(diagnoseId)
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // A null event or any other code matches no branch and is ignored.
        when(messageEvent?.code) {
            "ConsultDiagnoseEvaluateSubmitSuccess" -> {
                diagnoseInfo(diagnoseId)
            }
        }
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

    }


    /**
     * 面诊单详情
     */
    private fun diagnoseInfo(diag_id: String) {
        val builder = DiagnoseInfoReq.newBuilder()
        builder.diagnoseId = diag_id
        val req = builder.build()
        // The protobuf message is serialized to raw bytes and posted unchanged as an
        // application/octet-stream body.
        val bodyByte = req.toByteArray()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), bodyByte)
        // The call runs on the IO scheduler and results come back on the main thread, which lets
        // onNext write to views directly.
        val observable = HttpMethodManger.getInstances().apiService.diagnoseInfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val observer = object : ResultCallbackListener<DiagnoseInfoResp>() {
            override fun onSubscribe(d: Disposable) {}
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }
            override fun onNext(t: DiagnoseInfoResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // When this returns false, the response is dropped and the views keep their
                // current contents.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }
                // Any exception while binding is only printed, so views set before the failing
                // line stay updated and the rest keep their old values.
                try {
                    val data = t.data
                    // 医生
                    GlideLoadUtils.loadImage(
                        HttpMethodManger.getFileUrl() + "/" + data.employeePhoto,
                        doctorPhoto
                    )
                    doctorName.text = data.employeeName
                    doctorType.text = CommonUtils.getDoctorType(data.employeeType)
                    doctorBt.setOnClickListener {
                        // The id conversion runs when the button is tapped, which is outside this
                        // try block.
                        DoctorMainActivity.Start(context, data.employeeId.toInt())
                    }

                    // 机构
                    hospitalAddress.text = data.hospitalName

                    // 信息
                    userName.text = data.customerName
                    userAge.text = data.age
                    // Example: gender 1 shows 男, 2 shows 女, and 0 or any other value shows 未知.
                    when(data.gender) {
                        1 -> {
                            userSex.text = "男"
                        }

                        2 -> {
                            userSex.text = "女"
                        }

                        else -> {
                            userSex.text = "未知"
                        }
                    }
                    userNeed.text = data.itemNames
                    // 项目备注
                    if (TextUtils.isEmpty(data.demandNotes)) {
                        userNeedText.text = "无"
                    } else {
                        userNeedText.text = data.demandNotes
                    }
                    // 开始时间
                    userStartTime.text = data.diagTime
                    userUseTime.text = data.diagDuration

                    // 底部菜单
                    // 确诊
                    if (data.programsList.size >= 1) {
                        bt1Text.text = "${data.programsList.size}个方案"
                        val drawable = ContextCompat.getDrawable(context, R.mipmap.arrow_icon5)
                        // setCompoundDrawables draws the drawable within its own bounds, so
                        // without these bounds the arrow would have zero size.
                        drawable?.setBounds(
                            0,
                            0,
                            drawable.minimumWidth,
                            drawable.minimumHeight
                        )
                        bt1Text.setCompoundDrawables(null, null, drawable, null)
                        bt1.setOnClickListener {
                            MyConsultationSchemeDetailActivity.Start(context, diagnoseId)
                        }
                    } else {
                        bt1Text.text = "暂无方案"
                        bt1Text.setCompoundDrawables(null, null, null, null)
                        bt1.setOnClickListener(null)
                    }
                    // commentId is read from the top level of the response, not from data. A value
                    // of 0 is treated as not yet evaluated and opens the evaluation form; any
                    // other value opens the existing evaluation.
                    if (t.commentId == 0L) {
                        bt2Text.text = "待评价"
                        bt2.setOnClickListener {
                            ConsultDiagnoseEvaluateActivity.Start(context, diagnoseId)
                        }
                    } else {
                        bt2Text.text = "已评价"
                        bt2.setOnClickListener {
                            ConsultDiagnoseEvaluateDetailActivity.Start(context, diagnoseId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onComplete() {}

        }
        // The observable and observer are handed to HttpMethodManger together here; nothing above
        // this line starts the request.
        HttpMethodManger.getInstances().start(observable, observer)
    }


    companion object {
        fun Start(activity: Context?, diagnoseId: String) {
            // A null context makes this a no-op.
            if (activity == null) return
            val intent = Intent(activity, MyConsultationDetailActivity::class.java)
            // This key must match the one initData reads.
            intent.putExtra("diagnoseId", diagnoseId)
            activity?.startActivity(intent)
        }
    }
}
