/*
 * Shows the detail page of a diagnosis order. It fetches the order as a protobuf request and turns
 * the server status into a float state code held in mStatus. That code picks the header's
 * right-hand button and the status card layout. initFdOrder rebuilds two containers each time a
 * response arrives: the status card goes into mStatusView, and the doctor card, money card and
 * bottom placeholder go into mContentView. Heights that depend on layout are set in posted
 * callbacks after measurement. A one-second countdown runnable on the main-thread handler
 * re-requests the detail when it reaches zero and is removed in finish and onDestroy.
 */
package com.landelia.android.activity.order

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.TimeManager
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

/**
 * The base class drives setup through init, which calls the initView, initData and initClick
 * overrides; each response re-enters initFdOrder.
 */
class FdOrderDetailActivity : BaseActivity() {

    /**
     * Read lazily from the launching intent, so it is first resolved when a request is built. It
     * can be null when the extra is absent.
     */
    private val mOrderId by lazy {
        intent.getStringExtra("id")
    }
    /**
     * Stored as an Int by startActivity under "type". A missing extra gives 0, and only type 2 is
     * rendered by requestFdOrderDetail.
     */
    private val mOrderType by lazy {
        intent.getIntExtra("type", 0)
    }

    /**
     * Float state code: 1f is waiting to be used, 2f is refunding, 2.1f is refunded, 3f is
     * finished and 3.1f is after-sale opened. Branches compare it against these exact literals, so
     * any new value must be added to every when block.
     */
    private var mStatus = 0f
    /**
     * Payment deadline in the same milliseconds unit as TimeManager's serviceTime. A value of 0
     * means no countdown is started.
     */
    private var endTime: Long = 0
    /**
     * Remaining seconds, decremented once per tick by the runnable.
     */
    private var mRestTime: Long = 0
    /**
     * Bound to the main looper, so the countdown ticks run on the UI thread and can touch views
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // The base init inflates the layout and calls initView before initData, so the lateinit
        // containers exist before any request returns.
        init(this, R.layout.activity_fd_order_detail)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // The right button is restyled here, but its text and click action are set only once the
        // order status is known in initFdOrder.
        findViewById<TextView>(R.id.rightBt).setTextColor(ContextCompat.getColor(context, R.color.black1))
        findViewById<RelativeLayout>(R.id.head2)
            .setBackground(ContextCompat.getDrawable(context, R.color.nulls))


        // These two containers are cleared and refilled on every detail response. Each must be
        // assigned here before any insert method runs.
        mStatusView = findViewById(R.id.fl_order_status_layout)
        mContentView = findViewById(R.id.ll_content_layout)
    }

    override fun initData() {
        // Seeds mStatus with a default of 1f until the response arrives. initFdOrder overwrites it
        // only when the server status is one of the mapped codes.
        mStatus = intent.getFloatExtra("type", 1f)
        requestFdOrderDetail()
    }

    override fun initClick() {

    }

    override fun onEventBusRefresh(messageEvent: MessageEvent?) {
        super.onEventBusRefresh(messageEvent)

        // Another screen can post this event code, for example after a refund or after-sale
        // action, to make this page reload and rebuild.
        if (messageEvent?.code.equals("OrderDetailRefresh")) {
            requestFdOrderDetail()
        }
    }

    private fun initFdOrder(data: Order.DiagnoseOrderDetail) {

        // Clearing first keeps repeated refreshes from stacking duplicate cards.
        mStatusView.removeAllViews()
        mContentView.removeAllViews()
        findViewById<LinearLayout>(R.id.ll_content_layout)
            .background = ContextCompat.getDrawable(context, R.drawable.left_top_right_top_white_24)

        // Maps the server status to a state code: 2 gives 1f, 3 gives 3f, 4, 5 and 6 all give
        // 2.1f, and 20 gives 2f. Any other status leaves the previous mStatus in place.
        when (data.status) {
            2 -> {
                mStatus = 1f
            }
            3 -> {
                mStatus = 3f
            }
            4 -> {
                mStatus = 2.1f
            }
            5 -> {
                mStatus = 2.1f
            }
            6 -> {
                mStatus = 2.1f
            }
            20 -> {
                mStatus = 2f
            }
        }

        // A non-zero after-sale id overrides whatever status was mapped. For example, status 3
        // with afterSaleId 17 becomes 3.1f, while status 4 with afterSaleId 0 stays at 2.1f.
        if (data.info.afterSaleId != 0L) {
            mStatus = 3.1f
        }

        // Chooses the right button's label and target from the final state code. If no branch
        // matches, the button keeps its previous text and listener.
        when (mStatus) {
            1f, 1.1f -> {
                findViewById<TextView>(R.id.rightBt).text = "申请退款"
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    // The string template turns the id into text before it is passed to the next
                    // screen.
                    FdOrderRefundApplyActivity.startActivity(context, "$mOrderId")
                }
            }
            //退款明细
            2f -> {
                findViewById<TextView>(R.id.rightBt).text = "退款明细"
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    FdOrderRefundRecordActivity.startActivity(context, "$mOrderId")
                }
            }
            2.1f -> {
                findViewById<TextView>(R.id.rightBt).text = "退款明细"
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    FdOrderRefundRecordActivity.startActivity(context, "$mOrderId")
                }
            }
            3f -> {
                findViewById<TextView>(R.id.rightBt).text = "申请售后"
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    FdOrderAfterServiceActivity.startActivity(context, data)
                }
            }
            //已经申请售后
            3.1f -> {
                findViewById<TextView>(R.id.rightBt).text = "售后详情"
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    FdOrderAfterDetailActivity.startActivity(context, data.info.afterSaleId)
                }
            }
        }

        // Order matters here. The status card must exist before its height is copied, and the
        // money card must be added before insertPlaceHolder measures it.
        insertStatus(data)
        insertProduct(data)
        insertMoneyInfo(data)
        insertPlaceHolder()
    }

    private fun insertStatus(data: Order.DiagnoseOrderDetail) {
        // The 1f and 1.1f branches are identical, and so are 3f and 3.1f. Only 2f and 2.1f differ
        // in layout and icon.
        when (mStatus) {
            //待使用
            1f -> {
                mStatusView.addView(LayoutInflater.from(this).inflate(R.layout.layout_order_detail_status_canuse, null))
                mStatusView.findViewById<TextView>(R.id.tv_title).text = "待使用"
                mStatusView.findViewById<TextView>(R.id.tv_hint).text = "~请您别忘记面诊哦~"
            }
            1.1f -> {
                mStatusView.addView(LayoutInflater.from(this).inflate(R.layout.layout_order_detail_status_canuse, null))
                mStatusView.findViewById<TextView>(R.id.tv_title).text = "待使用"
                mStatusView.findViewById<TextView>(R.id.tv_hint).text = "~请您别忘记面诊哦~"
            }
            //退款中
            2f -> {
                mStatusView.addView(LayoutInflater.from(this).inflate(R.layout.layout_order_detail_status_canuse, null))
                Glide.with(this).load(R.mipmap.money_orenge).into(mStatusView.findViewById<ImageView>(R.id.iv_icon))
                mStatusView.findViewById<TextView>(R.id.tv_title).text = "退款中"
                mStatusView.findViewById<TextView>(R.id.tv_hint).text = ""
            }
            2.1f -> {
                mStatusView.addView(LayoutInflater.from(this).inflate(R.layout.layout_order_detail_status_refund, null))
                mStatusView.findViewById<TextView>(R.id.tv_title).text = "已退款"
                mStatusView.findViewById<TextView>(R.id.tv_hint).text = "你的费用已完成退款，请注意查收"
            }
            //已完成
            3f -> {
                mStatusView.addView(LayoutInflater.from(this).inflate(R.layout.layout_order_detail_status_finish, null))
                mStatusView.findViewById<TextView>(R.id.tv_title).text = "已完成"
                mStatusView.findViewById<TextView>(R.id.tv_hint).text = "~您的此笔订单已完成，感谢你使用集美~"
            }
            //售后
            3.1f -> {
                mStatusView.addView(LayoutInflater.from(this).inflate(R.layout.layout_order_detail_status_finish, null))
                mStatusView.findViewById<TextView>(R.id.tv_title).text = "已完成"
                mStatusView.findViewById<TextView>(R.id.tv_hint).text = "~您的此笔订单已完成，感谢你使用集美~"
            }
        }

        // Runs after the status card has been laid out, so measuredHeight is real. It sets the
        // v_place spacer to that height; read before layout, the height would be 0.
        mStatusView.post {
            val lp = findViewById<View>(R.id.v_place).layoutParams as LinearLayout.LayoutParams
            lp.height = mStatusView.measuredHeight
            findViewById<View>(R.id.v_place).layoutParams = lp
        }
    }

    /**
     * Filled in initView. The status card lives in mStatusView, and every other card is appended
     * to mContentView in insertion order.
     */
    private lateinit var mContentView: LinearLayout
    private lateinit var mStatusView: FrameLayout

