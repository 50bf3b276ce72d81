/*
 * Runs a bottom-sheet dialog where the user confirms age and sex, picks demand items, and submits
 * either a hospital registration or a free online consultation. Callers run init first, then
 * setData1 with a hospital id, then show with a type. init builds the window and wires the views
 * and clicks. setData1 fetches the input configuration that fills the category grid. show records
 * which request the submit button will send. Tapping a category puts its kinds into the label
 * view, and the selected labels become the comma-joined itemKind of the request. A successful
 * submit closes this sheet, refreshes consult status and opens a ClinicalReceptionDialog with the
 * response data.
 */
package com.landelia.android.activity.consultDiagnose.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.adapter.ThreeDimensionalTypeSelectAdapter
import com.landelia.android.activity.consultDiagnose.manager.ConsultDiagnoseStatusManager
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.baseHttp.model.UserTokenModel
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UpdateUserMessageManager
import com.landelia.android.view.LoadingForCommonDialog
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer
import wellalia.Diagnose.DemandItemInfo
import wellalia.Diagnose.DemandItemKindInfo
import wellalia.Diagnose.DiagnoseInputConfReq
import wellalia.Diagnose.DiagnoseInputConfResp
import wellalia.Diagnose.FreeOnlineConsultationReq
import wellalia.Diagnose.FreeOnlineConsultationResp
import wellalia.Diagnose.HospitalRegistrationReq
import wellalia.Diagnose.HospitalRegistrationResp

class LaunchDiagnoseGratisDialog(val activity: Activity) {
    /**
     * Created lazily after the first successful submit and reused by later ones from either
     * request path.
     */
    private var clinicalReceptionDialog: ClinicalReceptionDialog? = null
    var layoutInflater = LayoutInflater.from(activity)
    var view: View? = null
    var dialogWindow: Window? = null
    private var userMessage: Customer.CustomerInfo? = null
    var dialog: Dialog? = null
    var userAge: TextView? = null
    var closeBt: ImageView? = null
    var typeRecyclerView: RecyclerView? = null
    var threeDimensionalTypeSelectAdapter: ThreeDimensionalTypeSelectAdapter? = null
    var labelsView: LabelsView? = null
    var boyBt: LinearLayout? = null
    var boyImg: ImageView? = null
    var boyText: TextView? = null
    var girlBt: LinearLayout? = null
    var girlImg: ImageView? = null
    var girlText: TextView? = null
    var selectSex = 1
    var agreeBt: LinearLayout? = null
    var agreeImg: ImageView? = null
    /**
     * Starts true, so the consent box begins checked; both submit paths return early with a toast
     * while it is false.
     */
    var isAgree = true
    var msgText: TextView? = null
    var bt: TextView? = null
    /**
     * Set by show; the submit button sends a hospital registration for 1, a free consultation for
     * 2, and nothing for any other value.
     */
    var type = 0
    /**
     * Kept by setData1 so the registration request targets the same hospital whose configuration
     * filled the grid.
     */
    private var hospitalId = ""

