/*
 * Shows a paged list of refund records for one order and opens a detail screen when a row is
 * tapped. The order id comes in as an intent extra set by the companion starter. initData loads
 * page one, pull-to-refresh reloads from page one, and load-more asks for the next page. Each
 * request is sent as a protobuf message in an octet-stream body. The response either replaces or
 * extends the adapter's list. mPage is shared state: it is advanced before a request and stepped
 * back if a load-more fails.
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
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class FdOrderRefundRecordActivity : BaseActivity() {
    private val mEmptyLayout by lazy {
        findViewById<RelativeLayout>(R.id.empty_layout)
    }
    /**
     * Read once on first use; it is null if the activity was started without the "orderId" extra,
     * so launch it through startActivity below.
     */
    private val mOrderId by lazy {
        intent.getStringExtra("orderId")
    }
    private val mAdapter by lazy {
        OrderRefundRecordAdapter(context)
    }
    /**
     * One-based number of the last page requested; mCount is the page size sent as size.
     */
    private var mPage = 1
    private val mCount = 30

    companion object {
        fun startActivity(context: Context, orderId: String) {
            val intent = Intent(context, FdOrderRefundRecordActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_fd_order_refund_record)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "退款记录"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        mAdapter.mOnClickListener = object : OrderRefundRecordAdapter.OnClickListener {
            // p is the tapped row's position, used directly as an index into the adapter's list.
            override fun onClick(p: Int) {
                FdOrderRefundDetailActivity.startActivity(
                    context,
                    mAdapter.mList[p].refundId
                )
            }
        }
        // Refresh passes true and load-more passes false, which decides between replacing and
        // appending the list.
        findViewById<SmartRefreshLayout>(R.id.srl_content).setOnRefreshListener { requestRefundList(true) }
        findViewById<SmartRefreshLayout>(R.id.srl_content).setOnLoadMoreListener { requestRefundList(false) }
    }

    override fun initClick() {
    }

    override fun initData() {
        requestRefundList(true)
    }

    private fun requestRefundList(refresh: Boolean) {
        // For example, after pages 1 and 2 are loaded, a load-more requests page 3, while a
        // refresh goes back to page 1.
        if (refresh) {
            mPage = 1
        } else {
            mPage++
        }
        val bytes = Order.GetOrderRefundRecordReq.newBuilder()
            .setOrderId(mOrderId).setPage(mPage)
            .setSize(mCount)
            .build().toByteArray()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), bytes)
        CClient<Order.GetOrderRefundRecordResp>().observable(HttpMethodManger.getInstances().apiService.orderRefundList(body))
            .call(object : CClient.Call<Order.GetOrderRefundRecordResp>() {
                override fun onNext(t: Order.GetOrderRefundRecordResp) {
                    // When HttpResultCallback.onNext returns false, the list is left as it is and
                    // a load-more's increment is undone, so the next load-more asks for the same
                    // page again.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        if (!refresh) mPage--
                        return
                    }
                    if (refresh) {
                        mAdapter.setData(t.dataList)
                    } else {
                        mAdapter.addData(t.dataList)
                    }
                    // The empty layout is hidden first and shown again only when the adapter holds
                    // no rows, for example when a refresh returns zero records.
                    mEmptyLayout.visibility = View.GONE
                    if (mAdapter.mList.size == 0) {
                        mEmptyLayout.visibility = View.VISIBLE
                    }
                }

                override fun onError(e: Throwable) {
                    if (!refresh) mPage--
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    // Both indicators are finished whichever gesture started the request.
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMore()
                }
            })
    }
}
