/*
 * Shows the before-and-after details of one order change and lets the user confirm it. When
 * initData runs, a protobuf request for the change detail is posted. The reply fills the reason,
 * the operator and a bullet list. modifyKind then picks one of two layouts: a fixed comparison
 * grid in the FormLayout, or a RecyclerView that lists the changed items with their grants. Both
 * layouts add the same price comparison rows. If the server asks for confirmation, a confirm bar
 * posts the confirmation, broadcasts "OrderDetailRefresh" and leaves. Every exit goes through
 * goBack.
 */
package com.landelia.android.activity.order

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.order.view.FormLayout
import com.landelia.android.activity.order.view.OrderChangeView
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

/**
 * 变动详情
 */
class OrderChangeActivity : BaseActivity(), LinearLayoutBinder {


    /**
     * startActivityForDialog differs from startActivity only by the extra "back"=true. With that
     * flag, goBack reopens OrderDetailActivity before this screen finishes.
     */
    companion object {
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, OrderChangeActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }

        fun startActivityForDialog(context: Context, id: String) {
            val intent = Intent(context, OrderChangeActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("back", true)
            context.startActivity(intent)
        }
    }

    /**
     * The order id is read once from the launching intent. It is sent in both requests and passed
     * back to OrderDetailActivity.
     */
    private val mOrderId by lazy {
        intent.getStringExtra("id")
    }

    /**
     * This defaults to false, so a plain startActivity launch just finishes when the user leaves.
     */
    private val backB by lazy {
        intent.getBooleanExtra("back", false)
    }

    /**
     * Holds the server's modifyKind. Only 1f (grid) and 2f (item list) change the layout; any
     * other value leaves both the grid and the list untouched.
     */
    private var mType = 1f

