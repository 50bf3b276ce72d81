/*
 * Shows the after-sale applications of one order as a paged list with pull-to-refresh and
 * load-more. The order id comes in through the intent extra that the companion startActivity sets.
 * requestAfterList sends a protobuf request for the current page, and its callback either replaces
 * or extends mList before advancing pageIndex. The activity is its own binder for the outer rows,
 * and each outer row builds a nested list of sub-items with status buttons. The outer and nested
 * lists share one view pool, and a map keyed by outer position holds each nested list's horizontal
 * scroll offset across rebinds.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_order_after_apply_list.*
import kotlinx.android.synthetic.main.item_order_after_apply_list.view.*
import kotlinx.android.synthetic.main.item_order_after_apply_list_more.view.ll_button2
import kotlinx.android.synthetic.main.item_order_after_apply_list_more.view.tv_button1
import kotlinx.android.synthetic.main.item_order_after_apply_list_more.view.tv_button2

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class OrderAfterApplyListActivity : BaseActivity(), LinearLayoutBinder {

    /**
     * Every outer row uses the same item layout, so onBindViewHolder only needs to handle this one
     * id.
     */
    override fun layout(position: Int): Int = R.layout.item_order_after_apply_list

    private val mEmptyLayout: RelativeLayout by lazy { findViewById(R.id.common_empty_layout) }
    /**
     * Read lazily from the "id" extra written by startActivity, and sent as the order id on every
     * page request.
     */
    private val mOrderId by lazy { intent.getStringExtra("id") }
    /**
     * Lazy, so the adapter is built on first use in initView, after mList exists; it binds over
     * mList and calls back into this activity.
     */
    private val mAdapter by lazy { AdapterFactory.adapterLinear(context, mList, this) }
    private val mList = ArrayList<Any>()
    /**
     * Given to the outer list and to every nested list, so nested item views can be reused across
     * outer rows.
     */
    private val mRecyclerPool = RecyclerView.RecycledViewPool()
    /**
     * Maps an outer adapter position to the summed horizontal scroll of that row's nested list, so
     * the offset can be reapplied when the row is bound again.
     */
    private val mChildScrollX = HashMap<Int, Int>()
    /**
     * One-based number of the next page to request; it only advances after a successful response.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_after_apply_list)
    }

    /**
     * Only the "OrderDetailRefresh" code reloads from page one; other codes, or a null event, do
     * nothing here.
     */
    override fun onEventBusRefresh(messageEvent: MessageEvent?) {
        super.onEventBusRefresh(messageEvent)
        when (messageEvent?.code) {
            "OrderDetailRefresh" -> refreshData()
        }
    }

    override fun initView() {
        titleText.text = "售后"
        rv_content.layoutManager = LinearManager(context)
        rv_content.adapter = mAdapter
        rv_content.setRecycledViewPool(mRecyclerPool)
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        // Pull-to-refresh resets to page one, while load-more below requests pageIndex as it
        // stands, which already points past the last page loaded.
        srl_content.setOnRefreshListener { refreshData() }
        srl_content.setOnLoadMoreListener { requestAfterList() }
    }

    private fun refreshData() {
        pageIndex = 1
        requestAfterList()
    }

    /**
     * The request is serialized protobuf bytes sent as an octet-stream body, with the page number
     * from pageIndex and the page size from MyApplication.pageSize.
     */
    private fun requestAfterList() {
        CClient<Order.GetOrderAfterSaleListResp>()
            .observable(
                HttpMethodManger.instances.apiService.orderAfterList(
                    RequestBody.create(
                        MediaType.parse("application/octet-stream"),
                        Order.GetOrderAfterSaleListReq.newBuilder()
                            .setOrderId(mOrderId)
                            .setPage(pageIndex)
                            .setSize(MyApplication.pageSize)
                            .build().toByteArray()
                    )
                )
            )
            .call(object : CClient.Call<Order.GetOrderAfterSaleListResp>() {
                override fun onNext(t: Order.GetOrderAfterSaleListResp) {
                    // On a server error only the indicator stops; the list and pageIndex stay, so
                    // the next load-more retries the same page.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        srl_content.finishRefresh()
                        srl_content.finishLoadMore()
                        return
                    }
                    // Example: page 1 returns 10 items, so the list is cleared and refilled with a
                    // full notify, and pageIndex becomes 2; a later load-more has originSize 10
                    // and inserts its items starting at index 10.
                    val dataList = t.dataList
                    val dataCount = t.dataCount
                    val originSize = mList.size
                    if (pageIndex == 1) {
                        mList.clear()
                        mList.addAll(dataList)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        mList.addAll(dataList)
                        mAdapter.notifyItemRangeInserted(originSize, dataCount)
                    }
                    // The call gets the items of this page only and the page number before the
                    // increment, so it sees the page that was just loaded.
                    CommonRefreshDataMake.refreshData(srl_content, mEmptyLayout, dataList, pageIndex)
                    pageIndex++
                }

                // On a transport failure both indicators stop and pageIndex stays, so the same
                // page is requested again next time.
                override fun onError(e: Throwable) {
                    srl_content.finishRefresh()
                    srl_content.finishLoadMore()
                    HttpResultCallback.onError(e)
                }
                override fun onComplete() = Unit
            })
    }

    override fun onBindViewHolder(
        layout: Int,
        holder: RecyclerView.ViewHolder,
        view: View
    ) {
        if (layout == R.layout.item_order_after_apply_list) {
            // The outer list holds only OrderAfterSaleListInfo entries, which this cast relies on;
            // the position is read from the holder at bind time.
            val info = mList[holder.bindingAdapterPosition] as Order.OrderAfterSaleListInfo
            // Type 2 shows the package tag, indents the title and hides the quantity. Other types
            // make the tag INVISIBLE rather than GONE, so it still takes up its space.
            when (info.type) {
                // 套餐
                2 -> {
                    // 是否显示套餐标签
                    view.tv_product_type.visibility = View.VISIBLE
                    view.tv_product_title.text = getSpannableString(info.itemName)
                    // 是否显示商品数量
                    view.tv_product_num.visibility = View.GONE
                }
                else -> {
                    view.tv_product_type.visibility = View.INVISIBLE
                    view.tv_product_title.text = info.itemName
                    view.tv_product_num.visibility = View.VISIBLE
                    view.tv_product_num.text = "数量：x ${info.buyCount}"
                }
            }

            // The image URL is fileUrl, a slash and itemImg; the same default picture is used as
            // placeholder and on error.
            val strPath = HttpMethodManger.fileUrl + "/"
            val options = RequestOptions()
                .placeholder(R.mipmap.order_product_default)
                .error(R.mipmap.order_product_default)
            GlideLoadUtils.loadImage(
                "$strPath${info.itemImg}",
                view.iv_product_image,
                options
            )

            val recyclerView = view.rv_product_item
            // The adapter is null only the first time this item view is bound, so the shared pool
            // and the scroll listener are attached once per view and listeners do not stack up
            // when views are recycled.
            if (recyclerView.adapter == null) {
                recyclerView.apply {
                    setHasFixedSize(true)
                    setRecycledViewPool(mRecyclerPool)
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // Adds each scroll delta to the entry for the outer row's position,
                            // starting from 0 when there is none yet.
                            val index = mChildScrollX[holder.bindingAdapterPosition] ?: 0
                            mChildScrollX[holder.bindingAdapterPosition] = index + dx
                        }
                    })
                }
            }
            val list = ArrayList<Any>()
            // With no sub-items, the Int 0 is stored as a marker so that a single button row is
            // shown; otherwise the list holds the info entries.
            if (info.infoCount == 0) {
                list.add(0)
            } else {
                list.addAll(info.infoList)
            }
            // A new vertical layout manager and a new adapter are set on every bind, because the
            // list contents differ per outer row.
            recyclerView.layoutManager = LinearManager(context).apply {
                orientation = RecyclerView.VERTICAL
            }
            recyclerView.adapter = AdapterFactory.adapterLinear(context, list, object :
                LinearLayoutBinder {
                override fun layout(position: Int): Int {
                    // Only the marker 0 equals 0 here; info entries never do, so they get the
                    // "more" layout.
                    if (list[position] == 0) {
                        return R.layout.item_order_after_apply_list_button
                    }
                    return R.layout.item_order_after_apply_list_more
                }

                override fun onBindViewHolder(
                    layout: Int,
                    holder: RecyclerView.ViewHolder,
                    view: View
                ) {
                    when (layout) {
                        // The button row takes its status and ids from the outer row's info, since
                        // it has no sub-item of its own.
                        R.layout.item_order_after_apply_list_button -> {
                            view.tv_button1.visibility = View.INVISIBLE
                            view.ll_button2.visibility = View.VISIBLE
                            view.setOnClickListener {
                                OrderAfterDetailActivity.startActivity(context, info.id)
                            }
                            view.tv_button1.setOnClickListener {

                            }
                            // Statuses 1 to 4 and 5 only change the label of the second button.
                            // Any other status hides that button and shows the first one, which
                            // starts OrderAfterServiceActivity for this item.
                            when(info.status){
                                // 待处理
                                1 -> {
                                    view.tv_button2.text = "待处理"
                                }
                                // 处理中
                                2-> {
                                    view.tv_button2.text = "处理中"
                                }
                                // 已拒绝
                                3-> {
                                    view.tv_button2.text = "已拒绝"
                                }
                                // 已撤销
                                4-> {
                                    view.tv_button2.text = "已撤销"
                                }
                                5-> {
                                    view.tv_button2.text = "售后详情"
                                }
                                else -> {
                                    // 再次售后
                                    view.tv_button1.visibility = View.VISIBLE
                                    view.ll_button2.visibility = View.INVISIBLE
                                    view.setOnClickListener {

                                    }
                                    view.tv_button1.setOnClickListener {
                                        val orderAfterServiceActivityStartModel =
                                            OrderAfterServiceActivity.OrderAfterServiceActivityStartModel().apply {
                                                // orderDetailId is widened to Long for the start
                                                // model; the count, name and image come from the
                                                // same info.
                                                id = info.orderDetailId.toLong()
                                                count = info.buyCount
                                                nameStr = info.itemName
                                                imgPath = info.itemImg
                                                applyType = 1
                                                itemType = 1
                                            }
                                        OrderAfterServiceActivity.Start(context, orderAfterServiceActivityStartModel)
                                    }
                                }
                            }
                        }
                        R.layout.item_order_after_apply_list_more -> {
                            // This local info shadows the outer one, so labels, status and ids
                            // here come from the sub-item at this position of the nested list.
                            val info = list[holder.bindingAdapterPosition] as Order.OrderAfterSaleListInfo
                            view.tv_product_title.text = info.itemName
                            view.tv_product_num.text = "数量：x ${info.buyCount}"
                            view.tv_button1.visibility = View.INVISIBLE
                            view.ll_button2.visibility = View.VISIBLE
                            view.setOnClickListener {
                                OrderAfterDetailActivity.startActivity(context, info.id)
                            }
                            view.tv_button1.setOnClickListener {

                            }
                            // The same status mapping as for the button row, applied to the
                            // sub-item's own status.
                            when(info.status){
                                // 待处理
                                1 -> {
                                    view.tv_button2.text = "待处理"
                                }
                                // 处理中
                                2-> {
                                    view.tv_button2.text = "处理中"
                                }
                                // 已拒绝
                                3-> {
                                    view.tv_button2.text = "已拒绝"
                                }
                                // 已撤销
                                4-> {
                                    view.tv_button2.text = "已撤销"
                                }
                                5-> {
                                    view.tv_button2.text = "售后详情"
                                }
                                else -> {
                                    // 再次售后
                                    view.tv_button1.visibility = View.VISIBLE
                                    view.ll_button2.visibility = View.INVISIBLE
                                    view.setOnClickListener {

                                    }
                                    view.tv_button1.setOnClickListener {
                                        val orderAfterServiceActivityStartModel =
                                            OrderAfterServiceActivity.OrderAfterServiceActivityStartModel().apply {
                                                id = info.orderDetailId.toLong()
                                                count = info.buyCount
                                                nameStr = info.itemName
                                                imgPath = info.itemImg
                                                applyType = 1
                                                itemType = 1
                                            }
                                        OrderAfterServiceActivity.Start(context, orderAfterServiceActivityStartModel)
                                    }
                                }
                            }
                        }
                    }
                }

            })
            // Tells the new adapter that all entries were inserted from index 0, for example 1 for
            // the marker row or 3 for three sub-items.
            recyclerView.adapter?.notifyItemRangeInserted(0, list.size)
            // The saved offset is read and the entry is set to 0 before scrolling, because
            // scrollBy fires onScrolled, which adds dx back. Example: saved 120, reset to 0,
            // scrollBy(120) leaves the entry at whatever dx that scroll actually produced, not
            // 240.
            val index = mChildScrollX[holder.bindingAdapterPosition] ?: 0
            mChildScrollX[holder.bindingAdapterPosition] = 0
            recyclerView.scrollBy(index, 0)
        }
    }

    /**
     * Puts a standard leading margin over the whole title: the first line is indented by 44dp
     * converted to pixels, and wrapped lines start at 0.
     */
    private fun getSpannableString(content: String): SpannableString {
        val spannableString = SpannableString(content)
        val span = LeadingMarginSpan.Standard(QMUIDisplayHelper.dpToPx(44), 0)
        spannableString.setSpan(
            span,
            0,
            content.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    companion object {
        /**
         * Puts the order id in the "id" extra, which mOrderId reads when the activity first needs
         * it.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, OrderAfterApplyListActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

}
