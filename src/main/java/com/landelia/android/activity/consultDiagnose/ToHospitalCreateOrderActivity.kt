/*
 * Lets a logged-in user book a hospital visit. It shows the hospital header, the user's profile
 * fields, a grid of demand items with their kinds as selectable labels, a visit-date field and a
 * notes box, then submits a registration request. initData starts the hospital-info and
 * input-config requests and binds the cached profile at once. The adapter's item callback fills
 * the label view, and the submit button reads the selected labels, the notes and the date label's
 * text. The subscribeDialog and adapter callbacks in initClick attach only if initView has already
 * created those objects. Profile edits go out through other screens and UpdateUserMessageManager,
 * and changes come back as message events that rebind the profile.
 */
package com.landelia.android.activity.consultDiagnose

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.consultDiagnose.adapter.ThreeDimensionalTypeSelectAdapter
import com.landelia.android.activity.consultDiagnose.dialog.SelectSexDialog
import com.landelia.android.activity.consultDiagnose.dialog.SubscribeDialog
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.me.MyConsultationListActivity
import com.landelia.android.activity.setting.UpdateNameTextActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UpdateUserMessageManager
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_to_hospital_create_order.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer.CustomerInfo
import wellalia.Diagnose.DemandItemInfo
import wellalia.Diagnose.DemandItemKindInfo
import wellalia.Diagnose.DiagnoseInputConfReq
import wellalia.Diagnose.DiagnoseInputConfResp
import wellalia.Diagnose.HospitalRegistrationReq
import wellalia.Diagnose.HospitalRegistrationResp
import wellalia.Hospital.GetHospitalInfoReq
import wellalia.Hospital.GetHospitalInfoResp
import wellalia.Hospital.HospitalInfo

class ToHospitalCreateOrderActivity : BaseActivity() {

    /**
     * Created on the first tap of the sex field and then reused, so its callbacks are registered
     * only once.
     */
    var selectSexDialog: SelectSexDialog? = null
    /**
     * Built in initView and shown only after a successful registration; initClick attaches its
     * callback through a safe call, so initView must run first.
     */
    var subscribeDialog: SubscribeDialog? = null
    /**
     * Starts empty and is filled by the diagnoseinputconf response; tapping an item hands that
     * item's kinds to setLabelsData.
     */
    var threeDimensionalTypeSelectAdapter: ThreeDimensionalTypeSelectAdapter? = null

    /**
     * Cached profile loaded in initData and replaced by RefreshUserMessage events; registration
     * validation checks these fields, not the text shown on screen.
     */
    private var userMessage: CustomerInfo? = null

    /**
     * Sent as a string in the input-config and registration requests, but converted with toInt for
     * the hospital-info request and for opening the hospital page.
     */
    private var hospitalId = ""

    var toHospitalTimeStr = ""

    companion object {
        /**
         * When the user is not logged in, this opens the login screen and returns without
         * launching the booking screen; with a null activity, startActivity is skipped by the safe
         * call.
         */
        fun Start(activity: Activity?, hospitalId: String) {
            if (!UserTokenManager.isLogin()) {
                LoginActivity.StartCanBack(activity)
                return
            }
            val intent = Intent(activity, ToHospitalCreateOrderActivity::class.java)
            intent.putExtra("hospitalId", hospitalId)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configures the status bar before init sets up the layout.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_to_hospital_create_order)
    }

    override fun initView() {
        // The hospital id comes from the extra that Start puts in the intent.
        hospitalId = intent.getStringExtra("hospitalId").toString()
        // Five columns with an 8dp gap between cells, converted to pixels for the current display.
        val spanCount = 5
        val spacing = QMUIDisplayHelper.dp2px(activity, 8)
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(
            spanCount,
            StaggeredGridLayoutManager.VERTICAL,
        )
        typeRecyclerView.layoutManager = staggeredGridLayoutManager
        typeRecyclerView.isFocusableInTouchMode = false
        val itemDecoration = GridSpacingItemDecoration(
            spacing,
            spanCount,
        )
        typeRecyclerView.addItemDecoration(itemDecoration)

        // The adapter is built once here; its data arrives later from diagnoseinputconf.
        threeDimensionalTypeSelectAdapter = ThreeDimensionalTypeSelectAdapter(context)
        typeRecyclerView.adapter = threeDimensionalTypeSelectAdapter

        // init is called once here, and later calls only show the dialog and set its content.
        subscribeDialog = SubscribeDialog(activity)
        subscribeDialog?.init()
    }

