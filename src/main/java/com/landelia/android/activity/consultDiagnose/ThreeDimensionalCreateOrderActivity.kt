/*
 * Builds and submits an order for a 3D triage or video consultation with the doctor passed in the
 * launch intent, then routes the user to a call, a queue, an appointment or payment. initData
 * reads the extras, fills the doctor and patient rows and requests the input configuration (demand
 * items and, for resting doctors, schedule days). For paid orders it also loads the coupon list,
 * which picks the largest usable coupon and redraws the price. The pay button checks permissions,
 * and adddiagnose then validates the form and posts AddDiagnoseReq. Free orders act on the
 * response at once, while paid orders open the prepay screen and continue when a
 * PaySuccessOrderForFD event arrives. currentModel.status (1 in consultation, 2 queuing, 3
 * resting) picks the branch at every stage, and all money fields are in fen.
 */
package com.landelia.android.activity.consultDiagnose

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.landelia.android.R
import com.landelia.android.activity.audioVideoCall2.manager.CallManager2
import com.landelia.android.activity.audioVideoCall2.model.VideoCallModel
import com.landelia.android.activity.consultDiagnose.adapter.RegistrationTimeItemAdapter
import com.landelia.android.activity.consultDiagnose.adapter.ThreeDimensionalTypeSelectAdapter
import com.landelia.android.activity.consultDiagnose.dialog.MyFaceDiagnoseCouponDialog
import com.landelia.android.activity.consultDiagnose.dialog.SelectSexDialog
import com.landelia.android.activity.consultDiagnose.dialog.SubscribeDialog
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.me.MyConsultationListActivity
import com.landelia.android.activity.order.OrderPrePayActivity
import com.landelia.android.activity.setting.UpdateNameTextActivity
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.LoginAbnormalDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.utils.UpdateUserMessageManager
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Coupon.UserCoupon
import wellalia.Customer.CustomerInfo
import wellalia.Diagnose
import wellalia.Diagnose.AvailableDoctorInfo

class ThreeDimensionalCreateOrderActivity : BaseActivity() {

    /**
     * 1代表3d分诊，2代表视频面诊
     */
    var openType = 1
    /**
     * Date of the schedule day picked in the time adapter; joined with the slot's scheduleTime and
     * ":00" to form the appointment time sent to the server and shown in the success dialog.
     */
    var selectTimeStr = ""
    /**
     * Created in initView; its click callback is attached in initClick and fills the time-slot
     * labels for the chosen day.
     */
    var registrationTimeItemAdapter: RegistrationTimeItemAdapter? = null
    /**
     * Created in initView and filled by diagnoseinputconf; a tap on a type fills the kinds labels
     * through setLabelsData.
     */
    var threeDimensionalTypeSelectAdapter: ThreeDimensionalTypeSelectAdapter? = null

    /**
     * Read from UserMessageManager in initData and replaced whenever a RefreshUserMessage event
     * arrives; adddiagnose checks its name, birthday and gender before ordering.
     */
    private var userMessage: CustomerInfo? = null
    /**
     * Assigned in initData from the "model" extra; reading it earlier throws
     * UninitializedPropertyAccessException. Its status value picks the UI, the request type and
     * the post-order flow.
     */
    private lateinit var currentModel: AvailableDoctorInfo
    /**
     * One instance, created in initView, is reused for both the queue and appointment success
     * messages; its callback in initClick closes the screen.
     */
    var subscribeDialog: SubscribeDialog? = null
    /**
     * Only the paid branch of adddiagnose assigns it, so it stays empty for free orders.
     */
    var diagnoseIdOfPaySuccess = ""//下单后赋值，支付成功回调使用


    // 用户优惠券列表
    private val redList = ArrayList<UserCoupon>()

    // 总金额（分）
    private var totalPriceInt: Int = 0

    // 提交的红包金额（分）
    private var submitRedPriceInt: Int = 0

    // 扣除优惠券后的提交金额（分）
    private var submitTotalPriceInt: Int = 0

    /**
     * 是否同意协议
     */
    private var isSelectAgree = true

    /**
     * Consultation length in minutes from the "time" extra, default 10; goCall multiplies it by
     * 60, so 10 becomes a 600 second countdown.
     */
    private var time = 0
    /**
     * Price text from the "priceStr" extra; appending "" turns a missing extra into the text
     * "null" instead of null.
     */
    private var toatalpriceStr: String = ""

    /**
     * Coupon applied to the order: chosen by selectOptimalRed or by the coupon dialog; null means
     * no coupon.
     */
    var selectRed: UserCoupon? = null
    /**
     * Derived in setPriceShow from selectRed and sent as couponId; empty when no coupon is chosen.
     */
    private var selectRedId: String = ""

