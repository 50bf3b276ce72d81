/*
 * Shows the detail page of one order. It loads the order as a protobuf request and then rebuilds
 * the whole screen from the response. `initData` and the "OrderDetailRefresh" event both call
 * `requestOrderDetail`, whose success path calls `initOrder`. `initOrder` clears the three
 * containers and runs the `insert*` builders in a fixed order: header button, status header, item
 * cards, divider, hospital card, money summary, bottom buttons and bottom filler. For an unpaid
 * order, `insertStatus` sets `endTime` and starts a main-thread countdown; when the countdown
 * reaches zero it reloads the order. The verification-code flow fetches a code, builds a QR dialog
 * from it, and may put a one-time notice in front of that dialog.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.activity.storeEvaluate.StoreEvaluateListActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.dialog.ReturnDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.TimeManager
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Order

/**
 * Launched through `startActivity` in the companion object, which supplies the "id" and "type"
 * extras read lazily below.
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * Read on first use, once the intent is available. Every request and every screen launched
     * from here passes this id, usually as the interpolated string "$mOrderId".
     */
    private val mOrderId by lazy {
        intent.getStringExtra("id")
    }
    /**
     * Defaults to 0 when the extra is absent. `requestOrderDetail` renders only when this is 1, so
     * any other value leaves the page empty.
     */
    private val mOrderType by lazy {
        intent.getIntExtra("type", 0)
    }

    //布局
    private lateinit var mStatusView: FrameLayout
    /**
     * Holds product cards, present cards, the divider, the hospital card, the money summary and
     * the bottom filler, in the order `initOrder` adds them. It is emptied on every render.
     */
    private lateinit var mContentContainer: LinearLayout
    /**
     * Reassigned for each product card, so after a render it refers only to the last product
     * added.
     */
    private lateinit var mProductView: View
    private lateinit var mHospitalView: View
    /**
     * Must be assigned before `insertPlaceHolder` runs, because that method measures this view.
     * `initOrder` calls `insertMoneyInfo` first to keep this true.
     */
    private lateinit var mMoneyView: View
    /**
     * Bottom action area. It is left empty for statuses that `insertButton` skips.
     */
    private lateinit var mButtonContainer: FrameLayout
    private lateinit var mButtonView: View
    /**
     * Rebuilt on each successful verification-code request, so it always shows the most recently
     * fetched code.
     */
    private var mCodeDialog : ReturnDialog? = null
    /**
     * Created once, then re-initialised and reused each time the cancel prompt opens.
     */
    private var mHintDialog : HintDialog? = null
    /**
     * Created lazily on the first present card; each present view is appended in display order.
     */
    private var mPresentViews: ArrayList<View>? = null
    // 数据
    private var currentOrderStatus = 0

    /**
     * Makes the status bar translucent with dark icons, then hands the layout to the base class
     * `init`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_detail)
    }

    /**
     * Reloads only for events whose code is exactly "OrderDetailRefresh". A null event gives a
     * null code, the comparison is false, and the method returns. `requestOrderCancel` sends this
     * event after a successful cancel.
     */
    override fun onEventBusRefresh(messageEvent: MessageEvent?) {
        super.onEventBusRefresh(messageEvent)
        if (!messageEvent?.code.equals("OrderDetailRefresh"))
            return
        requestOrderDetail()
    }

    /**
     * Restarts the payment countdown only for an unpaid order. `timeCountDown` recomputes the
     * remaining seconds from server time, so time spent in the background is subtracted. It also
     * removes any pending tick, so resuming never runs two tick chains.
     */
    override fun onResume() {
        super.onResume()
        if (currentOrderStatus == 1) {
            timeCountDown()
        }
    }

    /**
     * Binds the shared header and the three containers. These fields must be set before the first
     * response reaches `initOrder`, or the `lateinit` reads would throw.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.rightBt).setTextColor(ContextCompat.getColor(context, R.color.black1))
        findViewById<RelativeLayout>(R.id.head2).background = ContextCompat.getDrawable(context, R.color.nulls)
        mStatusView = findViewById(R.id.fl_order_status_layout)
        mContentContainer = findViewById(R.id.ll_content_layout)
        mButtonContainer = findViewById(R.id.fl_button_layout)
    }

    override fun initClick() {
    }

    /**
     * Triggers the first load; later reloads come from the refresh event or from the countdown
     * expiring.
     */
    override fun initData() {
        requestOrderDetail()
    }

    /**
     * Clears the containers first so repeated renders (after a refresh event or countdown expiry)
     * replace the content instead of stacking duplicates. `currentOrderStatus` is stored here so
     * `onResume` knows whether to restart the countdown.
     */
    private fun initOrder(item: Order.ItemOrderDetail) {
        mStatusView.removeAllViews()
        mContentContainer.removeAllViews()
        mButtonContainer.removeAllViews()
        findViewById<LinearLayout>(R.id.ll_content_layout).background =
            ContextCompat.getDrawable(context, R.drawable.left_top_right_top_white_24)
        currentOrderStatus = item.status
        insertTitle(item)
        insertStatus(item)
        // Items keep their response order. `goodsProperty` 1 gives a product card and every other
        // value gives a present card. For example, properties [1, 2, 1] yield product, present,
        // product.
        item.infoList.forEach {
            if (it.goodsProperty == 1) {
                insertProduct(it)
            } else {
                insertPresent(it)
            }
        }
        // The order matters here: `insertButton` forwards the pay tap to a view that
        // `insertStatus` created, and `insertPlaceHolder` measures the `mMoneyView` assigned by
        // `insertMoneyInfo`.
        insertBottomLine()
        insertHospital(item)
        insertMoneyInfo(item)
        insertButton(item)
        insertPlaceHolder()
    }

    private var orderStatus = 0f

    /**
     * Sets the text and action of the header's right button by status. A status outside these
     * cases leaves the button with whatever text and listener it had before.
     */
    private fun insertTitle(item: Order.ItemOrderDetail) {
        when (item.status) {
            1 -> {
                // Unpaid order: the button reads "cancel order" and opens the confirmation dialog
                // instead of cancelling at once.
                findViewById<TextView>(R.id.rightBt).setText("取消订单")
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    orderCancelDialog()
                }
            }
            2 -> {
                findViewById<TextView>(R.id.rightBt).setText("退款")
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    OrderRefundApplyActivity.startActivity(context, "$mOrderId")
                }
            }
            3 -> {
                findViewById<TextView>(R.id.rightBt).setText("申请售后")
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    OrderAfterApplyListActivity.startActivity(context, "$mOrderId")
                }
            }
            // Statuses 5, 6 and 20 share one action, opening the refund record list for this
            // order.
            5, 6, 20 -> {
                findViewById<TextView>(R.id.rightBt).setText("退款明细")
                findViewById<TextView>(R.id.rightBt).setOnClickListener {
                    OrderRefundRecordActivity.startActivity(context, "$mOrderId")
                }
            }
            // Blank text and an empty listener overwrite what a previous render may have set for
            // another status.
            4, 7 -> {
                findViewById<TextView>(R.id.rightBt).setText("")
                findViewById<TextView>(R.id.rightBt).setOnClickListener {  }
            }
        }
    }

    /**
     * Inflates one status header into `mStatusView` per status. Statuses 4 and 7 reuse the cancel
     * layout and differ only in hint text and colour. Status 20 reuses the "can use" layout with
     * its own icon and title and an empty hint.
     */
    private fun insertStatus(item: Order.ItemOrderDetail) {
        when (item.status) {
            1 -> {
                // Only this branch sets `endTime`, so the countdown runs only for status 1.
                val parent = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_notpay, null)
                mStatusView.addView(parent)
                // `endTime` is the deadline that `timeCountDown` subtracts server time from;
                // calling it right away starts the first tick immediately.
                endTime = CommonUtils.getTimeLong2(item.payEndTime);
                timeCountDown()
                //点击付款按钮
                mStatusView.findViewById<TextView>(R.id.tv_pay_button).setOnClickListener {
                    // `payType` 1 and 2 open the same prepay screen with this order id. Any other
                    // value only shows a warning toast.
                    when (item.payType) {
                        1 -> {
                            OrderPrePayActivity.startActivityForStore(context, "$mOrderId")
                        }
                        2 -> {
                            OrderPrePayActivity.startActivityForStore(context, "$mOrderId")
                        }
                        else -> {
                            ToastManager.imageToastWarn("未知支付状态")
                        }
                    }
                }
                //点空白区域
                findViewById<View>(R.id.v_place).setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_UP)
                        v.performClick()
                    mStatusView.dispatchTouchEvent(event)
                }
            }
            2 -> {
                mStatusView.addView(LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_canuse, null))
            }
            3 -> {
                mStatusView.addView(LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_finish, null))
            }
            4 -> {
                mStatusView.addView(LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_cancel, null))
                mStatusView.findViewById<TextView>(R.id.tv_hint).setText("感谢亲亲的信任，期待你再次使用")
                mStatusView.findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(context, R.color.gray2))
            }
            5 -> {
                mStatusView.addView(LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_refund, null))
            }
            6 -> {
                mStatusView.addView(LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_outtime, null))
            }
            7 -> {
                mStatusView.addView(LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_cancel, null))
                mStatusView.findViewById<TextView>(R.id.tv_hint).setText("取消原因：超时未支付")
                mStatusView.findViewById<TextView>(R.id.tv_hint).setTextColor(ContextCompat.getColor(context, R.color.red1))
            }
            20 -> {
                mStatusView.addView(LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_status_canuse, null))
                Glide.with(this).load(R.mipmap.money_orenge).into(mStatusView.findViewById<ImageView>(R.id.iv_icon))
                mStatusView.findViewById<TextView>(R.id.tv_title).setText("退款中")
                mStatusView.findViewById<TextView>(R.id.tv_hint).setText("")
            }
        }
        // 依据已添加到mStatusView的view的实际高度，来确定v_place的高度
        mStatusView.post {
            findViewById<View>(R.id.v_place).apply {
                val layoutParams = this.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = mStatusView.measuredHeight
                this.layoutParams = layoutParams
            }
        }
    }

    /**
     * Each product card shows title, quantity, price and image. Tapping the image or the title
     * opens the store detail for `objId` and `goodsType`.
     */
    private fun insertProduct(info: Order.ItemOrderInfo) {
        mProductView = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_product, null)
        mContentContainer.addView(mProductView)
        // For `goodsType` 3, a tag label is shown and the title gets a 44dp first-line indent from
        // `getSpannableString`, leaving room for the tag. For other types, the tag is only made
        // `INVISIBLE`, so its space is kept while the title stays unindented.
        if (info.goodsType == 3) {
            mProductView.findViewById<TextView>(R.id.tv_product_type).setText("套餐")
            mProductView.findViewById<TextView>(R.id.tv_product_type).visibility = View.VISIBLE
            mProductView.findViewById<TextView>(R.id.tv_product_title).text =
                getSpannableString(info.goodsName)
        } else {
            mProductView.findViewById<TextView>(R.id.tv_product_type).setText("")
            mProductView.findViewById<TextView>(R.id.tv_product_type).visibility = View.INVISIBLE
            mProductView.findViewById<TextView>(R.id.tv_product_title).setText(info.goodsName)
        }
        mProductView.findViewById<TextView>(R.id.tv_product_num).setText("数量：x " + info.buyCount)
        mProductView.findViewById<TextView>(R.id.tv_product_pay).text =
            CommonUtils.spanCombination(CommonUtils.getPriceStyle(info.priceStr, 12, 12, false))
        val options = RequestOptions().centerCrop().placeholder(R.mipmap.order_product_default).error(R.mipmap.order_product_default)
        // The image URL is the file host, then "/", then `goodsImg`. The placeholder and the error
        // image are both the default product picture.
        GlideLoadUtils.loadImage("${HttpMethodManger.getFileUrl()}/${info.goodsImg}", mProductView.findViewById<ImageView>(R.id.iv_product_image), options)
        mProductView.findViewById<ImageView>(R.id.iv_product_image).setOnClickListener {
            StoreDetailsMainActivity.Start(context, info.objId, info.goodsType)
        }
        mProductView.findViewById<TextView>(R.id.tv_product_title).setOnClickListener {
            StoreDetailsMainActivity.Start(context, info.objId, info.goodsType)
        }
        // The item-list link appears only for `goodsType` 1 or 3, and its type argument maps 1 to
        // 1 and 3 to 2. For example, a `goodsType` 3 package opens `OrderItemActivity` with type
        // 2.
        if (info.goodsType == 1 || info.goodsType == 3) {
            mProductView.findViewById<TextView>(R.id.tv_product_list).visibility = View.VISIBLE
            mProductView.findViewById<TextView>(R.id.tv_product_list).setOnClickListener {
                val type = if (info.goodsType == 1) 1 else 2
                OrderItemActivity.startActivity(this, "$mOrderId", info.objId, type)
            }
        } else {
            mProductView.findViewById<TextView>(R.id.tv_product_list).visibility = View.INVISIBLE
        }
    }

    /**
     * Built like a product card, with three differences: the title is always indented, there is no
     * tap-through to the store page, and the view is also recorded in `mPresentViews`.
     */
    private fun insertPresent(info: Order.ItemOrderInfo) {
        if (mPresentViews == null) {
            mPresentViews = arrayListOf()
        }
        val presentView = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_present, null)
        mPresentViews?.add(presentView)
        mContentContainer.addView(presentView)
        presentView.findViewById<TextView>(R.id.tv_present_title).text = getSpannableString(info.goodsName)
        presentView.findViewById<TextView>(R.id.tv_present_num).setText("数量：x " + info.buyCount)
        presentView.findViewById<TextView>(R.id.tv_present_introduce).text =
            CommonUtils.spanCombination(CommonUtils.getPriceStyle(info.priceStr, 12, 12, false))
        val options = RequestOptions().centerCrop().placeholder(R.mipmap.order_product_default).error(R.mipmap.order_product_default)
        GlideLoadUtils.loadImage("${HttpMethodManger.getFileUrl()}/${info.goodsImg}", presentView.findViewById<ImageView>(R.id.iv_present_image), options)
        // Uses the same `goodsType` rule as products: 1 maps to list type 1, 3 maps to 2, and any
        // other type hides the link while keeping its space.
        if (info.goodsType == 1 || info.goodsType == 3) {
            presentView.findViewById<TextView>(R.id.tv_present_list).visibility = View.VISIBLE
            presentView.findViewById<TextView>(R.id.tv_present_list).setOnClickListener {
                val type = if (info.goodsType == 1) 1 else 2
                OrderItemActivity.startActivity(this, "$mOrderId", info.objId, type)
            }
        }else{
            presentView.findViewById<TextView>(R.id.tv_present_list).visibility = View.INVISIBLE
        }
    }

    /**
     * A 1dp grey rule between the item cards and the hospital card.
     */
    private fun insertBottomLine() {
        val line = View(this).apply {
            setBackgroundColor(ContextCompat.getColor(this@OrderDetailActivity, R.color.gray5))
        }
        // Adding with a width and height lets the `LinearLayout` parent create
        // `LinearLayout.LayoutParams`, which is why the cast below holds.
        mContentContainer.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(1))
        line.apply {
            val layoutParams = this.layoutParams as LinearLayout.LayoutParams
            // Margins are converted from dp to pixels: 15dp on each side and 16dp below.
            layoutParams.leftMargin = QMUIDisplayHelper.dpToPx(15)
            layoutParams.rightMargin = QMUIDisplayHelper.dpToPx(15)
            layoutParams.bottomMargin = QMUIDisplayHelper.dpToPx(16)
            this.layoutParams = layoutParams
        }
    }

    /**
     * The hospital card shows name, address and a circle-cropped logo. The phone icon opens the
     * dialer with `hospitalContactWay`, and the message icon opens chat using
     * `hospitalServerImaccid`.
     */
    private fun insertHospital(item: Order.ItemOrderDetail) {
        mHospitalView = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_hospital, null)
        mContentContainer.addView(mHospitalView)
        mHospitalView.findViewById<TextView>(R.id.tv_hospital).text = item.hospitalName
        mHospitalView.findViewById<TextView>(R.id.tv_location).text = item.hospitalAddr
        mHospitalView.findViewById<ImageView>(R.id.iv_phone).setOnClickListener {
            phoneCall(item.hospitalContactWay)
        }
        mHospitalView.findViewById<ImageView>(R.id.iv_message).setOnClickListener {
            ChatMainActivity.Start(this, item.hospitalName, item.hospitalServerImaccid)
        }
        GlideLoadUtils.loadImage("${HttpMethodManger.getFileUrl()}/${item.hospitalLogo}", mHospitalView.findViewById<ImageView>(R.id.iv_image), RequestOptions().circleCrop())
        mHospitalView.findViewById<ImageView>(R.id.iv_image).setOnClickListener {
            HospitalMainActivity.Start(context, item.hospitalId)
        }
        // Tapping the name delegates to the logo's click, so both open the same hospital page.
        mHospitalView.findViewById<TextView>(R.id.tv_hospital).setOnClickListener {
            mHospitalView.findViewById<ImageView>(R.id.iv_image).performClick()
        }
        // The address opens the map screen with the hospital's name, address and
        // `hospitalCoordinate`.
        mHospitalView.findViewById<TextView>(R.id.tv_location).setOnClickListener {
            LocationMapActivity.Start(context, item.hospitalName, item.hospitalAddr, item.hospitalCoordinate)
        }
    }

    /**
     * `payType` 1 uses the split layout, with a prepayment row and a remaining-balance row. Every
     * other `payType` uses the single-total layout. Both show the order amount, the discount
     * (prefixed "- "), the order number and the creation time.
     */
    private fun insertMoneyInfo(item: Order.ItemOrderDetail) {
        if (item.payType == 1) {
            mMoneyView = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_money, null)
            mContentContainer.addView(mMoneyView)
            // Labels switch between "to be paid" and "actually paid". Statuses 1 and 4 show both
            // as unpaid, status 3 shows both as paid, and statuses 2, 5, 6 and 20 show the
            // prepayment paid and the balance unpaid. Status 7 matches no case and keeps the
            // layout's own labels.
            when (item.status) {
                1, 4 -> {
                    mMoneyView.findViewById<TextView>(R.id.tv_money_prepay_need1_hint).text = "待付预付款总计"
                    mMoneyView.findViewById<TextView>(R.id.tv_money_restpay_need1_hint).text = "待付尾款总计"
                }
                3 -> {
                    mMoneyView.findViewById<TextView>(R.id.tv_money_prepay_need1_hint).text = "实付预付款总计"
                    mMoneyView.findViewById<TextView>(R.id.tv_money_restpay_need1_hint).text = "实付尾款总计"
                }
                2, 5, 6, 20 -> {
                    mMoneyView.findViewById<TextView>(R.id.tv_money_prepay_need1_hint).text = "实付预付款总计"
                    mMoneyView.findViewById<TextView>(R.id.tv_money_restpay_need1_hint).text = "待付尾款总计"
                }
            }
            mMoneyView.findViewById<TextView>(R.id.tv_money_prepay1).text = "¥ ${item.orderAmount}"
            mMoneyView.findViewById<TextView>(R.id.tv_money_coupon1).text = "- ${item.discountAmount}"
            mMoneyView.findViewById<TextView>(R.id.tv_money_prepay_need1).text = "¥ ${item.advancePayTotalSummary}"
            mMoneyView.findViewById<TextView>(R.id.tv_money_restpay_need1).text = "¥ ${item.remnantPayTotalSummary}"
            mMoneyView.findViewById<TextView>(R.id.tv_order_number1).text = item.orderNo
            mMoneyView.findViewById<TextView>(R.id.tv_order_time1).text = item.createTime
            // Copies the order number as displayed in the view, not a separate copy of
            // `item.orderNo`.
            mMoneyView.findViewById<TextView>(R.id.tv_copy1).setOnClickListener {
                CommonUtils.copy(mMoneyView.findViewById<TextView>(R.id.tv_order_number1).text.toString())
            }
        } else {
            mMoneyView = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_money_all, null)
            mContentContainer.addView(mMoneyView)
            // In the single-total layout, only statuses 1 and 4 read as unpaid; every other status
            // reads as paid.
            if (item.status == 1 || item.status == 4) {
                mMoneyView.findViewById<TextView>(R.id.tv_money_need2_hint).text = "待付预付款总计"
            } else {
                mMoneyView.findViewById<TextView>(R.id.tv_money_need2_hint).text = "实付预付款总计"
            }
            mMoneyView.findViewById<TextView>(R.id.tv_money2).text = "¥ ${item.orderAmount}"
            mMoneyView.findViewById<TextView>(R.id.tv_money_coupon2).text = "- ${item.discountAmount}"
            mMoneyView.findViewById<TextView>(R.id.tv_money_need2).text = "¥ ${item.payTotalSummary}"
            mMoneyView.findViewById<TextView>(R.id.tv_order_number2).text = item.orderNo
            mMoneyView.findViewById<TextView>(R.id.tv_order_time2).text = item.createTime
            mMoneyView.findViewById<TextView>(R.id.tv_copy2).setOnClickListener {
                CommonUtils.copy(mMoneyView.findViewById<TextView>(R.id.tv_order_number2).text.toString())
            }
        }
    }

    /**
     * Returns early for statuses 4, 5, 6, 7 and 20, so `mButtonContainer` stays empty after
     * `initOrder` cleared it.
     */
    private fun insertButton(item: Order.ItemOrderDetail) {
        if (item.status == 4 || item.status == 7 || item.status == 20 || item.status == 5 || item.status == 6)
            return
        mButtonView = LayoutInflater.from(this@OrderDetailActivity).inflate(R.layout.layout_order_detail_button, null)
        mButtonContainer.removeAllViews()
        mButtonContainer.addView(mButtonView)
        val rl_button_pay = mButtonView.findViewById<RelativeLayout>(R.id.rl_button_pay)
        val tv_button_pay = mButtonView.findViewById<TextView>(R.id.tv_button_pay)
        val rl_button_use = mButtonView.findViewById<RelativeLayout>(R.id.rl_button_use)
        val tv_button_book = mButtonView.findViewById<TextView>(R.id.tv_button_book)
        val tv_button_change = mButtonView.findViewById<TextView>(R.id.tv_button_change)
        val fl_button_change = mButtonView.findViewById<FrameLayout>(R.id.fl_button_change)
        val tv_button_change_hint = mButtonView.findViewById<TextView>(R.id.tv_button_change_hint)
        val ll_code = mButtonView.findViewById<LinearLayout>(R.id.ll_code)
        val rl_button_finished = mButtonView.findViewById<RelativeLayout>(R.id.rl_button_finished)
        val ll_service = mButtonView.findViewById<LinearLayout>(R.id.ll_service)
        val tv_button_changed = mButtonView.findViewById<TextView>(R.id.tv_button_changed)
        val fl_button_changed = mButtonView.findViewById<FrameLayout>(R.id.fl_button_changed)
        val tv_button_changed_hint = mButtonView.findViewById<TextView>(R.id.tv_button_changed_hint)
        val tv_button_comment = mButtonView.findViewById<TextView>(R.id.tv_button_comment)
        // All three button groups start hidden, and at most one is shown below. Status 1 shows the
        // pay group, 2 the use group and 3 the finished group.
        rl_button_pay.visibility = View.GONE
        rl_button_use.visibility = View.GONE
        rl_button_finished.visibility = View.GONE
        //初始化消失
        when (item.status) {
            1 -> {
                //待付款的按钮
                rl_button_pay.visibility = View.VISIBLE
                // Forwards the tap to the header's pay button, so both pay buttons share the
                // `payType` branching. This relies on `insertStatus` having already inflated the
                // not-paid header.
                tv_button_pay.setOnClickListener {
                    mStatusView.findViewById<TextView>(R.id.tv_pay_button).performClick()
                }
            }
            2 -> {
                rl_button_use.visibility = View.VISIBLE
                // The change link stays hidden (space kept) unless `handleType` is 2, which shows
                // "change details", or 1, which shows "change pending confirmation" plus its hint.
                fl_button_change.visibility = View.INVISIBLE
                tv_button_change_hint.visibility = View.INVISIBLE
                if (item.handleType == 2) {
                    fl_button_change.visibility = View.VISIBLE
                    tv_button_change.text = "变动详情"
                } else if (item.handleType == 1) {//方案变动待确认
                    tv_button_change_hint.visibility = View.VISIBLE
                    fl_button_change.visibility = View.VISIBLE
                    tv_button_change.text = "变动待确认"
                }
                // 联系客服
                tv_button_book.setOnClickListener {
                    ChatMainActivity.Start(this, item.hospitalName, item.hospitalServerImaccid)
                }
                // 方案变动
                tv_button_change.setOnClickListener {
                    OrderChangeActivity.startActivity(context, "$mOrderId")
                }
                //出示验证码
                ll_code.setOnClickListener {
                    requestOrderVerifyCode()
                }
            }
            3 -> {
                //已完成的按钮
                rl_button_finished.visibility = View.VISIBLE
                fl_button_changed.visibility = View.INVISIBLE//FrameLayout
                tv_button_change_hint.visibility = View.INVISIBLE//TextView
                if (item.handleType == 2) {
                    fl_button_changed.visibility = View.VISIBLE
                    tv_button_changed.text = "变动详情"
                } else if (item.handleType == 1) {//方案变动待确认
                    tv_button_changed_hint.visibility = View.VISIBLE
                    fl_button_changed.visibility = View.VISIBLE
                    tv_button_changed.text = "变动待确认"
                }
                //联系客服
                ll_service.setOnClickListener {
                    ChatMainActivity.Start(this, item.hospitalName, item.hospitalServerImaccid)
                }
                //方案变动
                tv_button_changed.setOnClickListener {
                    OrderChangeActivity.startActivity(context, "$mOrderId")
                }
                //评价
                tv_button_comment.setOnClickListener {
                    StoreEvaluateListActivity.StartForOrder(context,"$mOrderId")
                }
            }
        }
    }

    /**
     * Appends a filler view at the bottom of the content list. Its height is set after layout so
     * the page can scroll past the bottom button area.
     */
    private fun insertPlaceHolder() {
        val view = LayoutInflater.from(context).inflate(R.layout.item_order_place_holder, null)
        mContentContainer.addView(view)
        // The nested posts wait until both the status header and the money view have been laid
        // out, so the measured heights and on-screen positions are final.
        mStatusView.post {
            mMoneyView.post {
                val moneyHeight = mMoneyView.measuredHeight
                val loc = IntArray(2)
                mMoneyView.getLocationOnScreen(loc)
                // `moneyBottom` is the money view's screen top plus its height. For example, a top
                // of 1500px and a height of 300px on a 2000px screen give a bottom of 1800 and a
                // remaining height of 200.
                val moneyBottom = moneyHeight + loc[1]
                val screenHeight = QMUIDisplayHelper.getScreenHeight(context)
                val restHeight = screenHeight - moneyBottom
                view.findViewById<View>(R.id.v_place_holder).apply {
                    val params = this.layoutParams as FrameLayout.LayoutParams
                    // A positive remaining height gives the filler that height plus 30dp;
                    // otherwise the filler is fixed at 60dp. The cast requires `v_place_holder`'s
                    // parent in the item layout to be a `FrameLayout`.
                    if (restHeight > 0) {
                        params.height = restHeight + QMUIDisplayHelper.dpToPx(30)
                    }else{
                        params.height = QMUIDisplayHelper.dpToPx(60)
                    }
                    this.layoutParams = params
                }
            }
        }
    }

    /**
     * Serialises a protobuf request carrying the order id and type, then posts it as an
     * octet-stream body. `CClient` delivers the parsed response or the error to the callbacks
     * below.
     */
    private fun requestOrderDetail() {
        val body = Order.GetOrderDetailReq.newBuilder().setOrderId(mOrderId).setType(mOrderType).build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body.toByteArray())
        val orderDetail = HttpMethodManger.getInstances().apiService.orderDetail(requestBody)
        val mClient = CClient<Order.GetOrderDetailResp>()
        mClient.observable(orderDetail).call(object : CClient.Call<Order.GetOrderDetailResp>() {
            override fun onNext(response: Order.GetOrderDetailResp) {
                // 拦截Http回调状态
                if (!HttpResultCallback.onNext(response.base.errCode, response.base.errMsg))
                    return
                // Only type 1 is rendered, using `itemOrder`; any other type leaves the current
                // page unchanged.
                when (mOrderType) {
                    1 -> initOrder(response.itemOrder)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                e.printStackTrace()
            }
        })
    }

    /**
     * The code and expiry are kept in fields because the dialog's view callback reads them later,
     * when the dialog is shown.
     */
    private var mOrderVerifyCode = ""
    private var mOrderVerifyDate = ""
    /**
     * On success, stores the code and expiry, builds a new code dialog, and then routes through
     * `showHintDialog`, keyed by the order id, to decide whether the notice comes first. Failures
     * only show a "request failed" toast.
     */
    private fun requestOrderVerifyCode() {
        val body = Order.GetOrderVerifyCodeReq.newBuilder().setOrderId(mOrderId).build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body.toByteArray())
        val orderVerifyCode = HttpMethodManger.getInstances().apiService.orderVerifyCode(requestBody)
        val mClient = CClient<Order.GetOrderVerifyCodeResp>()
        mClient.observable(orderVerifyCode).call(object : CClient.Call<Order.GetOrderVerifyCodeResp>() {
            override fun onNext(response: Order.GetOrderVerifyCodeResp) {
                // 拦截Http回调状态
                if (!HttpResultCallback.onNext(response.base.errCode, response.base.errMsg))
                    return
                mOrderVerifyCode = response.code
                mOrderVerifyDate = response.expireDate
                mCodeDialog = codeDialogBuild()
                showHintDialog("$mOrderId")
            }

            override fun onError(e: Throwable) {
                ToastManager.imageToastWarn("请求失败")
                e.printStackTrace()
            }
        })
    }

    // 订单时间
    private var endTime: Long = 0
    /**
     * Seconds left to pay. It is set by `timeCountDown` and decremented once per tick.
     */
    private var mRestTime: Long = 0
    /**
     * Bound to the main looper, so the runnable can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each tick shows the remaining time, schedules the next tick one second later and then
     * decrements. For example, starting at 3, it shows 00 : 00 : 03, then 02, then 01; at 0 it
     * shows zeros and stops rescheduling.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (mRestTime <= 0) {
                mStatusView.findViewById<TextView>(R.id.tv_pay_time)?.apply {
                    text = "剩余支付时间：00 : 00 : 00"
                }
                // At expiry the order is reloaded instead of the page being changed locally. If
                // the reloaded status is still 1, `insertStatus` starts a new countdown from the
                // returned `payEndTime`.
                requestOrderDetail()
            } else {
                mStatusView.findViewById<TextView>(R.id.tv_pay_time)?.apply {
                    text = "剩余支付时间：${second2time(mRestTime)}"
                }
                handler.postDelayed(this, 1000)
                --mRestTime
            }
        }
    }

    // 倒计时
    private fun timeCountDown() {
        // Removing first keeps at most one tick chain pending, even though both `insertStatus` and
        // `onResume` call this method.
        handler.removeCallbacks(runnable)
        // `endTime` stays 0 unless a status-1 render has set it, so nothing is scheduled for
        // orders that were never unpaid.
        if (endTime == 0L)
            return
        // Treats the difference as milliseconds and converts it to whole seconds with truncating
        // division. For example, 90,500ms becomes 90. A deadline already past gives a value of 0
        // or less, so the first tick reloads immediately.
        mRestTime = (endTime - TimeManager.getInstance().serviceTime) / 1000
        handler.postDelayed(runnable, 0)
    }

    /**
     * Stops ticking as soon as the activity starts finishing, so an expiring countdown cannot fire
     * a reload while the page closes.
     */
    override fun finish() {
        super.finish()
        try {
            handler.removeCallbacks(runnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also clears the callback on destroy, which covers destruction that did not go through
     * `finish()`.
     */
    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }

    /**
     * Splits a second count into hours, minutes and seconds, padding each to two digits when below
     * 10. For example, 3725 gives 1h, 2m, 5s, shown as "01 : 02 : 05"; hours of 100 or more print
     * in full.
     */
    private fun second2time(mss: Long): String {
        val hour = mss / 3600
        val minute = mss % 3600 / 60
        val second = mss % 3600 % 60
        val strHour: Any? = if (hour < 10) "0$hour" else hour
        val strMinute: Any? = if (minute < 10) "0$minute" else minute
        return "" + strHour + " : " + strMinute + " : " + if (second < 10) "0$second" else second
    }


    /**
     * Applies a 44dp indent to the first line only (later lines use 0) across the whole text. This
     * is the title style used next to the tag label.
     */
    private fun getSpannableString(content: String): SpannableString {
        val spannableString = SpannableString(content)
        val standard = LeadingMarginSpan.Standard(QMUIDisplayHelper.dpToPx(44), 0)
        spannableString.setSpan(standard, 0, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * `ACTION_DIAL` opens the dialer with the number filled in but does not place the call, so no
     * call permission is involved.
     */
    private fun phoneCall(phone: String) {
        val dial = Intent("android.intent.action.DIAL")
        val data = Uri.parse("tel:$phone")
        dial.data = data
        startActivity(dial)
    }

    /**
     * Reuses one `HintDialog`, re-running `init` and `setData` each time. The left button
     * ("confirm cancel") sends the cancel request, and the right button ("let me think") does
     * nothing.
     */
    private fun orderCancelDialog() {
        mHintDialog = if (mHintDialog == null) {
            HintDialog(this)
        } else {
            mHintDialog
        }
        mHintDialog?.init()
        mHintDialog?.setData("取消订单", "亲，确定要取消订单吗？", "确认取消", "我再想想")
        mHintDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback{
            override fun onLeftClickCallback() {
                requestOrderCancel()
            }
            override fun onRightClickCallback() {}
        })
        mHintDialog?.show()
    }

    /**
     * Sends the cancel request for this order. On success it posts the "OrderDetailRefresh" event
     * instead of redrawing directly, so `onEventBusRefresh` reloads the page with the new status.
     */
    private fun requestOrderCancel() {
        val body = Order.CancelOrderReq.newBuilder().setOrderId(mOrderId).build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), body.toByteArray())
        val  orderCancel= HttpMethodManger.getInstances().apiService.orderCancel(requestBody)
        val mClient = CClient<Order.CancelOrderResp>()
        mClient.observable(orderCancel).call(object : CClient.Call<Order.CancelOrderResp>() {
            override fun onNext(response: Order.CancelOrderResp) {
                // 拦截Http回调状态
                if (!HttpResultCallback.onNext(response.base.errCode, response.base.errMsg))
                    return
                sendEventMessage(MessageEvent("OrderDetailRefresh"))
                ToastManager.imageToastSuccess("取消成功")
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                e.printStackTrace()
            }
        })
    }

    // 用户点击查看验证码提示，弹出Dialog
    private fun showHintDialog(codeStr: String) {
        //订单已提示，用户再次点击直接弹订单对话
        if (UserMessageManager.checkCodeIsShow(codeStr)) {
            // When `checkCodeIsShow` returns true for this order id, the code dialog opens
            // directly, but only if it exists and is not already showing.
            val mReturnDialog = mCodeDialog
            if (mReturnDialog != null && !mReturnDialog.isShowing) {
                mReturnDialog.show()
            }
        } else {
            // Otherwise an important-notice dialog comes first. Its only button ("got it") opens
            // the code dialog, under the same not-null and not-showing check.
            val hintDialog = HintDialog(activity)
            hintDialog.init()
            hintDialog.setData("重要提示", "1、订单在线下过程中发生变动，如方案变动、医生更换等，必须让机构同步到线上，您在线上确认后才可验证。\n" +
                    "2、如果您在医院购发生其它的项目购买行为请叫店员同步到线上，不同步到线上您可拿着消费凭证找到平台客服帮您解决。\n" +
                    "\n以上行为保障您产生纠纷等问题后可通过平台进行协助解决。", "我知道了", "")
            hintDialog.setHintDialogCallback(object : HintDialog.HintDialogCallback {
                override fun onLeftClickCallback() {
                    val mReturnDialog = mCodeDialog
                    if (mReturnDialog != null && !mReturnDialog.isShowing) {
                        mReturnDialog.show()
                    }
                }
                override fun onRightClickCallback() {}
            })
            hintDialog.show()
        }
    }

    //验证码dialog
    private fun codeDialogBuild(): ReturnDialog? {
        // The dialog uses the `dialog_verify_code` layout and can be dismissed by touching outside
        // it. Its view callback fills in the code, the expiry, a hint and a close button.
        return ReturnDialog.Builder(this)
            .setResource(R.layout.dialog_verify_code)
            .setCancelOutside(true)
            .setListener(object : ReturnDialog.ReturnDialogListener {
                override fun view(view: View) {
                    //二维码生成
                    Thread {
                        val logoBitmap = BitmapFactory.decodeResource(context.resources, R.color.nulls)
                        // Encodes the current code text as a 112dp black-on-white QR bitmap. The
                        // code is read from the field when the callback runs.
                        val bitmap = QRCodeEncoder.syncEncodeQRCode(mOrderVerifyCode, BGAQRCodeUtil.dp2px(context, 112f), Color.BLACK, Color.WHITE, logoBitmap)
                        runOnUiThread {
                            Glide.with(view).load(bitmap).into(view.findViewById<ImageView>(R.id.iv_code))
                            view.findViewById<TextView>(R.id.tv_code).text = mOrderVerifyCode
                            view.findViewById<TextView>(R.id.tv_time).text = "有效期：$mOrderVerifyDate"
                            view.findViewById<TextView>(R.id.tv_hint).text = "请到院并确认无误后再提供验证码"
                            view.findViewById<TextView>(R.id.tv_button).text = "我知道了"
                            // The close button dismisses whatever dialog `mCodeDialog` refers to
                            // at the moment of the tap.
                            view.findViewById<TextView>(R.id.tv_button).setOnClickListener {
                                mCodeDialog?.dismiss()
                            }
                        }
                    }.start()
                }
            })
            .build()
    }


    companion object {
        /**
         * Puts "id" and "type" into the intent for the lazy fields to read. With a null context,
         * the safe call skips the launch; a type other than 1 opens an empty page.
         */
        fun startActivity(context: Context?, id: String, type: Int) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            context?.startActivity(intent)
        }
    }
}