    private val mRecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }

    /**
     * A mixed list holding ItemOrderModifyDetailItemsInfoItems, grant entries and LineModel
     * separators. layout() and onBindViewHolder tell them apart by runtime type.
     */
    private val mList = ArrayList<Any>()
    /**
     * The adapter is lazy and binds through this activity as the LinearLayoutBinder. It is first
     * touched when initInfo attaches it in the kind 2 branch.
     */
    private val mAdapter by lazy {
        AdapterFactory.adapterLinear(context, mList, this)
    }

    private val mContentView by lazy {
        findViewById<OrderChangeView>(R.id.ocv_content)
    }

    private val mContentView2 by lazy {
        findViewById<FormLayout>(R.id.formLayout)
    }

    private val mPriceView by lazy {
        findViewById<OrderChangeView>(R.id.ocv_price)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this@OrderChangeActivity)
        init(this@OrderChangeActivity, R.layout.activity_order_change)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "项目变动详情"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            goBack()
        }
    }

    override fun initClick() {

    }

    override fun initData() {
        requestOrderModify()
    }

    /**
     * The hardware back key goes through goBack, so it also honours the "back" flag. Returning
     * true consumes the event so the default finish does not run as well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The detail screen is started before finish(). An id of 1 is passed along with the order id.
     */
    private fun goBack() {
        if (backB) {
            OrderDetailActivity.startActivity(context, mOrderId.toString(), 1)
        }
        finish()
    }

    /**
     * 订单变动详情
     */
    private fun requestOrderModify() {
        // The request is the serialized protobuf message sent as raw bytes with an octet-stream
        // media type. requestOrderModifySure builds its body the same way.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.GetItemOrderModifyDetailReq.newBuilder()
                .setOrderId(mOrderId)
                .build().toByteArray()
        )
        CClient<Order.GetItemOrderModifyDetailResp>().observable(HttpMethodManger.getInstances().apiService.orderDetailModify(body))
            .call(object :
                CClient.Call<Order.GetItemOrderModifyDetailResp>() {
                override fun onNext(t: Order.GetItemOrderModifyDetailResp) {
                    // HttpResultCallback.onNext judges the base error code and message. The page
                    // is filled only when it returns true.
                    if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        // The confirm bar is visible only while the server reports that the change
                        // still needs confirmation. Its click listener is set again on each reply.
                        if (t.isNeedChangeSure) {
                            findViewById<LinearLayout>(R.id.ll_sure).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_sure).setOnClickListener {
                                requestOrderModifySure()
                            }
                        } else
                            findViewById<LinearLayout>(R.id.ll_sure).visibility = View.GONE

                        initInfo(t.data)
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
    }

    /**
     * 订单变动确认
     */
    private fun requestOrderModifySure() {
        // The loading dialog is dismissed in onComplete of this call.
        loadingDialog.show()
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.SureOrderChangeReq.newBuilder()
                .setOrderId(mOrderId)
                .build().toByteArray()
        )
        CClient<Order.SureOrderChangeResp>().observable(HttpMethodManger.getInstances().apiService.orderDetailModifySure(body))
            .call(object :
                CClient.Call<Order.SureOrderChangeResp>() {
                override fun onComplete() {
                    loadingDialog.dismiss()
                }

                override fun onNext(t: Order.SureOrderChangeResp) {
                    // On a failed result nothing changes. On success the refresh event is sent
                    // first, then the bar is hidden, then goBack leaves the screen.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return

                    //调用详情进行页面重绘
                    sendEventMessage(MessageEvent("OrderDetailRefresh"))
                    findViewById<LinearLayout>(R.id.ll_sure).visibility = View.GONE
                    //确认成功后退出页面
                    goBack()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    // A transport error still broadcasts the refresh event, so listeners reload
                    // the order detail even when confirmation did not go through.
                    sendEventMessage(MessageEvent("OrderDetailRefresh"))
                }
            })
    }

    private fun initInfo(data: Order.ItemOrderModifyDetail) {
        findViewById<TextView>(R.id.tv_change_reason).text = data.modifyReason
        findViewById<TextView>(R.id.tv_change_controller).text = data.operatorName
        //拆分
        val modifyDetail = data.modifyDetail
        // Each comma-separated entry becomes a bullet line, with no newline after the last one.
        // For example, "a,b" becomes "• a\n• b", and text without commas yields a single bullet.
        val list = modifyDetail.split(",")
        var str = ""
        for (i in 0..list.size - 1) {
            str += "• " + list[i]
            if (i < list.size - 1)
                str += "\n"
        }
        findViewById<TextView>(R.id.tv_change_content).text = str

        // The kind decides which container is shown. Kind 1 shows the FormLayout grid and hides
        // mContentView. Kind 2 hides both and fills the RecyclerView.
        mType = data.modifyKind
        if (mType == 1f) {
            findViewById<TextView>(R.id.tv_product_hint).text = "变更明细"
            mContentView.visibility = View.GONE
            mContentView2.visibility = View.VISIBLE

            insertType1(data.details)
        } else if (mType == 2f) {
            findViewById<TextView>(R.id.tv_product_hint).text = "变更后"
            mContentView.visibility = View.GONE
            mContentView2.visibility = View.GONE
            // The layout manager and adapter are attached only here, so the RecyclerView stays
            // empty for kind 1.
            mRecyclerView.layoutManager = LinearManager(this)
            mRecyclerView.adapter = mAdapter

            insertType2(data.items)
        }

        //未支付
        (if (mType == 1f) "" + data.details.after.notPayAmount else "" + data.items.after.notPayAmount).toFloat().apply {
            // The after-change unpaid amount is read from details for kind 1 and from items
            // otherwise. It is turned into text and parsed as a Float, and toFloat throws
            // NumberFormatException on non-numeric text. A negative value is shown as the refund.
            // For example, -200 produces the text "…退还您-200.0元…". Zero or a positive value hides
            // the hint.
            if (this < 0) {
                findViewById<LinearLayout>(R.id.ll_change_hint).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_change_hint).text =
                    "根据变动详情，将退还您" + this + "元，在订单验证后，系统会将钱原路返还至您的账户，请注意查收"
            } else {
                findViewById<LinearLayout>(R.id.ll_change_hint).visibility = View.GONE
                findViewById<TextView>(R.id.tv_change_hint).text = ""
            }
        }

    }

    /*
    订单项目修改详情
    ItemOrderModifyDetail.ModifyKind = 1
     */
    private fun insertType1(data: Order.ItemOrderModifyDetailDetail) {

        // The binder below handles colRowPos 0 to 10 and itemPos 0 to 2, which matches these two
        // counts.
        mContentView2.setColumnRow(11, 3)
        mContentView2.setBinder(object : FormLayout.HolderBinder {
            // The label column (itemPos 0) gets weight 3, and the before and after columns get
            // weight 2 each.
            override fun onWeight(itemPos: Int): Float {
                return if (itemPos == 0) 3f else 2f
            }

            override fun onViewCreate(colRowPos: Int, itemPos: Int): Int {
                // Rows 0 and 6 use the title layout. onBinding has no case for them, so they show
                // whatever that layout already holds.
                return if (colRowPos == 0 || colRowPos == 6) R.layout.item_order_change_title else R.layout.item_order_change_tab
            }

            override fun onBinding(colRowPos: Int, itemPos: Int, item: ViewGroup, parent: ViewGroup) {
                // In every data row, itemPos 0 holds the fixed label, 1 the value from data.before
                // and 2 the value from data.after.
                when (colRowPos) {
                    1 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "类型"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.kindName
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.kindName

                        }

                    }
                    2 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "材料"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.material
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.material

                        }
                    }
                    3 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "器材"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.instrument
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.instrument

                        }
                    }
                    4 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "手术"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.operation
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.operation

                        }
                    }
                    5 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "麻药"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.narcosis
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.narcosis

                        }
                    }
                    7 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "赠品"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.grantNames
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.grantNames

                        }
                    }
                    8 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "服务"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.service
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.service

                        }
                    }
                    9 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "其他"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.other
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.other

                        }
                    }
                    10 -> {
                        when (itemPos) {
                            0 -> item.findViewById<TextView>(R.id.tv_content).text = "总价(total)"
                            1 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.before.total
                            2 -> item.findViewById<TextView>(R.id.tv_content).text =
                                data.after.total

                        }
                    }

                }
            }
        })
        // This is called after the row count and binder are set, so the grid builds with both in
        // place.
        mContentView2.notifyDataChanged()

        mPriceView.insertTitle()
        mPriceView.insertItem(
            "订单总计",
            "\u00A5" + data.before.orderAmount,
            "\u00A5" + data.after.orderAmount
        )
        mPriceView.insertItem(
            "已优惠",
            "\u00A5" + data.before.discountAmount,
            "\u00A5" + data.after.discountAmount
        )
        mPriceView.insertItem(
            "应付款",
            "\u00A5" + data.before.shouldPayAmount,
            "\u00A5" + data.after.shouldPayAmount
        )
        mPriceView.insertItem(
            "已支付",
            "\u00A5" + data.before.payAmount,
            "\u00A5" + data.after.payAmount
        )
        mPriceView.insertItem(
            "未支付",
            "\u00A5" + data.before.notPayAmount,
            "\u00A5" + data.after.notPayAmount
        )
    }

    /*
    订单项目修改详情
    ItemOrderModifyDetail.ModifyKind = 2
     */
    private fun insertType2(data: Order.ItemOrderModifyDetailItems) {

        // Only the after-change items are listed. The before side of kind 2 appears only in the
        // price rows below.
        val itemDetailList = data.after.itemDetailList
        // The old size is captured before clearing, so the removal notice covers exactly the rows
        // the adapter was showing.
        val size = mList.size
        mList.clear()
        mAdapter.notifyItemRangeRemoved(0,size)
        // Each item is flattened into the item itself, then its grants, then one LineModel
        // separator. For example, item A with grants g1 and g2, followed by item B with none,
        // gives [A, g1, g2, Line, B, Line].
        for (items in itemDetailList) {
            //订单项目
            mList.add(items)
            //赠品
            val grantList = items.grantList
            for (grant in grantList) {
                mList.add(grant)
            }
            mList.add(LineModel())
        }
        // All rows are inserted from position 0 because the list was emptied just above.
        mAdapter.notifyItemRangeInserted(0, mList.size)

        mPriceView.insertTitle()
        mPriceView.insertItem(
            "订单总计",
            "\u00A5" + data.before.orderAmount,
            "\u00A5" + data.after.orderAmount
        )
        mPriceView.insertItem(
            "已优惠",
            "\u00A5" + data.before.discountAmount,
            "\u00A5" + data.after.discountAmount
        )
        mPriceView.insertItem(
            "应付款",
            "\u00A5" + data.before.shouldPayAmount,
            "\u00A5" + data.after.shouldPayAmount
        )
        mPriceView.insertItem(
            "已支付",
            "\u00A5" + data.before.payAmount,
            "\u00A5" + data.after.payAmount
        )
        mPriceView.insertItem(
            "未支付",
            "\u00A5" + data.before.notPayAmount,
            "\u00A5" + data.after.notPayAmount
        )
    }

    /**
     * An empty marker type with no data. layout() maps it to the separator row.
     */
    class LineModel {

    }

    /**
     * Items map to the content row and LineModel maps to the separator. Anything else is treated
     * as a grant, which onBindViewHolder then casts to the grant type.
     */
    override fun layout(position: Int): Int {
        return if (mList[position] is Order.ItemOrderModifyDetailItemsInfoItems)
            R.layout.item_order_change_content
        else if (mList[position] is LineModel)
            R.layout.item_line1
        else
            R.layout.item_order_change_content_present
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        when (layout) {
            R.layout.item_order_change_content -> {
                // The row is read at bindingAdapterPosition, so the cast matches the type that
                // layout() chose for that same position.
                val items = mList[holder.bindingAdapterPosition] as Order.ItemOrderModifyDetailItemsInfoItems
                view.findViewById<TextView>(R.id.tv_product_title).text =
                    items.itmeName
                view.findViewById<TextView>(R.id.tv_product_price).text =
                    "¥ " + items.price
                view.findViewById<TextView>(R.id.tv_product_num).text =
                    "数量：x " + items.number

                // The icon field can hold several comma-separated names. Only the first is loaded,
                // appended to the file base URL and centre-cropped.
                val firstIcon = items.icon.split(",")[0]
                GlideLoadUtils.loadImage(
                    HttpMethodManger.fileUrl + "/" + firstIcon,
                    view.findViewById(R.id.iv_product_image),
                    RequestOptions().centerCrop()
                )
            }

            R.layout.item_order_change_content_present -> {
                val grant = mList[holder.bindingAdapterPosition] as Order.ItemModifyDetailItemsInfoItemsGrant
                // Only a grant that directly follows its item gets the "[赠品]" tag. For [A, g1,
                // g2], g1 shows the tag and g2 shows empty text. The check on position minus one
                // keeps index 0 from reading position -1.
                if(holder.bindingAdapterPosition - 1 >= 0 && mList[holder.bindingAdapterPosition - 1] is Order.ItemOrderModifyDetailItemsInfoItems){
                    view.findViewById<TextView>(R.id.tv_present_type).text = "[赠品]"
                }else
                    view.findViewById<TextView>(R.id.tv_present_type).text = ""
                // Prefixing "" turns the name into a String before it is assigned to the TextView.
                view.findViewById<TextView>(R.id.tv_present_title).text = ""+grant.itemName
                view.findViewById<TextView>(R.id.tv_present_num).text = "数量：x"+grant.number
            }
        }
    }

}