    @SuppressLint("SetTextI18n")
    private fun insertProduct(data: Order.DiagnoseOrderDetail) {
        // A new product card is inflated on each refresh; the previous one was removed by
        // removeAllViews.
        mProductView = LayoutInflater.from(this).inflate(R.layout.layout_fd_order_info, null)
        mContentView.addView(mProductView)
        // The image URL is the file host from getFileUrl, a slash, and the order's headImg path.
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + data.info.headImg,
            mProductView.findViewById(R.id.iv_head_doctor),
            RequestOptions().circleCrop()
        )
        mProductView.findViewById<TextView>(R.id.tv_name_doctor).text = data.info.name
        // Maps jobNum 1 to 4 to a doctor title. Any other value leaves the title as the layout
        // defines it.
        when (data.info.jobNum) {
            1 -> {
                mProductView.findViewById<TextView>(R.id.tv_title_doctor).text = "医师"
            }
            2 -> {
                mProductView.findViewById<TextView>(R.id.tv_title_doctor).text = "主治医师"
            }
            3 -> {
                mProductView.findViewById<TextView>(R.id.tv_title_doctor).text = "副主任医师"
            }
            4 -> {
                mProductView.findViewById<TextView>(R.id.tv_title_doctor).text = "主任医师"
            }
        }

