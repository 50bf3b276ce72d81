/*
 * Shows a bottom sheet with a doctor's profile and up to two consult options, 3D size judgment and
 * video consult, each with its price and a button whose label depends on the doctor's status. Call
 * init() first: it builds the dialog, sizes its window and binds every view field that the later
 * steps fill. show(employeeId) opens the dialog, then requests the doctor's diagnose settings as a
 * protobuf message. The reply arrives on the main thread and goes through the private
 * setData(setting, doctor), which fills the profile and picks which options appear. Taps on an
 * option pass its charge and interval to LaunchFaceDiagnoseManager.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.manager.LaunchFaceDiagnoseManager
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose

/**
 * Wraps one Dialog that is built once by init() and can be shown many times; each show() fetches
 * fresh settings and rewrites the same views.
 */
class LaunchDiagnoseDialog(val activity: Activity) {
    var layoutInflater = LayoutInflater.from(activity)//初始化视图容器
    var dialog: Dialog? = null//初始化自定义样式Dialog
    var dialogWindow: Window? = null//初始化Dialog的window
    var view: View? = null

    var closeBt: ImageView? = null//头部关闭按钮
    var doctorPhoto: QMUIRadiusImageView? = null//头像
    var doctorName: TextView? = null//姓名
    var doctorType: TextView? = null//身份
    var hospitalAddress: TextView? = null//所属医院
    var gradeText: TextView? = null //评分
    var text1: TextView? = null //服务人数、方案数
    var text2: TextView? = null //备注：擅长

    var whatThrBt: TextView? = null//什么是3D尺寸判断
    var bt1: RelativeLayout? = null//3D尺寸判断
    var lineUpView: RelativeLayout? = null//排队
    var lineUpText: TextView? = null//排队
    var rightBt1: TextView? = null   //右侧按钮的文字
    var priceText1: TextView? = null //3D尺寸判断的免费 或 ￥/分钟

    var bt2: RelativeLayout? = null//视频会诊
    var rightBt2: TextView? = null
    var priceText2: TextView? = null//视频会诊的免费 或 ￥/分钟

    /**
     * Created with the same activity and set up at the end of init(); both option buttons hand
     * their launch work to it.
     */
    var launchFaceDiagnoseManager: LaunchFaceDiagnoseManager = LaunchFaceDiagnoseManager(activity)

    interface LaunchDiagnoseDialogCallback {
        fun onBt1Click(priceStr: String, doctor: Diagnose.AvailableDoctorInfo)
        fun onBt2Click(priceStr: String, doctor: Diagnose.AvailableDoctorInfo)
    }

    var launchDiagnoseDialogCallback: LaunchDiagnoseDialogCallback? = null


    /**
     * Must run before show(), because dialog, window and all view fields start out null. If it is
     * skipped, show() still sends the request, but every view update is a no-op through the safe
     * calls.
     */
    fun init() {
        //创建自定义样式的Dialog
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)

        //获取Dialog布局
        view = layoutInflater.inflate(R.layout.dialog_launch_diagnose, null)

        //设置Dialog布局
        if (dialog != null) dialog!!.setContentView(view!!)

        //获取Dialog的window
        dialogWindow = dialog!!.window ?: return

        //设置窗口大小及出现位置(底部弹出)
        dialogWindow?.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        // Integer division runs first, so 2000 px gives 2000 / 3 = 666, times 2 = 1332 rather than
        // 1333.
        lp?.height = QMUIDisplayHelper.getScreenHeight(activity) / 3 * 2
        dialogWindow?.attributes = lp

        //这一步是填充dialog中的子view
        initView()
        //初始化点击监听
        initClick()