    override fun initData() {
        // The profile is read from the local cache, so the fields can be filled before any network
        // response.
        userMessage = UserMessageManager.getUserMessage(context)

        // The two requests run independently and update separate views, so either can finish
        // first; bindUserMsg fills the profile at once without waiting for them.
        hospitalInfo(hospitalId)

        bindUserMsg()

        diagnoseinputconf()
    }

    private fun setHospitalData(model: HospitalInfo) {
        // The logo URL is the file base URL, a slash, then the hospital's logoImg path.
        GlideLoadUtils.loadImage(
            HttpMethodManger.fileUrl + "/" + model.logoImg,
            hospitalPhoto,
        )
        hospitalName.text = model.name
        hospitalAddress.text = model.addr
        // Distance text is computed from the hospital coordinate by LocationUtils.
        distanceText.text = LocationUtils.getDistanceStr(model.coordinate)

        // Photo and name open the hospital page, and address and distance open the map; the name
        // and distance forward through performClick, so each pair shares one handler. These
        // listeners exist only after a successful hospital-info response.
        hospitalPhoto.setOnClickListener {
            HospitalMainActivity.Start(context, hospitalId.toInt())
        }
        hospitalName.setOnClickListener {
            hospitalPhoto.performClick()
        }
        hospitalAddress.setOnClickListener {
            LocationMapActivity.Start(context, model.name, model.addr, model.coordinate)
        }
        distanceText.setOnClickListener {
            hospitalAddress.performClick()
        }
    }