        mProductView.findViewById<TextView>(R.id.tv_time_fd).text = data.info.diagnoseTime
        mProductView.findViewById<TextView>(R.id.tv_name_hospital).text = data.hospitalName

        mProductView.findViewById<ImageView>(R.id.iv_head_doctor).setOnClickListener {
            DoctorMainActivity.Start(context, data.info.employeeId)
        }
        mProductView.findViewById<TextView>(R.id.tv_name_doctor).setOnClickListener {
            DoctorMainActivity.Start(context, data.info.employeeId)
        }
        mProductView.findViewById<TextView>(R.id.tv_name_hospital).setOnClickListener {
            HospitalMainActivity.Start(context, data.hospitalId)
        }
    }

    private lateinit var mMoneyView: View

    @SuppressLint("SetTextI18n")
    private fun insertMoneyInfo(data: Order.DiagnoseOrderDetail) {
        // Amounts are shown exactly as the server formats them, with only the currency sign and,
        // for the discount, a minus prefix added.
        mMoneyView = LayoutInflater.from(this).inflate(R.layout.layout_fd_order_detail_money, null)
        mContentView.addView(mMoneyView)
        mMoneyView.findViewById<TextView>(R.id.tv_money_prepay).text = "¥ ${data.totalAmount}"
        mMoneyView.findViewById<TextView>(R.id.tv_money_coupon).text = "- ¥ ${data.discountAmount}"
        mMoneyView.findViewById<TextView>(R.id.tv_money_need).text = "¥ ${data.realPayAmount}"
        mMoneyView.findViewById<TextView>(R.id.tv_order_number).text = data.orderNo
        mMoneyView.findViewById<TextView>(R.id.tv_order_time).text = data.payTime
        // The number is read back from the TextView, so it copies exactly what is displayed.
        mMoneyView.findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            copy(
                mMoneyView.findViewById<TextView>(R.id.tv_order_number).text?.toString()
            )
        }
    }

    /**
     * 插入占位图
     */
    private fun insertPlaceHolder() {
        // Always appended last, so it sits below the money card.
        val placeHolderView = LayoutInflater.from(context).inflate(R.layout.item_order_place_holder, null)
        mContentView.addView(placeHolderView)
        // Posting on the status view first and then on the money view waits until both have been
        // laid out before the money card's screen position is read.
        mStatusView.post {
            mMoneyView.post {
                val moneyHeight = mMoneyView.measuredHeight
                val location = IntArray(2)
                mMoneyView.getLocationOnScreen(location)
                val bottom = moneyHeight + location[1]
                val dif = QMUIDisplayHelper.getScreenHeight(context) - bottom
                val placeHolder = placeHolderView.findViewById<View>(R.id.v_place_holder)
                val params = placeHolder.layoutParams as FrameLayout.LayoutParams
                // Stretches the placeholder to fill the screen below the money card. With a screen
                // height of 2000 px and a money card at y 1500 with height 300, bottom is 1800 and
                // dif is 200, so the height becomes 200 px plus 30 dp. If bottom is 2100, dif is
                // negative and the height is a fixed 60 dp.
                if (dif > 0) {
                    params.height = dif + QMUIDisplayHelper.dpToPx(30)
                } else {
                    params.height = QMUIDisplayHelper.dpToPx(60)
                }
                placeHolder.layoutParams = params
            }
        }
    }

    /**
     * 服务端请求订单详情
     */
    private fun requestFdOrderDetail() {
        // The request is the serialized protobuf message sent as a raw octet-stream body. The
        // response type is chosen by the generic parameter on the next line.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.GetOrderDetailReq.newBuilder().setOrderId(mOrderId).setType(mOrderType).build().toByteArray()
        )
        CClient<Order.GetOrderDetailResp>().observable(HttpMethodManger.getInstances().apiService.orderDetail(body))
            .call(object : CClient.Call<Order.GetOrderDetailResp>() {
                override fun onNext(t: Order.GetOrderDetailResp) {
                    // HttpResultCallback decides whether the base error code counts as success. On
                    // false, nothing on the page is rebuilt.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                    // Only type 2 has a renderer; responses of other types are accepted but leave
                    // the page as it was.
                    if (mOrderType == 2) {
                        initFdOrder(t.diagnoseOrder)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    e.printStackTrace()
                }
            })
    }

    /**
     * 服务端取消订单
     */
    private fun requestOrderCancel() {
        // Serialized in the same way as the detail request. On success only a toast is shown, and
        // the page is not refreshed here.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.CancelOrderReq.newBuilder().setOrderId(mOrderId).build().toByteArray()
        )
        CClient<Order.CancelOrderResp>().observable(HttpMethodManger.getInstances().apiService.orderCancel(body))
            .call(object : CClient.Call<Order.CancelOrderResp>() {
                override fun onNext(t: Order.CancelOrderResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                    ToastManager.imageToastSuccess("取消成功")
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    e.printStackTrace()
                }
            })
    }

    /**
     * 支付时间倒计时
     */
    private val runnable = object : Runnable {
        // Each tick shows the time left and reschedules itself one second later. At zero it stops
        // rescheduling and reloads the order detail to pick up the new status.
        override fun run() {
            if (mRestTime <= 0) {
                // The ?. skips the update when the current status layout has no tv_pay_time view.
                mStatusView.findViewById<TextView>(R.id.tv_pay_time)?.text = "剩余支付时间：00 : 00 : 00"
                requestFdOrderDetail()
            } else {
                mStatusView.findViewById<TextView>(R.id.tv_pay_time)?.text =
                    "剩余支付时间：" + second2time(mRestTime)
                // The reschedule is posted before the decrement, so the next tick shows the value
                // one second lower.
                handler.postDelayed(this, 1000)
                mRestTime--
            }
        }
    }

    private fun timeCountDown() {
        // Removing any pending tick first keeps a single countdown chain running, even when this
        // is called again after a refresh.
        handler.removeCallbacks(runnable)
        //倒计时
        if (endTime == 0L) {
            return
        }
        // Converts the millisecond gap to whole seconds. With endTime 1,000,090,000 and
        // serviceTime 1,000,000,000, mRestTime is 90, and integer division drops any partial
        // second.
        mRestTime = (endTime - TimeManager.getInstance().serviceTime) / 1000
        handler.postDelayed(runnable, 0)
    }

    override fun finish() {
        super.finish()
        try {
            // Stops the countdown as soon as the page starts closing, so no tick posts a reload
            // while the activity is finishing.
            handler.removeCallbacks(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Also removed here, because the activity can be destroyed without finish, and the queued
        // runnable holds a reference to the activity.
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * 00 : 00 : 00
     */
    private fun second2time(s: Long): String {
        //秒
        val second = s % 3600 % 60
        //分钟
        val minute = s % 3600 / 60
        //小时
        val hour = s / 3600
        // Splits seconds into two-digit fields: 3725 gives hour 1, minute 2 and second 5, shown as
        // "01 : 02 : 05". Hours of 100 or more print with all their digits.
        return "${if (hour < 10) "0$hour" else hour} : ${if (minute < 10) "0$minute" else minute} : ${if (second < 10) "0$second" else second}"
    }

    private fun copy(content: String?) { // 得到剪贴板管理器
        try {
            // Writes a plain-text clip with a null label. Any failure is only logged, so no
            // success toast is shown.
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(null, content))
            ToastManager.imageToastSuccess("复制成功!")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 取消订单
     */
    private lateinit var mHintDialog: HintDialog
    private fun orderCancelDialog() {
        // The dialog is created once and reused; its text and callback are reset before every
        // show.
        if (!::mHintDialog.isInitialized) {
            mHintDialog = HintDialog(this)
        }
        mHintDialog.init()
        mHintDialog.setData("取消订单", "亲，确定要取消订单吗？", "确认取消", "我再想想")
        mHintDialog.setHintDialogCallback(object : HintDialog.HintDialogCallback {
            override fun onRightClickCallback() {
            }

            // The left button confirms the cancellation and sends the cancel request. The right
            // button only closes the dialog.
            override fun onLeftClickCallback() {
                requestOrderCancel()
            }
        })
        mHintDialog.show()
    }

    private lateinit var mProductView: View

    companion object {
        /**
         * Puts the id and type as the extras read by mOrderId and mOrderType. The type travels as
         * an Int, and 2 is the value this screen renders.
         */
        fun startActivity(context: Context?, id: String, type: Int) {
            val intent = Intent(context, FdOrderDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            context?.startActivity(intent)
        }
    }

}