    /**
     * Must run before setData1 and show, because it creates the dialog, the views and the adapter
     * those calls write into; until then those fields stay null.
     */
    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_launch_diagnose_gratis, null)
        dialog!!.setContentView(view!!)
        // Returns early when the dialog has no window, which also skips initView and initClick and
        // leaves every view field null.
        dialogWindow = dialog!!.window ?: return
        dialogWindow!!.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow!!.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // Takes three quarters of the screen height, e.g. a 2400 px screen gives 1800 px; with
        // full width and bottom gravity the dialog sits as a sheet.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        dialogWindow!!.attributes = lp
        initView()
        initClick()
    }

    fun initView() {
        userMessage = UserMessageManager.getUserMessage(activity)
        // The loading dialog is created here, though its field is declared further down, and both
        // submit requests show and dismiss it.
        loadingDialog = LoadingForCommonDialog(activity)
        loadingDialog!!.init()
        userAge = view?.findViewById(R.id.userAge)
        closeBt = view?.findViewById(R.id.closeBt)
        typeRecyclerView = view?.findViewById(R.id.typeRecyclerView)
        // Lays out category cells in five vertical columns; the decoration below adds 8 dp spacing
        // for the same five-column count.
        val layoutManager = StaggeredGridLayoutManager(
            5,
            StaggeredGridLayoutManager.VERTICAL
        )
        typeRecyclerView?.setLayoutManager(layoutManager)
        typeRecyclerView?.setFocusableInTouchMode(false)
        val itemDecoration = GridSpacingItemDecoration(
            QMUIDisplayHelper.dp2px(activity, 8),
            5
        )
        typeRecyclerView?.addItemDecoration(itemDecoration)
        threeDimensionalTypeSelectAdapter = ThreeDimensionalTypeSelectAdapter(activity)
        typeRecyclerView?.setAdapter(threeDimensionalTypeSelectAdapter)
        labelsView = view?.findViewById(R.id.labelsView)
        boyBt = view?.findViewById(R.id.boyBt)
        boyImg = view?.findViewById(R.id.boyImg)
        boyText = view?.findViewById(R.id.boyText)
        girlBt = view?.findViewById(R.id.girlBt)
        girlImg = view?.findViewById(R.id.girlImg)
        girlText = view?.findViewById(R.id.girlText)
        agreeBt = view?.findViewById(R.id.agreeBt)
        agreeImg = view?.findViewById(R.id.agreeImg)
        msgText = view?.findViewById(R.id.msgText)
        // Builds the consent text as two grey runs around a blue statement title; the try keeps a
        // parsing failure from stopping the rest of view setup.
        if (msgText != null) {
            try {
                msgText!!.setText(Html.fromHtml("<font color='#595959'>已阅读并同意</font><font color='#3399FF'>" + "《个人信息保护声明》" + "</font><font color='#595959'>，同意医疗机构根据面诊 为我定制专属变美方案</font>"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A tap anywhere in the consent text opens the statement page, not only the blue title.
        msgText?.setOnClickListener {
            MyWebActivity.Start(activity, "https://www.baidu.com", "")
        }
        bt = view?.findViewById(R.id.bt)
        userAge?.setText(CommonUtils.getAge(userMessage?.birthday.toString()).toString())
        // Styles the sex buttons from the stored gender; with no user the fallback 0 reaches the
        // branch that dims both buttons.
        setSexType(userMessage?.gender ?: 0)
    }

    /**
     * Restyles both buttons: 1 fills the boy button and dims the girl one, 2 does the reverse, and
     * any other value dims both; each branch also rewrites selectSex.
     */
    private fun setSexType(type: Int) {
        when (type) {
            1 -> {
                boyBt?.setBackgroundResource(R.drawable.boy_style1)
                boyImg?.setImageResource(R.mipmap.boy_icon2)
                boyText?.setTextColor(ContextCompat.getColor(activity, R.color.white))
                girlBt?.setBackgroundResource(R.drawable.girl_style2)
                girlImg?.setImageResource(R.mipmap.gril_icon)
                girlText?.setTextColor(ContextCompat.getColor(activity, R.color.black2))
                selectSex = 2
            }
            2 -> {
                boyBt?.setBackgroundResource(R.drawable.boy_style2)
                boyImg?.setImageResource(R.mipmap.boy_icon)
                boyText?.setTextColor(ContextCompat.getColor(activity, R.color.black2))
                girlBt?.setBackgroundResource(R.drawable.girl_style1)
                girlImg?.setImageResource(R.mipmap.gril_icon2)
                girlText?.setTextColor(ContextCompat.getColor(activity, R.color.white))
                selectSex = 1
            }
            else -> {
                boyBt?.setBackgroundResource(R.drawable.boy_style2)
                boyImg?.setImageResource(R.mipmap.boy_icon)
                boyText?.setTextColor(ContextCompat.getColor(activity, R.color.black2))
                girlBt?.setBackgroundResource(R.drawable.girl_style2)
                girlImg?.setImageResource(R.mipmap.gril_icon)
                girlText?.setTextColor(ContextCompat.getColor(activity, R.color.black2))
                selectSex = 3
            }
        }
    }

    private fun initClick() {
        closeBt?.setOnClickListener { dismiss() }
        // Opens a year-month-day wheel picker; on confirm the age text is recomputed from the
        // picked date and the date is sent through UpdateUserMessageManager.
        userAge?.setOnClickListener {
            //默认选中1990年1月1日
            val selectedDate = Calendar.getInstance()
            // Calendar.set takes a 0-based month, so this preselects 1 January 1990.
            selectedDate[1990, 0] = 1
            //起始时间
            val startDate = Calendar.getInstance()
            startDate[1900, 1] = 1
            //结束时间为当前时间
            val endDate = Calendar.getInstance()
            //设置起始时间和结束时间
            val pvTimewheelview = TimePickerBuilder(activity) { date: Date, v: View? ->//选中事件回调
                val nowTime = CommonUtils.getTime(date)
                userAge?.setText(CommonUtils.getAge(nowTime).toString())
                val manager = UpdateUserMessageManager()
                manager.updateMessage(6, nowTime)
            }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确认")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTextColorCenter(Color.BLACK)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(ContextCompat.getColor(activity, R.color.red1))
                .setCancelColor(ContextCompat.getColor(activity, R.color.black3))
                .setRangDate(startDate, endDate)
                .setDecorView(view as ViewGroup).isCenterLabel(false).build()

            // The preselected date is applied before show so the wheels open on it.
            pvTimewheelview.setDate(selectedDate)
            pvTimewheelview.show()
        }
        boyBt?.setOnClickListener {
            // Restyles the buttons locally and also sends the same value 1 as the stored gender,
            // so the screen and the saved profile agree.
            setSexType(1)
            val manager = UpdateUserMessageManager()
            manager.updateMessage(4, "1")
        }
        girlBt?.setOnClickListener {
            setSexType(2)
            val manager = UpdateUserMessageManager()
            manager.updateMessage(4, "2")
        }

        threeDimensionalTypeSelectAdapter?.setThreeDimensionalTypeSelectAdapterCallback(
            object : ThreeDimensionalTypeSelectAdapter.ThreeDimensionalTypeSelectAdapterCallback {
                override fun onClickCallback(model: DemandItemInfo) {
                    // Each category tap replaces the labels with that category's kinds and resets
                    // the selection, so picks from an earlier category are dropped.
                    setLabelsData(labelsView!!, model.kindsList)
                }
            }
        )

        // Only the check image toggles consent; the image and the flag always change together.
        agreeImg?.setOnClickListener {
            if (isAgree) {
                isAgree = false
                agreeImg?.setImageResource(R.mipmap.xiaogou2_h)
            } else {
                agreeImg?.setImageResource(R.mipmap.xiaogou2)
                isAgree = true
            }
        }

        // Both request methods check consent and label selection themselves, so this dispatch only
        // picks the request by type.
        bt?.setOnClickListener {
            if (type == 1) {
                hospitalregistration(hospitalId)
            }
            if (type == 2) {
                freeonlineconsultation()
            }
        }
    }

    //得到数据
    fun setData1(hospitalId: String) {
        this.hospitalId = hospitalId
        // Fetches the configuration for this hospital; the grid is filled when the response
        // arrives on the main thread.
        diagnoseinputconf(hospitalId)
    }

    //请求问诊输入配置
    private fun diagnoseinputconf(hospitalId: String) {
        val builder = DiagnoseInputConfReq.newBuilder()
        val accountMessage: UserTokenModel? = UserTokenManager.getAccountMessage()
        // The account id is turned into text here, while the submit requests pass it as is.
        val result = builder
            .setCustomerId(accountMessage?.accountId.toString())
            .setHospitalId(hospitalId)
            .build()
        // The serialized protobuf bytes are sent as a raw octet-stream body.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            result.toByteArray()
        )
        val callbackListener: ResultCallbackListener<DiagnoseInputConfResp> =
            object : ResultCallbackListener<DiagnoseInputConfResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onNext(response: DiagnoseInputConfResp) {
                    val code = response.base.errCode
                    val msg = response.base.errMsg
                    // When HttpResultCallback.onNext rejects the response code, the grid keeps its
                    // previous contents.
                    if (!HttpResultCallback.onNext(code, msg)) {
                        return
                    }
                    // Each demand item becomes one grid cell, and a tap on it fires the adapter
                    // callback wired in initClick.
                    threeDimensionalTypeSelectAdapter?.setData(response.data.demandItemsList)
                }

                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
            }
        // The network work runs on the io scheduler and results are delivered on the main thread,
        // because the callbacks update views.
        val observable = HttpMethodManger.getInstances().getApiService().diagnoseinputconf(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, callbackListener)
    }

    private var loadingDialog: LoadingForCommonDialog? = null

    //到院登记接口
    private fun hospitalregistration(hospitalId: String) {
        // Consent is checked before the label selection, so a user who has done neither sees only
        // the consent toast.
        if (!isAgree) {
            ToastManager.imageToastError("请阅读并同意《个人信息保护声明》")
            return
        }
        // The selected data are the DemandItemKindInfo objects passed to setLabels, which is why
        // each element is cast below.
        val kindsList = labelsView!!.getSelectLabelDatas<Any>()
        if (kindsList.size < 1) {
            ToastManager.imageToastError("请选择需求项目")
            return
        }
        var itemKind = ""
        // Joins the kind ids with commas and then drops the trailing one, e.g. ids 3 and 7 build
        // "3,7," and then become "3,7".
        for (i in kindsList) {
            itemKind = itemKind + (i as DemandItemKindInfo).kindId + ","
        }
        if (!TextUtils.isEmpty(itemKind)) {
            val lastIndex = itemKind.length - 1
            itemKind = itemKind.substring(0, lastIndex)
        }
        val builder = HospitalRegistrationReq.newBuilder()
        val accountMessage: UserTokenModel? = UserTokenManager.getAccountMessage()
        // The registration type is fixed at 1 and the visit date is the current time from
        // CommonUtils.
        val result = builder
            .setCustomerId(accountMessage?.accountId)
            .setHospitalId(hospitalId)
            .setType(1)
            .setToHospitalDate(CommonUtils.getNowTime1())
            .setItemKind(itemKind)
            .build()
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            result.toByteArray()
        )
        val callbackListener: ResultCallbackListener<HospitalRegistrationResp> =
            object : ResultCallbackListener<HospitalRegistrationResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                // The loading dialog is dismissed on every outcome: error, rejected code, success
                // and completion.
                override fun onNext(response: HospitalRegistrationResp) {
                    val code = response.base.errCode
                    val msg = response.base.errMsg
                    if (!HttpResultCallback.onNext(code, msg)) {
                        loadingDialog?.dismiss()
                        return
                    }
                    loadingDialog?.dismiss()
                    // The reception dialog is built and initialised once, and stays in place for
                    // later submits.
                    if (clinicalReceptionDialog == null) {
                        clinicalReceptionDialog = ClinicalReceptionDialog(activity)
                        clinicalReceptionDialog?.init()
                    }
                    // Closes this sheet, then refreshes consult status, then shows the reception
                    // dialog with the response payload.
                    dismiss()
                    ConsultDiagnoseStatusManager.searchStatus()
                    clinicalReceptionDialog?.showStart(response.data)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }

                // The loading dialog appears when the subscription starts, before the request goes
                // out.
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }
            }
        val observable = HttpMethodManger.getInstances().getApiService().hospitalregistration(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, callbackListener)
    }

    //赠送问诊
    private fun freeonlineconsultation() {
        // Uses the same consent check, selection check and itemKind joining as
        // hospitalregistration, but the request carries only the customer id and item kinds, with
        // no hospital.
        if (!isAgree) {
            ToastManager.imageToastError("请阅读并同意《个人信息保护声明》")
            return
        }
        val kindsList = labelsView!!.getSelectLabelDatas<Any>()
        if (kindsList.size < 1) {
            ToastManager.imageToastError("请选择需求项目")
            return
        }
        var itemKind = ""
        for (i in kindsList) {
            itemKind = itemKind + (i as DemandItemKindInfo).kindId + ","
        }
        if (!TextUtils.isEmpty(itemKind)) {
            val lastIndex = itemKind.length - 1
            itemKind = itemKind.substring(0, lastIndex)
        }
        val builder = FreeOnlineConsultationReq.newBuilder()
        val accountMessage: UserTokenModel? = UserTokenManager.getAccountMessage()
        val result = builder
            .setCustomerId(accountMessage?.accountId)
            .setItemKind(itemKind)
            .build()
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            result.toByteArray()
        )
        val callbackListener: ResultCallbackListener<FreeOnlineConsultationResp> =
            object : ResultCallbackListener<FreeOnlineConsultationResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                // Success handling matches the registration path: it reuses the same reception
                // dialog and closes this sheet before showing it.
                override fun onNext(response: FreeOnlineConsultationResp) {
                    val code = response.base.errCode
                    val msg = response.base.errMsg
                    if (!HttpResultCallback.onNext(code, msg)) {
                        loadingDialog?.dismiss()
                        return
                    }
                    loadingDialog?.dismiss()
                    if (clinicalReceptionDialog == null) {
                        clinicalReceptionDialog = ClinicalReceptionDialog(activity)
                        clinicalReceptionDialog?.init()
                    }
                    dismiss()
                    ConsultDiagnoseStatusManager.searchStatus()
                    clinicalReceptionDialog?.showStart(response.data)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }
            }
        val observable =
            HttpMethodManger.getInstances().getApiService().freeonlineconsultation(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, callbackListener)
    }

    private fun setLabelsData(
        labelsView: LabelsView,
        kindsList: List<DemandItemKindInfo>
    ) {
        // Kinds with empty names are skipped so no blank labels appear.
        val list = ArrayList<DemandItemKindInfo>()
        for (i in kindsList.indices) {
            if (!TextUtils.isEmpty(kindsList[i].name)) {
                list.add(kindsList[i])
            }
        }
        // When nothing is left the labels are cleared, so a submit then stops at the
        // empty-selection toast.
        if (list.isEmpty()) {
            labelsView.setLabels(ArrayList())
        } else {
            labelsView.setLabels(
                list,
                object : LabelsView.LabelTextProvider<DemandItemKindInfo?> {
                    override fun getLabelText(
                        label: TextView,
                        position: Int,
                        data: DemandItemKindInfo?
                    ): CharSequence {
                        return data?.name.toString()
                    }
                }
            )
            // Preselects the first label, so right after a category is chosen a submit always has
            // at least one kind.
            labelsView.setSelects(0)
        }
    }

    /**
     * The type must be set here before the user can submit; show does nothing while the activity
     * is finishing, or before init when the dialog is still null.
     */
    fun show(type: Int) {
        this.type = type
        if (!activity.isFinishing) {
            dialog?.show()
        }
    }

    /**
     * Also called after a successful submit and by the close button; it does nothing while the
     * activity is finishing.
     */
    fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }
}