    /**
     * Sets a translucent, light-mode status bar before handing the layout to BaseActivity.init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this
        QMUIStatusBarHelper.translucent(activity)
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        init(activity, R.layout.activity_three_dimensional_create_order)
    }

    override fun initView() {

        // Horizontal strip of schedule days.
        findViewById<RecyclerView>(R.id.timeRecyclerView).layoutManager =
                LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        registrationTimeItemAdapter = RegistrationTimeItemAdapter(context)
        findViewById<RecyclerView>(R.id.timeRecyclerView).adapter = registrationTimeItemAdapter


        // Demand types are laid out in five columns with an 8dp gap between cells.
        findViewById<RecyclerView>(R.id.typeRecyclerView).layoutManager = StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.typeRecyclerView).isFocusableInTouchMode = false
        val spacing = QMUIDisplayHelper.dp2px(activity, 8)
        val decoration = GridSpacingItemDecoration(spacing, 5)
        findViewById<RecyclerView>(R.id.typeRecyclerView).addItemDecoration(decoration)
        threeDimensionalTypeSelectAdapter = ThreeDimensionalTypeSelectAdapter(context)
        findViewById<RecyclerView>(R.id.typeRecyclerView).adapter = threeDimensionalTypeSelectAdapter

        // init is called once here; each success path later calls show and then setData.
        subscribeDialog = SubscribeDialog(activity)
        subscribeDialog?.init()


    }

    /**
     * Reads the launch extras, titles the page by openType, binds the doctor and patient rows,
     * starts the configuration request and sets up the price and button for the free or paid case.
     */
    override fun initData() {
        // Sends CloseLaunchDiagnoseDialog so any listener for that code can close its dialog.
        sendEventMessage(MessageEvent("CloseLaunchDiagnoseDialog"))
        userMessage = UserMessageManager.getUserMessage(context)
        time = intent.getIntExtra("time", 10)
        openType = intent.getIntExtra("openType", 1)
        toatalpriceStr = intent.getStringExtra("priceStr") + ""
        // A missing extra makes this cast throw, because currentModel is non-null.
        currentModel = intent.getSerializableExtra("model") as AvailableDoctorInfo
        if (openType == 1) {
            findViewById<TextView>(R.id.topTitle).text = "3D面诊订单"
            findViewById<ImageView>(R.id.headTopImages).setImageResource(R.mipmap.thr_dim_top_bg1)//3D面诊背景
        }
        if (openType == 2) {
            findViewById<TextView>(R.id.topTitle).text = "视频面诊"
            findViewById<ImageView>(R.id.headTopImages).setImageResource(R.mipmap.video_dim_top_bg1)//视频面诊背景
        }
        // The avatar is stored as a relative path, so it is prefixed with the file server base URL
        // and a slash.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + currentModel.avatar, findViewById<QMUIRadiusImageView>(R.id.doctorPhoto))
        findViewById<TextView>(R.id.doctorName).text = currentModel.name
        findViewById<TextView>(R.id.doctorType).text = CommonUtils.getDoctorType(currentModel.doctorType)
        findViewById<QMUIRadiusImageView>(R.id.doctorPhoto).setOnClickListener { DoctorMainActivity.Start(context, currentModel.employeeId.toInt()) }
        // Tapping the name forwards to the photo, so both open the same doctor page.
        findViewById<TextView>(R.id.doctorName).setOnClickListener { findViewById<QMUIRadiusImageView>(R.id.doctorPhoto).performClick() }


        bindUserMsg()
        // Asynchronous; the demand types and schedule appear only when the response arrives.
        diagnoseinputconf()





        // Free orders hide both price rows, and the button text follows the doctor status; only
        // status 3 needs the day and slot picker, and any other status shows the no-schedule
        // dialog, whose confirm closes the screen.
        if (CommonUtils.priceIsFree(toatalpriceStr)) {//免费
            findViewById<LinearLayout>(R.id.priceViews).visibility = View.GONE
            findViewById<LinearLayout>(R.id.priceViews2).visibility = View.GONE
            findViewById<TextView>(R.id.payBt).setBackgroundResource(R.drawable.four_green2_60)
            when (currentModel.status) {
                1 -> {//1 看诊中
                    findViewById<LinearLayout>(R.id.selectTimeView).visibility = View.GONE
                    findViewById<TextView>(R.id.payBt).text = "立即发起"
                }
                2 -> {//2 排队中
                    findViewById<LinearLayout>(R.id.selectTimeView).visibility = View.GONE
                    findViewById<TextView>(R.id.payBt).text = "加入排队"
                }
                3 -> {//3 休息中
                    findViewById<LinearLayout>(R.id.selectTimeView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.payBt).text = "立即预约"
                }
                else -> {//暂无排班
                    showNoScheduling()
                }
            }
        } else {//收费
            // Paid orders show the price rows and fetch coupons; the button text is the same for
            // every status, which only decides whether the time picker shows.
            findViewById<LinearLayout>(R.id.priceViews).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.priceViews2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.payBt).setBackgroundResource(R.drawable.buttom_style1_60)
            // totalPriceInt and the price texts are computed only once this request succeeds,
            // through makeSelectRed.
            usercouponlist()
            findViewById<TextView>(R.id.payBt).text = "确认付款"
            when (currentModel.status) {
                1 -> {//1 看诊中
                    findViewById<LinearLayout>(R.id.selectTimeView).visibility = View.GONE
                }
                2 -> {//2 排队中
                    findViewById<LinearLayout>(R.id.selectTimeView).visibility = View.GONE
                }
                3 -> {//3 休息中
                    findViewById<LinearLayout>(R.id.selectTimeView).visibility = View.VISIBLE
                }
                else -> {//暂无排班

                    showNoScheduling()

                }
            }
        }

    }

    /**
     * Age is computed by CommonUtils.getAge from the birthday text, which reads "null" when no
     * profile is loaded; gender code 1 shows male, 2 female and anything else unknown.
     */
    private fun bindUserMsg() {

        findViewById<TextView>(R.id.userName).text = userMessage?.name
        findViewById<TextView>(R.id.userAge).text = CommonUtils.getAge("${userMessage?.birthday}").toString()
        when (userMessage?.gender) {
            1 -> {
                findViewById<TextView>(R.id.userSex).text = "男"
            }
            2 -> {
                findViewById<TextView>(R.id.userSex).text = "女"
            }
            else -> {
                findViewById<TextView>(R.id.userSex).text = "未知"
            }
        }
    }

    /**
     * Handles profile refreshes, the edited name, and the cancel and success events sent by the
     * payment flow.
     */
    override fun onEventRefreshData(event: MessageEvent?) {
        super.onEventRefreshData(event)
        if (event?.code == "RefreshUserMessage") {
            // Replaces the cached profile with the event data and redraws the patient row, so
            // validation in adddiagnose uses the new values.
            userMessage = event.data as CustomerInfo
            this.bindUserMsg()
        }
        // 10001 is the request code given to UpdateNameTextActivity when the name is tapped; the
        // event data is passed to UpdateUserMessageManager as update type 3.
        if (event?.code == "10001") {
            UpdateUserMessageManager().apply {
                updateMessage(3, event.data.toString())
            }
        }
        // A cancelled payment closes the order screen.
        if (event?.code == "PayCancelOrderForFD") {
            this.finish()
        }
        // Continues a paid order: status 1 checks the diagnosis state before calling, while
        // statuses 2 and 3 show the loading dialog for one second on a worker thread and then show
        // their success dialog back on the UI thread.
        if (event?.code == "PaySuccessOrderForFD") {//支付成功监听
            when (currentModel.status) {
                1 -> {//看诊中

                    diagnoseInfo(diagnoseIdOfPaySuccess)
                }
                2 -> {//排队中
                    loadingDialog.show()
                    Thread { Thread.sleep(1000L)
                        runOnUiThread { loadingDialog.dismiss()
                            showJoinQueueSuccessDialog() } }.start()
                }
                3 -> {//休息中
                    loadingDialog.show()
                    Thread { Thread.sleep(1000L)
                        runOnUiThread { loadingDialog.dismiss()
                            showSubscribeSuccessDialog() } }.start()
                }
                else -> {
                }
            }

        }


    }

    /**
     * Starts the call for a paid order using the id saved by adddiagnose, then closes this screen;
     * openType 1 opens the 3D call and any other value the video call.
     */
    private fun goCall() {
        val model = VideoCallModel().apply {
            this.diagnoseId = diagnoseIdOfPaySuccess
            this.employeeId = "${currentModel.employeeId}"
            this.hospitalId = "${currentModel.hospitalId}"
            this.imAccount = "${currentModel.imAccount}"
            // Seconds, for example 10 minutes gives 600.
            this.countDown = time * 60//倒计时
            this.isFree = CommonUtils.priceIsFree(toatalpriceStr)
        }
        if (openType == 1) {
            CallManager2.callOf3D(context, model)
        } else {
            CallManager2.callOfVideo(context, model)
        }
        this.finish()
    }


    /*
       面诊详情
       */
    private fun diagnoseInfo(diagnoseId: String) {
        // Fetches the diagnosis by id before calling. Statuses 6, 7 and 8 stop the call; 7 and 8
        // show their warning and 6 shows nothing. Any other status, an exception while reading the
        // data, or a network error all go on to goCall.
        val req = Diagnose.DiagnoseInfoReq.newBuilder().setDiagnoseId(diagnoseId).build()
        val body: RequestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val call = object : ResultCallbackListener<Diagnose.DiagnoseInfoResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Diagnose.DiagnoseInfoResp) {
                // A false result means the server reported an error; stop here and do not call.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                try {
                    if (t.data.status == 6 || t.data.status == 7 || t.data.status == 8) {//7 已取消
                        if (t.data.status == 7) ToastManager.imageToastWarn("面诊已取消")//8 已过号
                        if (t.data.status == 8) ToastManager.imageToastWarn("面诊已过号，如有问题请联系客服")
                    } else {
                        goCall()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    goCall()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                goCall()
            }

            override fun onComplete() {
            }
        }
        // Runs the request on the io scheduler and delivers the result on the main thread, so the
        // callbacks can touch views.
        val observable = HttpMethodManger.getInstances().getApiService().diagnoseInfo(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, call)


    }






    /**
     * Wires every control on the page plus the adapter and dialog callbacks; adddiagnose is
     * reached only through the pay button.
     */
    override fun initClick() {

        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        subscribeDialog?.setSubscribeDialogCallback(object : SubscribeDialog.SubscribeDialogCallback {
            override fun onClickCallback() {
                finish()
            }
        })







        // Toggles agreement, which starts true; the icon swaps between two images to match, and
        // adddiagnose refuses to order while it is false.
        findViewById<LinearLayout>(R.id.personageBt).setOnClickListener {
            if (isSelectAgree) {//是
                findViewById<ImageView>(R.id.personageImg).setImageResource(R.mipmap.xiaogou2_h)
                isSelectAgree = false
            } else {//否
                findViewById<ImageView>(R.id.personageImg).setImageResource(R.mipmap.xiaogou2)
                isSelectAgree = true
            }
        }

        findViewById<TextView>(R.id.personageMsgBt).setOnClickListener {
            // Opens the personal information protection statement page in MyWebActivity.
            MyWebActivity.Start(activity, "https://www.baidu.com", "")//个人信息保护声明
        }

        registrationTimeItemAdapter?.registrationTimeItemAdapterCallback = object : RegistrationTimeItemAdapter.RegistrationTimeItemAdapterCallback {
            // Saves the picked day's date and fills the slot labels with that day's schedules;
            // setTimeLabelsData also preselects the first slot.
            override fun onClickCallback(model: Diagnose.DayDoctorScheduleInfo) {
                selectTimeStr = model.date
                setTimeLabelsData(findViewById(R.id.labelsView), model.schedulesList)
            }
        }



        threeDimensionalTypeSelectAdapter?.setThreeDimensionalTypeSelectAdapterCallback(object : ThreeDimensionalTypeSelectAdapter.ThreeDimensionalTypeSelectAdapterCallback {
            // Fills the kinds labels for the picked type; setLabelsData preselects the first kind.
            override fun onClickCallback(model: Diagnose.DemandItemInfo) {
                setLabelsData(findViewById(R.id.selectLabelsView), model.kindsList)
            }
        })




        findViewById<TextView>(R.id.userName).setOnClickListener {
            //编辑姓名
            UpdateNameTextActivity.Start(activity, "10001", findViewById<TextView>(R.id.userName).text.toString().trim())
        }
        // Calendar months count from 0, so startDate is 1 February 1900 and the preset date is 1
        // January 1990; the selectable range ends at the current moment.
        findViewById<TextView>(R.id.userAge).setOnClickListener {
            //编辑年龄
            val startDate = Calendar.getInstance()
            startDate.set(1900, 1, 1)
            val endDate = Calendar.getInstance()
            endDate.set(1990, 0, 1)
            val selectedDate = Calendar.getInstance()
            val build = TimePickerBuilder(this) { date, v ->//选中事件回调
                //选中的出生日期
                val time = CommonUtils.getTime(date)
                // The picked birthday goes to UpdateUserMessageManager as update type 6.
                UpdateUserMessageManager().apply {
                    updateMessage(6, time)
                }
            }.setType(booleanArrayOf(true, true, true, false, false, false))//是否显示 年月日时分秒
                    .setCancelText("取消")//取消按钮文字
                    .setSubmitText("确认")//确认按钮文字
                    .setContentTextSize(18)
                    .setTitleSize(18)
                    .setOutSideCancelable(true)
                    .isCyclic(true)//是否循环滚动
                    .setTextColorCenter(Color.BLACK)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(ContextCompat.getColor(context, R.color.red1))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(context, R.color.black3))//取消按钮文字颜色
                    .setRangDate(startDate, selectedDate)//可选日期范围
                    .isCenterLabel(false)
                    .build()
            build.setDate(endDate)
            build.show()

        }
        // The dialog is built once and then reused; the codes "1" and "2" match the gender values
        // read by bindUserMsg.
        findViewById<TextView>(R.id.userSex).setOnClickListener {
            //编辑性别
            if (selectSexDialog == null) {
                selectSexDialog = SelectSexDialog(activity)
                selectSexDialog?.init()
                selectSexDialog?.setSelectSexDialogCallback(object : SelectSexDialog.SelectSexDialogCallback {
                    override fun onSelectBoyClick() {
                        UpdateUserMessageManager().apply {
                            updateMessage(4, "1")
                        }
                    }

                    override fun onSelectGirlClick() {
                        UpdateUserMessageManager().apply {
                            updateMessage(4, "2")
                        }
                    }
                })
            }
            selectSexDialog?.show()
        }

        findViewById<TextView>(R.id.payBt).setOnClickListener {
            // RxPermissions emits one boolean that is true only when all four permissions are
            // granted; only then is the order placed.
            RxPermissions(this).request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)?.subscribe { aBoolean ->
                if (!aBoolean) {
                    ToastManager.imageToastError("没有权限可能部分功能不可用")
                } else {
                    adddiagnose()
                }
            }
        }

        // The coupon dialog is built once; it is shown with the current coupon and the total in
        // fen, and its callback stores the choice, which may be null, and recomputes the price.
        findViewById<RelativeLayout>(R.id.selectCouponBt).setOnClickListener {
            if (myFaceDiagnoseCouponDialog == null) {//优惠券选择弹框
                myFaceDiagnoseCouponDialog = MyFaceDiagnoseCouponDialog(activity)
                myFaceDiagnoseCouponDialog?.init()
                myFaceDiagnoseCouponDialog?.myFaceDiagnoseCouponDialogCallback = object : MyFaceDiagnoseCouponDialog.MyFaceDiagnoseCouponDialogCallback {
                    override fun onClickCallback(model: UserCoupon?) {
                        selectRed = model
                        setPriceShow()
                    }
                }
            }
            myFaceDiagnoseCouponDialog?.show(selectRed, totalPriceInt)

        }
        findViewById<EditText>(R.id.inputText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length of the demand notes after each change.
                findViewById<TextView>(R.id.inputTextCount).text = findViewById<EditText>(R.id.inputText).text.length.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        // Cross-fades the headers over the first 200 px of scroll: at scrollY 100, alpha is 0.5,
        // so titleText and headViewBg are half shown and topTitle is half hidden; from 200 on, the
        // swap is complete.
        findViewById<NestedScrollView>(R.id.nestedScrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY <= 0) {
                findViewById<TextView>(R.id.titleText).alpha = 0f
                findViewById<View>(R.id.headViewBg).alpha = 0f
                findViewById<TextView>(R.id.topTitle).alpha = 1f
            }
            if (scrollY > 0 && scrollY < 200) {
                var alpha = scrollY.toFloat() / 200
                if (alpha > 1) {
                    alpha = 1f
                }
                findViewById<TextView>(R.id.titleText).alpha = alpha
                findViewById<View>(R.id.headViewBg).alpha = alpha
                findViewById<TextView>(R.id.topTitle).alpha = 1 - alpha
            }
            if (scrollY >= 200) {
                findViewById<TextView>(R.id.titleText).alpha = 1f
                findViewById<View>(R.id.headViewBg).alpha = 1f
                findViewById<TextView>(R.id.topTitle).alpha = 0f
            }
        })


    }


    /**
     * 确认发起面诊
     */
    private fun adddiagnose() {

        // Checks run in order (agreement, name, birthday, gender, demand items, slot); the first
        // failure shows a toast and returns before any request.
        if (!isSelectAgree) {
            ToastManager.imageToastError("请阅读并同意《个人信息保护声明》")
            return
        }
        if (TextUtils.isEmpty(userMessage?.name)) {
            ToastManager.imageToastError("请输入您的姓名")
            return
        }
        if (TextUtils.isEmpty(userMessage?.birthday)) {
            ToastManager.imageToastError("请选择您的生日")
            return
        }
        if ((userMessage?.gender ?: 0) == 0) {
            ToastManager.imageToastError("请设置您的性别")
            return
        }
        // The kinds labels are filled by setLabelsData, so their selected data are
        // DemandItemKindInfo items.
        val selectLabelDatas = findViewById<LabelsView>(R.id.selectLabelsView).selectLabelDatas as List<Diagnose.DemandItemKindInfo>
        if (selectLabelDatas.size < 1) {
            ToastManager.imageToastError("请选择需求项目")
            return
        }
        // subscribeModel is set to the first slot when slot labels are filled, so it is null only
        // if no day's schedule has been loaded.
        if (currentModel.status == 3 && subscribeModel == null) {
            ToastManager.imageToastError("请选择预约时间")
            return
        }

        // Joins the kind ids with commas and drops the trailing one, for example ids 3 and 7 give
        // "3,7," then "3,7".
        var demandItemKinds = ""
        for (s in selectLabelDatas) {
            demandItemKinds += s.kindId.toString() + ","
        }
        if (!TextUtils.isEmpty(demandItemKinds)) {
            demandItemKinds = demandItemKinds.substring(0, demandItemKinds.length - 1)
        }


        LogUtils.e("选择的红包id", "$selectRedId.")


        val intType: Int//分诊或只是面诊

        // Doctors in consultation or queuing (1, 2) send type 1; a resting doctor (3) sends type 2
        // with an appointment time; any other status shows a warning and stops.
        when (currentModel.status) {
            1, 2 -> {
                intType = 1
            }
            3 -> {
                intType = 2
            }
            else -> {
                ToastManager.imageToastWarn("医生状态错误:" + currentModel.status + ";type=" + currentModel.status)
                return
            }
        }


        // The amount field carries totalPriceInt, the price before the coupon, and the coupon goes
        // as couponId; customer id comes from the stored account.
        val builder = Diagnose.AddDiagnoseReq.newBuilder()
                .setHospitalId(currentModel.hospitalId)
                .setEmployeeId(currentModel.employeeId)
                .setCustomerId(UserTokenManager.getAccountMessage()?.accountId)//用户id
                .setItemKind(demandItemKinds)//需求项目id
                .setDemandNotes(findViewById<EditText>(R.id.inputText).text.toString())
                .setDiagType(openType)//面诊类型 1:3D分诊 2:视频面诊
                .setOrderSource(2)//下单来源
                .setType(intType)//分诊或只是面诊
                .setAmount(totalPriceInt)//支付金额
                .setCouponId(selectRedId)//优惠券id
        if (currentModel.status == 3) {
            // The date and slot form a text such as the date followed by 14:30:00; getTimeLong2
            // gives milliseconds, which are divided by 1000 for Unix seconds.
            val timeStemp = CommonUtils.getTimeLong2("$selectTimeStr ${subscribeModel?.scheduleTime}:00")
            builder.setAppointmentTimeUnix(timeStemp / 1000)
        }


        val body = RequestBody.create(MediaType.parse("application/octet-stream"), builder.build().toByteArray())

        val call = object : ResultCallbackListener<Diagnose.AddDiagnoseResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: Diagnose.AddDiagnoseResp) {
                // On a server error the loading dialog is closed here; code 14007 also reloads the
                // configuration so a fresh schedule replaces the expired slot.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    if (t.base.errCode == 14007) {
                        ToastManager.imageToastWarn("预约时间已过期，请重新选择")
                        diagnoseinputconf()
                    }
                    loadingDialog.dismiss()
                    return
                }
                LogUtils.e("下单返回的金额", "${t.amount}")
                // A free amount goes straight on: status 1 starts the call with the new diagnosis
                // id and closes the screen, 2 shows the queue dialog and 3 the appointment dialog.
                // Otherwise the diagnosis id is saved for the later success event and the prepay
                // screen opens with the order id.
                if (CommonUtils.priceIsFree(t.amount)) {
                    if (currentModel.status == 1) {
                        val model = VideoCallModel().apply {
                            this.diagnoseId = t.data
                            this.employeeId = "${currentModel.employeeId}"
                            this.hospitalId = "${currentModel.hospitalId}"
                            this.imAccount = "${currentModel.imAccount}"
                            this.isFree = CommonUtils.priceIsFree(toatalpriceStr)
                            this.countDown = time * 60//倒计时
                        }
                        if (openType == 1) {
                            CallManager2.callOf3D(context, model)
                        } else {
                            CallManager2.callOfVideo(context, model)
                        }
                        finish()
                    }
                    if (currentModel.status == 2) showJoinQueueSuccessDialog()
                    if (currentModel.status == 3) showSubscribeSuccessDialog()
                } else {
                    diagnoseIdOfPaySuccess = t.data
                    val priceInt = CommonUtils.getPriceInt(t.amount)//返回支付金额（分）
                    OrderPrePayActivity.startActivityForFD(context, t.orderId)
                }
            }

            // The loading dialog opened in onSubscribe is closed on both completion and error.
            override fun onComplete() {
                loadingDialog.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }
        }
        val observable = HttpMethodManger.getInstances().getApiService().adddiagnose(body).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, call)


    }

    /*
    获取可使用的优惠券列表
     */
    fun getUsableRedList(): ArrayList<UserCoupon> {
        // A coupon is usable when the total in fen is at least its threshold, and a free threshold
        // counts as 0; for example, with a total of 5000, a 3000 threshold passes and 6000 fails.
        val usableRed = ArrayList<UserCoupon>()
        for (red in redList) {
            val thresholdInt = if (CommonUtils.priceIsFree(red.threshold)) {
                0
            } else {
                CommonUtils.getPriceInt(red.threshold)
            }
            if (totalPriceInt >= thresholdInt) {
                usableRed.add(red)
            }
        }
        return usableRed
    }

    /*
    *选择面额最大的一个显示出来
    */
    private fun selectOptimalRed() {
        // With no usable coupon the label reads that none is available and the selection is
        // cleared; otherwise the coupon with the largest amount wins, and on ties the earlier one
        // stays, for example amounts 500, 1000, 1000 pick the first 1000.
        val usableRedList = getUsableRedList()
        if (usableRedList.size == 0) {
            findViewById<TextView>(R.id.selectCoupon).text = "无优惠券可用"
            findViewById<TextView>(R.id.selectCoupon).setTextColor(ContextCompat.getColor(context, R.color.black1))
            selectRed = null
        } else {
            var selectModel = usableRedList[0]
            for (model in usableRedList) {
                if (CommonUtils.getPriceInt(model.amount) > CommonUtils.getPriceInt(selectModel.amount)) {
                    selectModel = model
                }
            }
            findViewById<TextView>(R.id.selectCoupon).text = "-¥" + selectModel.amount
            findViewById<TextView>(R.id.selectCoupon).setTextColor(ContextCompat.getColor(context, R.color.red1))
            selectRed = selectModel
        }
        // Runs in both cases so the displayed price always matches selectRed.
        setPriceShow()
    }

    /**
     * Recomputes the shown price and the coupon id to submit. Example: a total of 5000 with a 1000
     * coupon gives 4000, shown as getPriceStr(40.0); a coupon larger than the total clamps to 0.
     * With no coupon the original price text is shown unchanged.
     */
    fun setPriceShow() {
        var finalPriceStr = toatalpriceStr
        submitTotalPriceInt = totalPriceInt
        if (selectRed != null) {
            selectRedId = "${selectRed?.id}"
            submitRedPriceInt = CommonUtils.getPriceInt("${selectRed?.amount}")//红包值（分）
            submitTotalPriceInt = totalPriceInt - submitRedPriceInt
            if (submitTotalPriceInt < 0) submitTotalPriceInt = 0
            finalPriceStr = CommonUtils.getPriceStr(submitTotalPriceInt.toFloat() / 100)
        } else {
            selectRedId = ""
            submitRedPriceInt = 0
        }
        findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle3(finalPriceStr)
        findViewById<TextView>(R.id.priceText2).text = CommonUtils.getPriceStyle4(finalPriceStr)

    }


    /*
            *计算总金额并选择最优优惠券
            */
    private fun makeSelectRed() {
        // Converts the price text to fen before coupons are compared against it.
        totalPriceInt = CommonUtils.getPriceInt(toatalpriceStr)
        selectOptimalRed()
    }


    /*
    获取用户优惠券列表
     */
    private fun usercouponlist() {
        // Loads the user's consultation coupons; on success the list is replaced, not appended,
        // and the best coupon is chosen, so a repeat call leaves no duplicates.
        val req = Diagnose.UserDIagnoseCouponListReq.newBuilder().build()
        val body: RequestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val call = object : ResultCallbackListener<Diagnose.UserDIagnoseCouponListResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(
                    t: Diagnose.UserDIagnoseCouponListResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                redList.clear()
                redList.addAll(t.dataList)

                makeSelectRed()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }
        }
        val observable = HttpMethodManger.getInstances().getApiService().usercouponlist(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, call)

    } /*
       diagnoseinputconf
       */


    private fun diagnoseinputconf() {
        // Loads the demand types and the doctor's schedule for this customer. The schedule matters
        // only for status 3: an empty schedule clears the slot labels and shows the no-schedule
        // dialog, otherwise the days fill the day strip. It runs again after error 14007.
        val req = Diagnose.DiagnoseInputConfReq.newBuilder()
                .setCustomerId(UserTokenManager.getAccountMessage()?.accountId)//人ID
                .setHospitalId(currentModel.hospitalId)//医院ID
                .setEmployeeId(currentModel.employeeId)//医生ID
                .build()
        val body: RequestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val call = object : ResultCallbackListener<Diagnose.DiagnoseInputConfResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(
                    t: Diagnose.DiagnoseInputConfResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                threeDimensionalTypeSelectAdapter?.setData(t.data.demandItemsList)
                if (currentModel.status == 3) {
                    if (t.data.scheduleList.size == 0) {
                        setTimeLabelsData(findViewById(R.id.labelsView), ArrayList())
                        showNoScheduling()
                    } else {
                        registrationTimeItemAdapter?.setData(t.data.scheduleList)
                    }
                }

            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }
        }
        val observable = HttpMethodManger.getInstances().getApiService().diagnoseinputconf(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, call)


    }


    /**
     * Both dialogs are created on first use in initClick and reused after that.
     */
    var selectSexDialog: SelectSexDialog? = null//选择性别弹框
    var myFaceDiagnoseCouponDialog: MyFaceDiagnoseCouponDialog? = null//选择优惠券弹框


    /**
     * Kinds with an empty name are dropped; if none remain, the labels are cleared, otherwise the
     * first is preselected so an order always has at least one kind unless the list is empty.
     */
    private fun setLabelsData(labelsView: LabelsView, list: List<Diagnose.DemandItemKindInfo>) {
        val tempList = ArrayList<Diagnose.DemandItemKindInfo>()
        for (model in list) {
            if (!TextUtils.isEmpty(model.name)) {
                tempList.add(model)
            }
        }
        if (tempList.isEmpty()) {
            labelsView.setLabels(ArrayList<String>())
        } else {
            labelsView.setLabels(tempList, object : LabelsView.LabelTextProvider<Diagnose.DemandItemKindInfo> {
                override fun getLabelText(label: TextView, position: Int, data: Diagnose.DemandItemKindInfo): CharSequence {
                    return data.name
                }
            })
            labelsView.setSelects(0)
        }
    }

    /**
     * Shows the doctor status in the message; confirming closes the screen, so a doctor without
     * schedules cannot be ordered from here.
     */
    private fun showNoScheduling() {
        val dialog = LoginAbnormalDialog(activity)
        dialog.init()
        dialog.setBtText("", "确定")
        dialog.setData("当前医生已无排班~(${currentModel.status})", "")
        dialog.setLoginAbnormalDialogCallback(object : LoginAbnormalDialog.LoginAbnormalDialogCallback {
            override fun onRightClickCallback() {
                finish()
            }

            override fun onLeftClickCallback() {
            }
        })
        dialog.show()

    }

    /**
     * Slot chosen for an appointment; changed by label clicks and reset to the first slot whenever
     * a day is loaded.
     */
    var subscribeModel: Diagnose.OneScheduleInfo? = null
    /**
     * An empty list clears the labels and leaves subscribeModel unchanged; otherwise the first
     * slot is both highlighted and stored.
     */
    private fun setTimeLabelsData(labelsView: LabelsView, listTemp: List<Diagnose.OneScheduleInfo>) {
        if (listTemp.isEmpty()) {
            labelsView.setLabels(ArrayList<String>())
        } else {
            labelsView.setLabels(listTemp, object : LabelsView.LabelTextProvider<Diagnose.OneScheduleInfo> {
                override fun getLabelText(label: TextView, position: Int, data: Diagnose.OneScheduleInfo): CharSequence {
                    return data.scheduleTime
                }
            })
            labelsView.setOnLabelClickListener { label, data, position -> subscribeModel = data as Diagnose.OneScheduleInfo }
            labelsView.setSelects(0)
            subscribeModel = listTemp[0]
        }
    }


    /**
     * The highlight covers all 4 characters of the fixed wait text; show is called before setData,
     * as with the appointment dialog.
     */
    private fun showJoinQueueSuccessDialog() {
        val messageSS = SpannableStringBuilder()
        messageSS.append("预计等待")
        val timeRange = SpannableString("20分钟")
        val clickableSpanOne1 = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#3399FF")
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
            }
        }
        timeRange.setSpan(clickableSpanOne1, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        messageSS.append(timeRange)
        messageSS.append("到时候医师会呼叫您，请注意接听")
        subscribeDialog?.show()
        subscribeDialog?.setData("加入排队成功", messageSS)

    }

    /**
     * Rebuilds the same date and slot text that adddiagnose sent, highlights it, and makes the
     * my-consultations phrase open that list and close this screen.
     */
    private fun showSubscribeSuccessDialog() {
        val appointmentTimeStr = "$selectTimeStr ${subscribeModel?.scheduleTime}:00"

        val messageSS = SpannableStringBuilder()
        messageSS.append("您预约时间为")
        val timeRange = SpannableString(appointmentTimeStr)
        val clickableSpanOne1 = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#3399FF")
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
            }
        }
        timeRange.setSpan(clickableSpanOne1, 0, appointmentTimeStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        messageSS.append(timeRange)
        messageSS.append("，在开始前会通知您，请保持手机通畅。您可以从")


        val subscribeDetails = SpannableString("“我的面诊”")
        subscribeDetails.setSpan(
                object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.parseColor("#3399FF")
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {
                        //跳转到我的面诊
                        MyConsultationListActivity.Start(activity)
                        finish()
                    }
                },
                0,
                subscribeDetails.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        messageSS.append(subscribeDetails)
        messageSS.append("中查看预约详情")
        subscribeDialog?.show()
        subscribeDialog?.setData("预约成功", messageSS)
    }

    companion object {
        /**
         * Packs the four extras read by initData; without a login it shows a warning and hands the
         * intent to LoginActivity.StartCanBack, otherwise it starts this screen directly.
         */
        fun Start(activity: Activity?, openType: Int, model: AvailableDoctorInfo?, priceStr: String, time: Int) {
            val intent = Intent(activity, ThreeDimensionalCreateOrderActivity::class.java)
            intent.putExtra("openType", openType)
            intent.putExtra("model", model)
            intent.putExtra("priceStr", priceStr)
            intent.putExtra("time", time)
            if (!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("请登录")
                LoginActivity.StartCanBack(activity, intent)
            } else {
                activity?.startActivity(intent)
            }
        }
    }

}
