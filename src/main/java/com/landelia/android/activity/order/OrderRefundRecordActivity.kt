/*
 * Shows one order's refund records as a paged list with pull-to-refresh and load-more. The order
 * id comes from the "orderId" extra, which the companion launcher sets and mOrderId reads lazily.
 * Every load goes through requestRefundList: a refresh resets to page 1 and replaces the adapter
 * data, a load-more advances the page and appends, and a failed load-more rolls the page back.
 * Tapping a row opens the detail screen for that row's refundId, and an "OrderDetailRefresh"
 * event-bus message reloads from page 1.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.order.adapter.OrderRefundRecordAdapter
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import com.landelia.android.baseHttp.http.HttpResultCallback

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class OrderRefundRecordActivity : BaseActivity() {
    companion object {
        fun startActivity(context: Context, orderId: String) {
            val intent = Intent(context, OrderRefundRecordActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }

    private val mEmptyLayout: RelativeLayout by lazy {
        findViewById(R.id.empty_layout)
    }
    private val mOrderId by lazy { intent.getStringExtra("orderId") }
    private val mAdapter by lazy { OrderRefundRecordAdapter(context) }

    /**
     * One-based index of the last requested page, advanced before each load-more and moved back by
     * one when that load fails.
     */
    private var mPage = 1
    private val mCount = 30

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_refund_record)
    }

    override fun initClick() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "退款记录"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        // Position p indexes the adapter's mList, so the tapped row's refundId goes to the detail
        // screen.
        mAdapter.mOnClickListener = object : OrderRefundRecordAdapter.OnClickListener {
            override fun onClick(p: Int) {
                OrderRefundDetailActivity.startActivity(
                    context,
                    mAdapter.mList[p].refundId
                )
            }
        }

        // Pull-down restarts at page 1, pull-up fetches the next page.
        findViewById<SmartRefreshLayout>(R.id.srl_content)
            .setOnRefreshListener { requestRefundList(true) }
        findViewById<SmartRefreshLayout>(R.id.srl_content)
            .setOnLoadMoreListener { requestRefundList(false) }
    }

    override fun initData() {
        requestRefundList(true)
    }

    /**
     * Only the "OrderDetailRefresh" code reloads; other codes are left to the base class.
     */
    override fun onEventBusRefresh(messageEvent: MessageEvent?) {
        super.onEventBusRefresh(messageEvent)
        when (messageEvent?.code) {
            "OrderDetailRefresh" -> {
                requestRefundList(true)
            }
        }
    }

    private fun requestRefundList(refresh: Boolean) {
        // The page moves before the request is sent, so a load-more after page 2 asks for page 3.
        if (refresh) mPage = 1 else mPage += 1
        // Snapshot of this request's page, compared on failure to tell whether a later call has
        // changed mPage since.
        val page = mPage
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.GetOrderRefundRecordReq.newBuilder()
                .setOrderId(mOrderId)
                .setPage(mPage)
                .setSize(mCount)
                .build().toByteArray()
        )
        CClient<Order.GetOrderRefundRecordResp>().observable(HttpMethodManger.instances.apiService.orderRefundList(body))
            .call(object : CClient.Call<Order.GetOrderRefundRecordResp>() {
                override fun onNext(t: Order.GetOrderRefundRecordResp) {
                    // A false result from the base error check counts as a failed call and leaves
                    // the list untouched.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        // Undoes the advance only if nothing else moved mPage: a failed page 3
                        // sets mPage back to 2 so the next pull-up retries page 3, while a refresh
                        // started meanwhile (mPage 1) is kept.
                        if (!refresh && mPage == page) mPage = page - 1
                        return
                    }
                    if (refresh) {
                        mAdapter.setData(t.dataList)
                    } else {
                        mAdapter.addData(t.dataList)
                    }
                    // Hide first, then show the empty view only if the adapter holds no rows after
                    // this update.
                    mEmptyLayout.visibility = View.GONE
                    if (mAdapter.mList.size == 0) mEmptyLayout.visibility = View.VISIBLE
                }

                override fun onError(e: Throwable) {
                    if (!refresh && mPage == page) mPage = page - 1
                    HttpResultCallback.onError(e)
                }

                // Both indicators are finished because this callback serves refresh and load-more
                // alike.
                override fun onComplete() {
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMore()
                }
            })
    }
}