    private fun bindUserMsg() {
        userName.text = userMessage?.name
        // Age is derived from the birthday text by CommonUtils.getAge and shown as a number.
        userAge.text = CommonUtils.getAge(userMessage?.birthday.toString()).toString()
        // Gender code 1 and code 2 each get their own label; any other value, including null when
        // no profile is cached, shows the third label.
        when (userMessage?.gender) {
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
        userPhone.text = userMessage?.phone

        // bindUserMsg also runs on every RefreshUserMessage event, so each profile refresh resets
        // the date label to the earliest selectable day.
        val minDate = getMinSelectTime()
        // This text is parsed back by getTimeLong3 on submit, so the format from getTime must be
        // one that parser accepts.
        goHospitalTime.text = CommonUtils.getTime(minDate.time)
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)

        // The event data is cast to CustomerInfo, so the sender of this code must attach one.
        if (messageEvent?.code == "RefreshUserMessage") {
            userMessage = messageEvent.data as CustomerInfo
            bindUserMsg()
        }

        // Code "10001" matches the request code given to UpdateNameTextActivity below; the
        // returned name text is passed to updateMessage with field code 3.
        if (messageEvent?.code == "10001") {
            UpdateUserMessageManager().updateMessage(
                3,
                messageEvent.data.toString(),
            )
        }

        if (messageEvent?.code == "PaySuccessOrderForFD") {
        }
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        // The success dialog's action opens the consultation list and closes this screen, so the
        // user cannot return to the finished form.
        subscribeDialog?.setSubscribeDialogCallback( object: SubscribeDialog.SubscribeDialogCallback {
            override fun onClickCallback() {
                MyConsultationListActivity.Start(activity)
                finish()
            }
        })

        threeDimensionalTypeSelectAdapter?.setThreeDimensionalTypeSelectAdapterCallback(
            object : ThreeDimensionalTypeSelectAdapter.ThreeDimensionalTypeSelectAdapterCallback{
                // Each item tap replaces the labels with that item's kinds.
                override fun onClickCallback(model: DemandItemInfo) {
                    setLabelsData(selectLabelsView, model.kindsList)
                }
            }
        )

        userName.setOnClickListener {
            // The current name is passed as the starting text, and "10001" ties the reply to
            // onEventRefreshData.
            UpdateNameTextActivity.Start(activity, "10001", userName.text.toString().trim())
        }

        userAge.setOnClickListener {
            // The birthday picker allows dates from 1900 up to today and opens positioned at
            // endDate, which is not a range limit here.
            val startDate: Calendar = Calendar.getInstance()
            startDate.set(1900, 1, 1)
            val endDate: Calendar = Calendar.getInstance()
            endDate.set(1990, 0, 1)
            val nowDate: Calendar = Calendar.getInstance()

            val pvTime: TimePickerView = TimePickerBuilder(
                this,
                OnTimeSelectListener { date, v ->
                    val timeStr = CommonUtils.getTime(date)
                    // The picked date is sent with field code 6 and userAge is not set here; the
                    // age label changes only when a later RefreshUserMessage event rebinds the
                    // profile.
                    UpdateUserMessageManager().updateMessage(
                        6,
                        timeStr,
                    )
                },
            )
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确认")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTextColorCenter(Color.BLACK)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(
                    ContextCompat.getColor(
                        context,
                        R.color.red1,
                    ),
                )
                .setCancelColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black3,
                    ),
                )
                .setRangDate(startDate, nowDate)
                .isCenterLabel(false)
                .build()
            pvTime.setDate(endDate)
            pvTime.show()
        }

        userSex.setOnClickListener {
            if (selectSexDialog == null) {
                selectSexDialog = SelectSexDialog(activity)
                selectSexDialog?.init()

                selectSexDialog?.setSelectSexDialogCallback(object :
                    SelectSexDialog.SelectSexDialogCallback {
                    override fun onSelectBoyClick() {
                        // The codes "1" and "2" sent here are the same values bindUserMsg maps to
                        // the sex labels.
                        UpdateUserMessageManager().updateMessage(
                            4,
                            "1",
                        )
                    }

                    override fun onSelectGirlClick() {
                        UpdateUserMessageManager().updateMessage(
                            4,
                            "2",
                        )
                    }
                })
            }
            selectSexDialog?.show()
        }

        bt.setOnClickListener {
            hospitalregistration()
        }

        // Visit date can be picked from the earliest allowed day up to 60 days ahead
        goHospitalTime.setOnClickListener {
            // The lower bound is today, or tomorrow from 16:00 on, and the picker also opens on
            // that day.
            val minDate = getMinSelectTime()
            val startDate: Calendar = minDate
            val endDate: Calendar = Calendar.getInstance()
            // Calendar is lenient by default, so overflow rolls into the next year; from 1
            // December in a non-leap year, day 335 plus 60 gives 395, which becomes 30 January.
            endDate.set(Calendar.DAY_OF_YEAR, endDate.get(Calendar.DAY_OF_YEAR) + 60)

            val pvTime: TimePickerView = TimePickerBuilder(
                activity,
                OnTimeSelectListener { date, v ->
                    val timeStr = CommonUtils.getTime(date)
                    // Only the label changes; its text is what the registration request parses and
                    // sends.
                    goHospitalTime.text = timeStr
                },
            )
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText("取消")
                .setSubmitText("确认")
                .setContentTextSize(18)
                .setTitleSize(18)
                .setOutSideCancelable(true)
                .isCyclic(true)
                .setTextColorCenter(Color.BLACK)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(
                    ContextCompat.getColor(
                        context,
                        R.color.red1,
                    ),
                )
                .setCancelColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black3,
                    ),
                )
                .setRangDate(startDate, endDate)
                .isCenterLabel(false)
                .build()
            pvTime.setDate(minDate)
            pvTime.show()
        }

        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {
                // The counter shows the full current length of inputText after every change, not
                // the size of the change.
                inputTextCount.text = inputText.text.length.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Fade the title bar in over the first 200px of scrolling
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY <= 0) {
                titleText.alpha = 0f
                headViewBg.alpha = 0f
                topTitle.alpha = 1f
            }
            // Alpha grows linearly; at scrollY 50 it is 0.25, so the title and header background
            // sit at 0.25 and topTitle at 0.75.
            if (scrollY > 0 && scrollY < 200) {
                var alpha = scrollY.toFloat() / 200
                if (alpha > 1f) {
                    alpha = 1f
                }
                titleText.alpha = alpha
                headViewBg.alpha = alpha
                topTitle.alpha = 1 - alpha
            }
            // From 200px on, the title bar is fully shown and topTitle fully hidden.
            if (scrollY >= 200) {
                titleText.alpha = 1f
                headViewBg.alpha = 1f
                topTitle.alpha = 0f
            }
        })
    }


    // From 16:00 on, the earliest selectable visit day is tomorrow
    private fun getMinSelectTime(): Calendar {
        // Uses the current device time; at 15:59 the result is today and at 16:00 it is tomorrow,
        // and a lenient roll past 31 December lands on 1 January.
        val minDate: Calendar = Calendar.getInstance()
        val hour = minDate.get(Calendar.HOUR_OF_DAY)
        if (hour >= 16) {
            minDate.set(Calendar.DAY_OF_YEAR, minDate.get(Calendar.DAY_OF_YEAR) + 1)
        }
        return minDate
    }

    private fun setLabelsData(
        labelsView: LabelsView,
        list: List<DemandItemKindInfo>,
    ) {
        // Kinds with an empty name are dropped before display; if none remain, the label view is
        // cleared.
        val list2 = mutableListOf<DemandItemKindInfo>()
        for (item in list) {
            if (!TextUtils.isEmpty(item.name)) {
                list2.add(item)
            }
        }
        if (list2.isEmpty()) {
            labelsView.setLabels(arrayListOf<String>())
        } else {
            // The label text is each kind's name, and the kinds are kept as data, so
            // getSelectLabelDatas later returns DemandItemKindInfo objects that registration casts
            // back.
            labelsView.setLabels(list2) { label, position, data -> data.name }
            // The first label is preselected, so a tap on an item with named kinds already
            // satisfies the "at least one label" check on submit.
            labelsView.setSelects(0)
        }
    }

    private fun diagnoseinputconf() {
        // The request builder is filled from the logged-in account id and the hospital id,
        // serialized to bytes and posted as an octet-stream body; the other two requests follow
        // the same pattern.
        val req: DiagnoseInputConfReq = DiagnoseInputConfReq.newBuilder()
            .setCustomerId(UserTokenManager.getAccountMessage()?.accountId)
            .setHospitalId(hospitalId)
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val dbCallbackListener: ResultCallbackListener<DiagnoseInputConfResp> =
            object : ResultCallbackListener<DiagnoseInputConfResp>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: DiagnoseInputConfResp) {
                    val errCode: Int = t.base.errCode
                    val errMsg: String = t.base.errMsg
                    // The adapter is filled only when HttpResultCallback.onNext accepts the error
                    // code and message; otherwise the grid stays as it was.
                    if (HttpResultCallback.onNext(errCode, errMsg)) {
                        threeDimensionalTypeSelectAdapter?.setData(t.data.demandItemsList)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
            }

        // The call runs on the IO scheduler and is observed on the main thread, so the callbacks
        // can touch views directly.
        val observable =
            HttpMethodManger.getInstances().apiService.diagnoseinputconf(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, dbCallbackListener)
    }

    private fun hospitalregistration() {
        // Checks run in order: name, birthday, gender, then selected labels; the first failure
        // shows a toast and stops the submit.
        if (TextUtils.isEmpty(userMessage?.name)) {
            ToastManager.imageToastError("请输入您的姓名")
            return
        }
        if (TextUtils.isEmpty(userMessage?.birthday)) {
            ToastManager.imageToastError("请选择您的生日")
            return
        }
        // A null profile or a gender of 0 counts as unset and is rejected.
        if ((userMessage?.gender ?: 0) == 0) {
            ToastManager.imageToastError("请设置您的性别")
            return
        }
        val selectLabelDatas = selectLabelsView.getSelectLabelDatas<Any>()
        if (selectLabelDatas.size < 1) {
            ToastManager.imageToastError("请选择需求项目")
            return
        }
        // Selected kind ids are joined with commas; with ids 3 and 7 the loop builds "3,7," and
        // the trailing comma is removed to give "3,7".
        var codeStr = ""
        for (label in selectLabelDatas) {
            codeStr += (label as DemandItemKindInfo).kindId.toString() + ","
        }
        if (!TextUtils.isEmpty(codeStr)) {
            codeStr = codeStr.substring(0, codeStr.length - 1)
        }
        // The date label is parsed by getTimeLong3 and divided by 1000 for the Unix field; the raw
        // label text is also sent as the date string.
        val timeLong = CommonUtils.getTimeLong3(goHospitalTime.text.toString()) / 1000

        val req: HospitalRegistrationReq = HospitalRegistrationReq.newBuilder()
            .setCustomerId(UserTokenManager.getAccountMessage()?.accountId)
            .setHospitalId(hospitalId)
            .setType(2)
            .setDemandNotes(inputText.text.toString())
            .setToHospitalDateUnix(timeLong)
            .setToHospitalDate(goHospitalTime.text.toString())
            .setItemKind(codeStr)
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val dbCallbackListener: ResultCallbackListener<HospitalRegistrationResp> =
            object : ResultCallbackListener<HospitalRegistrationResp>() {
                // The loading dialog opens on subscribe and is dismissed on every path: success,
                // rejected result, error and completion.
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onNext(t: HospitalRegistrationResp) {
                    val errCode: Int = t.base.errCode
                    val errMsg: String = t.base.errMsg
                    if (HttpResultCallback.onNext(errCode, errMsg)) {
                        loadingDialog?.dismiss()
                        // The success dialog appears only when the server result is accepted.
                        showSubscribeSuccessDialog()
                    } else {
                        loadingDialog?.dismiss()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }

        val observable =
            HttpMethodManger.getInstances().apiService.hospitalregistration(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, dbCallbackListener)
    }

    private fun showSubscribeSuccessDialog() {
        // The message is built as a prefix, then the visit date as a span, then a suffix; the span
        // covers the whole date text from 0 to its length.
        val s = goHospitalTime.text.toString()
        val sp = SpannableStringBuilder()
        sp.append("您预约时间为")
        val spanTime = SpannableString(s)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
            }
        }
        spanTime.setSpan(clickableSpan, 0, s.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        sp.append(spanTime)
        sp.append("请您按时到达")

        // The dialog is shown first and then given its title and message.
        subscribeDialog?.show()
        subscribeDialog?.setData("预约成功", sp)
    }

    private fun hospitalInfo(id: String) {
        // The string id is converted with toInt, since this request takes a numeric hospital id.
        val req: GetHospitalInfoReq = GetHospitalInfoReq.newBuilder()
            .setHospitalId(id.toInt())
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val dbCallbackListener: ResultCallbackListener<GetHospitalInfoResp> =
            object : ResultCallbackListener<GetHospitalInfoResp>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: GetHospitalInfoResp) {
                    val errCode: Int = t.base.errCode
                    val errMsg: String = t.base.errMsg
                    if (HttpResultCallback.onNext(errCode, errMsg)) {
                        // Header views and their click listeners are set only on an accepted
                        // response.
                        setHospitalData(t.data)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
            }

        val observable =
            HttpMethodManger.getInstances().apiService.hospitalInfo(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, dbCallbackListener)
    }
}