        // Runs after the views are bound, at the end of setup, so the manager is ready before any
        // option button can be tapped.
        launchFaceDiagnoseManager.init()
    }

    fun initView() {
        //关闭按钮
        closeBt = view?.findViewById(R.id.closeBt)

        //获取头像组件
        doctorPhoto = view?.findViewById(R.id.doctorPhoto)
        //获取姓名组件
        doctorName = view?.findViewById(R.id.doctorName)
        //获取身份组件
        doctorType = view?.findViewById(R.id.doctorType)

        //获取所属医院
        hospitalAddress = view?.findViewById(R.id.hospitalAddress)

        gradeText = view?.findViewById(R.id.gradeText)

        text1 = view?.findViewById(R.id.text1)
        text2 = view?.findViewById(cn.jzvd.R.id.text2)

        whatThrBt = view?.findViewById(R.id.whatThrBt)
        bt1 = view?.findViewById(R.id.bt1)

        lineUpView = view?.findViewById(R.id.lineUpView)
        lineUpText = view?.findViewById(R.id.lineUpTexts)
        rightBt1 = view?.findViewById(R.id.rightBt1)
        priceText1 = view?.findViewById(R.id.priceText1)

        bt2 = view?.findViewById(R.id.bt2)
        rightBt2 = view?.findViewById(R.id.rightBt2)
        priceText2 = view?.findViewById(R.id.priceText2)

    }

    private fun initClick() {
        // The close icon goes through dismiss(), so it gets the same finishing-activity check.
        closeBt?.setOnClickListener { this@LaunchDiagnoseDialog.dismiss() }
    }

    fun show(employeeId: String) {
        // Showing a dialog for an activity that is finishing can fail, so this returns early and
        // skips the request as well.
        if (activity.isFinishing) return
        if (dialog != null) dialog!!.show()
        // The request goes out on every show(), so the views are refreshed with current settings
        // each time the sheet opens.
        doctordiagnoseconf(employeeId)
    }

    fun setData(model: Diagnose.AvailableDoctorInfo) {

        //设置头像
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.avatar, doctorPhoto)
        //设置姓名
        var name = model.name
        // Names longer than four characters are cut: "ABCDEF" becomes "ABCD...". A name of exactly
        // four characters is kept as is.
        if (name.length > 4) name = name.substring(0, 4) + "..."
        doctorName?.text = name
        //设置身份
        doctorType?.text = CommonUtils.getDoctorType(model.doctorType)
        //个人中心
        doctorPhoto?.setOnClickListener {
            val employeeId = model.employeeId
            DoctorMainActivity.Start(activity, employeeId.toInt())
        }
        // Tapping the name fires the photo's click, so both open the same doctor page.
        doctorName?.setOnClickListener { doctorPhoto?.performClick() }
        //设置所属医院
        hospitalAddress?.text = model.hospitalName
        // The hospital page link is attached only when a hospital name exists; an empty name
        // leaves the text blank and sets no new listener.
        if (!TextUtils.isEmpty(model.hospitalName)) {
            hospitalAddress?.setOnClickListener {
                val hospitalId = model.hospitalId
                HospitalMainActivity.Start(activity, hospitalId.toInt())
            }
        }


        //评分
        gradeText?.text = model.score.toString()

        // Example: counts a and b give "服务人数" + format(a) + "  提供方案" + format(b), with two spaces
        // before the second label.
        text1?.text = "服务人数" + CommonUtils.getCountStyle1(model.peopleServedNum) +
                "  提供方案" + CommonUtils.getCountStyle1(model.programNum)

        //擅长
        if (!TextUtils.isEmpty(model.goodAtName)) {
            text2?.text = "擅长：" + model.goodAtName
        } else text2?.text = "擅长：无"


    }

    /**
     * Fills the shared profile part first, then sets the status text and the two option rows from
     * the server settings.
     */
    private fun setData(setting: Diagnose.DoctorDiagnoseSetting, doctor: Diagnose.AvailableDoctorInfo) {

        setData(doctor)

        //判断项目是否开放
        var show = true
        // The queue line is hidden first, so it shows only while the status is 2, even after an
        // earlier call showed it.
        lineUpView?.visibility = View.GONE
        // Status 1 means start now, 2 means join the queue, 3 means book ahead. Both buttons get
        // the same label in each case.
        when (doctor.status) {
            1 -> {
                //接诊中
                rightBt1?.text = "立即发起"
                rightBt2?.text = "立即发起"
            }
            2 -> {
                //排队
                lineUpView?.visibility = View.VISIBLE
                //设置“前面还有xx人排队，预计需等待xxx”的文字
                lineUpText?.text = lineText(setting.queueUserNum, setting.waitingTime)
                // A ClickableSpan only reacts to touch when the TextView has LinkMovementMethod.
                lineUpText?.movementMethod = LinkMovementMethod.getInstance()
                rightBt1?.text = "加入排队"
                rightBt2?.text = "加入排队"
            }
            3 -> {
                //预约
                rightBt1?.text = "立即预约"
                rightBt2?.text = "立即预约"
            }
            else -> {
                //其他状态不显示项目
                show = false
            }
        }

        if (show) {
            //3D尺寸判断
            if (setting.threedChargeInterval <= 0) {
                //项目没开放
                bt1?.visibility = View.GONE
                whatThrBt?.visibility = View.GONE
            } else {
                bt1?.visibility = View.VISIBLE
                whatThrBt?.visibility = View.VISIBLE
                whatThrBt?.setOnClickListener {
                    // Opens a help page served from the same file host, with query flags for
                    // in-app display.
                    val url = HttpMethodManger.fileUrl + "/h5/#/whats3d?isApp=true&isModel=true"
                    MyWebActivity.Start(activity, url, "")
                }
                //设置价格、时间、文字颜色
                if (CommonUtils.priceIsFree(setting.threedDiagCharge)) {
                    //免费
                    priceText1?.text = "免费/" + setting.threedChargeInterval + "分钟"
                    priceText1?.setTextColor(ContextCompat.getColor(activity, R.color.font_color1))
                } else {
                    priceText1?.text = "¥" + setting.threedDiagCharge +
                            "/" + setting.threedChargeInterval + "分钟"
                    priceText1?.setTextColor(ContextCompat.getColor(activity, R.color.red1))
                }
                //点击事件
                bt1?.setOnClickListener(object : NoMultipleClickListener() {
                    override fun onNoMultipleClick(v: View?) {
                        // Passes the same charge and interval values that the price label shows.
                        launchFaceDiagnoseManager.createThreeFD(doctor, setting.threedDiagCharge, setting.threedChargeInterval)
                    }
                })
            }
            //视频会诊
            if (setting.chargeInterval <= 0) {
                //项目没开放
                bt2?.visibility = View.GONE
            } else {
                bt2?.visibility = View.VISIBLE
                if (CommonUtils.priceIsFree(setting.diagCharge)) {
                    //免费
                    priceText2?.text = "免费/" + setting.chargeInterval + "分钟"
                    priceText2?.setTextColor(ContextCompat.getColor(activity, R.color.font_color1))
                } else {
                    priceText2?.text = "¥" + setting.diagCharge +
                            "/" + setting.chargeInterval + "分钟"
                    priceText2?.setTextColor(ContextCompat.getColor(activity, R.color.red1))
                }
                bt2?.setOnClickListener(object : NoMultipleClickListener() {
                    override fun onNoMultipleClick(v: View?) {
                        launchFaceDiagnoseManager.createVideoFD(doctor, setting.diagCharge, setting.chargeInterval)
                    }
                })
            }
        }
    }


    /**
     * 获取医生在线诊疗设置
     */
    private fun doctordiagnoseconf(employeeId: String) {
        // Builds the protobuf request that carries only the employee id.
        val request = Diagnose.DoctorDiagnoseConfReq.newBuilder().apply {
            setEmployeeId(employeeId)
        }.build()


        // The body is the raw serialized protobuf bytes, sent as octet-stream rather than JSON.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val listener = object : ResultCallbackListener<Diagnose.DoctorDiagnoseConfResp>() {
            override fun onNext(t: Diagnose.DoctorDiagnoseConfResp) {
                // When the shared handler rejects the base error code, the method returns and the
                // views keep their earlier content.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                setData(t.data, t.doctor)
            }

            // Transport errors go to the shared handler only; the dialog stays open with whatever
            // it showed before.
            override fun onError(e: Throwable) = HttpResultCallback.onError(e)

            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}
        }

        // The request runs on the IO scheduler and the result is observed on the main thread, so
        // setData can touch views directly.
        val ob = HttpMethodManger.instances.apiService.doctordiagnoseconf(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(ob, listener)
    }


    /**
     * Uses the same finishing-activity check as show(), so close taps on a finishing activity do
     * nothing.
     */
    fun dismiss() {
        if (activity.isFinishing) return
        if (dialog != null) dialog!!.dismiss()
    }

    /**
     * Builds "前面还有{num}人排队，预计需等待{time}". Example: 3 and "10分钟" give "前面还有3人排队，预计需等待10分钟", with
     * "3人" in button_color and "10分钟" in red_ffb139.
     */
    private fun lineText(num: Int, time: String): SpannableStringBuilder {
        val spannableStringBuilder =
                SpannableStringBuilder()
        spannableStringBuilder.append("前面还有")
        val numStr = "${num}人"
        val spannableString = SpannableString(numStr)
        // The click handler is empty; the span is used for its drawing hook, which removes the
        // underline and sets the color.
        val clickableSpanOne1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(
                        activity,
                        R.color.button_color
                )
            }
        }
        // The span covers the whole count-plus-unit text, from index 0 to its length.
        spannableString.setSpan(clickableSpanOne1, 0, numStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(spannableString)
        spannableStringBuilder.append("排队，预计需等待")
        val spannableString1 = SpannableString(time)
        val clickableSpanOne2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(activity, R.color.red_ffb139)
            }
        }
        // If time is empty, the span covers zero characters, and only the fixed text shows after
        // "等待".
        spannableString1.setSpan(clickableSpanOne2, 0, time.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(spannableString1)
        return spannableStringBuilder
    }


}
