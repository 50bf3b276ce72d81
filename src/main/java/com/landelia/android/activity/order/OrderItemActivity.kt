/*
 * Shows the details of one order as a vertical stack of cards, one per entry in a protobuf
 * response requested with the orderId, objId and type extras. Callers launch it through
 * startActivity, which packs those three extras. initView wires the close button and caches the
 * card container, and initData sends the request. For each returned entry, insertTable inflates
 * and fills a card, then setLinkInvisible shows or hides the connector images on its top and
 * bottom edges according to its place in the list.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.order.view.FingerLayout
import com.landelia.android.activity.order.view.OrderTableView
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Order

class OrderItemActivity : BaseActivity() {

    /**
     * Read from the launching intent on first use; a missing orderId is null, and missing ints
     * default to 0.
     */
    private val mOrderId: String? by lazy {
        intent.getStringExtra("orderId")
    }

    private val mObjId: Int by lazy {
        intent.getIntExtra("objId", 0)
    }

    private val mType: Int by lazy {
        intent.getIntExtra("type", 0)
    }

    private lateinit var mContainer: LinearLayout

    /**
     * Every card built by insertTable, in the order it was added.
     */
    private var mViews: ArrayList<View> = arrayListOf()

    companion object {

        // Does nothing when context is null, so callers may pass a nullable context straight
        // through.
        fun startActivity(context: Context?, orderId: String, objId: Int, type: Int) {
            context?.also {
                val intent = Intent(context, OrderItemActivity::class.java)
                intent.putExtra("orderId", orderId)
                intent.putExtra("objId", objId)
                intent.putExtra("type", type)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the status bar translucent with light mode before the layout is handed to
        // BaseActivity's init.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_item)
    }


    /**
     * The back arrow is hidden and the right button becomes the only close control; tapping it
     * starts the FingerLayout animation rather than finishing directly.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.rightBt).setOnClickListener {
            findViewById<FingerLayout>(R.id.fl_content).onAnimation(true)
        }
        findViewById<ImageView>(R.id.rightBt).setImageResource(R.mipmap.cha_icon)
        findViewById<TextView>(R.id.titleText).text = "项目单详情"
        findViewById<RelativeLayout>(R.id.head3).background = ContextCompat.getDrawable(context, R.color.nulls)
        findViewById<ImageView>(R.id.back).visibility = View.INVISIBLE

        // insertTable adds cards into this lateinit container, so it must be assigned before any
        // response is handled.
        mContainer = findViewById(R.id.ll_content)

        // finish() is registered as the FingerLayout callback.
        findViewById<FingerLayout>(R.id.fl_content).setCall {
            finish()
        }
    }

    override fun initData() {
        requestOrderItem()
    }

    override fun initClick() {

    }

    /**
     * Sends the three extras as a serialized GetItemSchemeDetailReq, as raw octet-stream bytes,
     * and builds the cards from the response.
     */
    private fun requestOrderItem() {
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.GetItemSchemeDetailReq.newBuilder()
                .setOrderId(mOrderId)
                .setObjId(mObjId)
                .setType(mType)
                .build().toByteArray()
        )
        CClient<Order.GetItemSchemeDetailResp>()
            .observable(HttpMethodManger.getInstances().apiService.orderItemDetail(body))
            .call(object : CClient.Call<Order.GetItemSchemeDetailResp>() {
                override fun onNext(t: Order.GetItemSchemeDetailResp) {
                    // Cards are built only when HttpResultCallback accepts the response's errCode
                    // and errMsg.
                    if (HttpResultCallback.Companion.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        // Picks connectors by position: a lone card gets none; otherwise the first
                        // gets only bottom links, the last only top links and the rest both. With
                        // 3 entries the flags are (false,true), (true,true), (true,false). An
                        // empty list adds nothing.
                        val size = t.dataCount
                        for (i in 0 until size) {
                            if (t.dataCount == 1) {
                                setLinkInvisible(insertTable(t.dataList[i]), false, false)
                            } else if (i == 0) {
                                setLinkInvisible(insertTable(t.dataList[i]), false, true)
                            } else if (i == t.dataCount - 1) {
                                setLinkInvisible(insertTable(t.dataList[i]), true, false)
                            } else {
                                setLinkInvisible(insertTable(t.dataList[i]), true, true)
                            }
                        }
                    }
                }

                // Network and parse failures are handed to the shared error handler; no card is
                // added.
                override fun onError(e: Throwable) {
                    HttpResultCallback.Companion.onError(e)
                }

            })
    }

    /**
     * Inflated without a parent, so the layout's root params are dropped and addView gives the
     * card the container's default params. The card is attached before it is filled.
     */
    private fun insertTable(data: Order.ItemSchemeDetail): View {
        val view =
            LayoutInflater.from(this).inflate(R.layout.layout_order_item, null)
        mContainer.addView(view)

        // Each non-empty field adds one row to the card's table, in the fixed order of these
        // checks; empty fields add no row. Name and doctor use insertContent with colon labels,
        // and the remaining fields use insertItem.
        if (data.name.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertContent("项目:", data.name)
        }

        if (data.doctorName.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertContent("医师:", data.doctorName)
        }

        if (data.material.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertItem("材料", data.material)
        }

        if (data.instrument.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertItem("器材", data.instrument)
        }

        if (data.operation.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertItem("手术", data.operation)
        }

        if (data.narcosis.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertItem("麻醉", data.narcosis)
        }

        if (data.other.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertItem("其他", data.other)
        }

        if (data.service.isNotEmpty()) {
            val otv = view.findViewById<OrderTableView>(R.id.otv_content)
            otv.insertItem("服务", data.service)
        }

        // Recorded after it has been attached and filled.
        mViews.add(view)

        return view
    }

    /**
     * Sets the four top and four bottom connector images from the two flags. Both branches set
     * visibility explicitly, so the result does not depend on the layout's defaults. INVISIBLE
     * keeps the images' space, so cards stay the same height whether or not they are linked.
     */
    private fun setLinkInvisible(view: View, top: Boolean, bottom: Boolean) {
        if (!top) {
            view.findViewById<ImageView>(R.id.iv_link_left_top_circle).visibility =
                View.INVISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_top_circle).visibility =
                View.INVISIBLE
            view.findViewById<ImageView>(R.id.iv_link_left_top).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_top).visibility = View.INVISIBLE
        } else {
            view.findViewById<ImageView>(R.id.iv_link_left_top_circle).visibility =
                View.VISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_top_circle).visibility =
                View.VISIBLE
            view.findViewById<ImageView>(R.id.iv_link_left_top).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_top).visibility = View.VISIBLE
        }

        if (!bottom) {
            view.findViewById<ImageView>(R.id.iv_link_left_bottom_circle).visibility =
                View.INVISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_bottom_circle).visibility =
                View.INVISIBLE
            view.findViewById<ImageView>(R.id.iv_link_left_bottom).visibility =
                View.INVISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_bottom).visibility =
                View.INVISIBLE
        } else {
            view.findViewById<ImageView>(R.id.iv_link_left_bottom_circle).visibility =
                View.VISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_bottom_circle).visibility =
                View.VISIBLE
            view.findViewById<ImageView>(R.id.iv_link_left_bottom).visibility =
                View.VISIBLE
            view.findViewById<ImageView>(R.id.iv_link_right_bottom).visibility =
                View.VISIBLE
        }
    }
}
