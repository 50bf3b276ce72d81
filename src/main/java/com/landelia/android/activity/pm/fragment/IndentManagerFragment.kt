/*
 * Shows one store's orders as a paged list in a RecyclerView, with pull-to-refresh and load-more.
 * The fragment reads type and storeId from its arguments and takes the promoter id from the
 * logged-in account in initView. Both refresh and initData reset pageIndex to 1 and call
 * requestOrderList. That method posts a protobuf OrderListRequest and, on success, either replaces
 * or appends to mList and then advances pageIndex. The adapter reads mList directly, and
 * onBindViewHolder draws each OrderList into an item_customer_order row, so mList must only change
 * on the main thread, followed by a notify call.
 */
package com.landelia.android.activity.pm.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.decoration.LinearDecoration
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_indent_manager.*
import kotlinx.android.synthetic.main.item_customer_order.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Chorder.OrderList
import wellalia.Chorder.OrderListRequest
import wellalia.Chorder.OrderListResponse

class IndentManagerFragment : BaseFragment(), LinearLayoutBinder {
    /**
     * Created lazily on first access in initView, when context is available. It wraps mList itself
     * rather than a copy, and this fragment, as the binder, supplies each row's layout and
     * binding.
     */
    private val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        AdapterFactory.adapterLinear(
            context,
            mList,
            this
        )
    }
    private var mList = ArrayList<Any>()
    /**
     * The next page to fetch. A value of 1 means the response replaces the list instead of being
     * appended to it.
     */
    private var pageIndex = 1
    /**
     * Both lazy values fall back to 0 when there are no arguments, and Bundle.getInt also returns
     * 0 for a missing key.
     */
    private val mType: Int by lazy { arguments?.getInt("type") ?: 0 }
    private val mStoreId: Int by lazy { arguments?.getInt("storeId") ?: 0 }
    var mPromoterId: String = ""

    companion object {
        /**
         * Stores the values in the arguments bundle so that mType and mStoreId can read them back
         * later.
         */
        fun newInstance(type: Int, storeId: Int): IndentManagerFragment {
            val fragment = IndentManagerFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("storeId", storeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_indent_manager, container, false)
    }

    override fun initView() {
        // Load-more requests the current pageIndex, which onNext has already moved past the last
        // page loaded.
        srl_content.setOnLoadMoreListener { requestOrderList() }

        srl_content.setOnRefreshListener { refreshData() }

        rv_content.layoutManager = LinearManager(context)
        // The 16 dp spacing is converted to pixels before it is given to the decoration.
        rv_content.addItemDecoration(LinearDecoration(QMUIDisplayHelper.dpToPx(16)))
        rv_content.adapter = mAdapter

        // If getAccountMessage() returns null, the string template produces the text "null" rather
        // than an empty string.
        mPromoterId = "${UserTokenManager.getAccountMessage()?.accountId}"
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
    }

    /**
     * Every row uses the same layout, so onBindViewHolder handles only this one type.
     */
    override fun layout(position: Int): Int {
        return R.layout.item_customer_order
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        if (layout == R.layout.item_customer_order) {
            try {
                // A failed cast or a stale position throws here and is only logged below, which
                // leaves the recycled row showing whatever it held before.
                val list = mList[holder.bindingAdapterPosition] as OrderList
                view.iv_icon.visibility = View.VISIBLE
                GlideLoadUtils.loadImage(
                    "${HttpMethodManger.fileUrl}/${list.icon}",
                    view.iv_icon, RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.circle_3)
                )
                view.tv_name.text = list.nickName

                // Rows are recycled, so every picture slot is hidden first and the when below
                // turns on only the slots it fills. With zero pictures, no branch matches and all
                // slots stay hidden. INVISIBLE keeps their space in the layout.
                view.tv_product_introl.visibility = View.INVISIBLE
                view.iv_product_image1.visibility = View.INVISIBLE
                view.iv_product_image2.visibility = View.INVISIBLE
                view.cv_product_image3.visibility = View.INVISIBLE

                val options = RequestOptions()
                options.placeholder(R.mipmap.order_product_default)
                options.error(R.mipmap.order_product_default)
                options.centerCrop()

                // A base URL with a trailing slash; each picture path is appended to it.
                val pictureUrl = "${HttpMethodManger.fileUrl}/"
                when {
                    // The intro text appears only when there is exactly one picture.
                    list.pictureList.size == 1 -> {
                        view.iv_product_image1.visibility = View.VISIBLE
                        view.tv_product_introl.visibility = View.VISIBLE
                        GlideLoadUtils.loadImage(
                            "$pictureUrl${list.pictureList[0]}",
                            view.iv_product_image1,
                            options
                        )
                    }
                    list.pictureList.size == 2 -> {
                        view.iv_product_image1.visibility = View.VISIBLE
                        view.iv_product_image2.visibility = View.VISIBLE
                        GlideLoadUtils.loadImage(
                            "$pictureUrl${list.pictureList[0]}",
                            view.iv_product_image1,
                            options
                        )
                        GlideLoadUtils.loadImage(
                            "$pictureUrl${list.pictureList[1]}",
                            view.iv_product_image2,
                            options
                        )
                    }
                    // Only the first three pictures are loaded, and the label shows the full
                    // count. For example, 5 pictures gives "共5个>".
                    list.pictureList.size >= 3 -> {
                        view.iv_product_image1.visibility = View.VISIBLE
                        view.iv_product_image2.visibility = View.VISIBLE
                        view.cv_product_image3.visibility = View.VISIBLE
                        GlideLoadUtils.loadImage(
                            "$pictureUrl${list.pictureList[0]}",
                            view.iv_product_image1,
                            options
                        )
                        GlideLoadUtils.loadImage(
                            "$pictureUrl${list.pictureList[1]}",
                            view.iv_product_image2,
                            options
                        )
                        GlideLoadUtils.loadImage(
                            "$pictureUrl${list.pictureList[2]}",
                            view.iv_product_image3,
                            options
                        )
                        view.tv_product_image3.text = "共" + list.pictureList.size + "个>"
                    }
                }

                view.tv_product_price.text = "总计：¥ ${list.orderAmount}"
                view.tv_product_num.text = "x${list.number}"
                view.tv_order_type.text = "订单号：#${list.orderCode}"
                // Income is shown only for status 3. Otherwise it is hidden and cleared so that a
                // recycled row does not keep an earlier order's income.
                if (list.orderStatus == 3) {
                    view.tv_order_income_hint.visibility = View.VISIBLE
                    view.tv_order_income.visibility = View.VISIBLE
                    view.tv_order_income.text = "¥${list.storeIncome}"
                }else{
                    view.tv_order_income_hint.visibility = View.GONE
                    view.tv_order_income.visibility = View.GONE
                    view.tv_order_income.text = ""
                }
                // Codes 1 to 5 each have their own label, and any other value, including 0, gets
                // the last one.
                view.tv_order_status.text = when (list.orderStatus) {
                    1 -> "• 待付款"
                    2 -> "• 待使用"
                    3 -> "• 已完成"
                    4 -> "• 已取消"
                    5 -> "• 已退款"
                    else -> "• 已过期"
                }

                // Statuses 1 and 2 share yellow, 3 is green, and every other code is gray.
                view.tv_order_status.setTextColor(
                    when (list.orderStatus) {
                        1 -> ContextCompat.getColor(context, R.color.yellow3)
                        2 -> ContextCompat.getColor(context, R.color.yellow3)
                        3 -> ContextCompat.getColor(context, R.color.green3)
                        else -> ContextCompat.getColor(context, R.color.gray2)
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resetting to page 1 makes the next response replace the whole list.
     */
    private fun refreshData() {
        pageIndex = 1
        requestOrderList()
    }

    private fun requestOrderList() {
        // The request combines the argument values, the promoter id set in initView and the
        // current page, with the page size taken from MyApplication.
        val orderListRequest = OrderListRequest.newBuilder().apply {
            storeId = mStoreId
            kind = mType
            promoterId = mPromoterId
            page = pageIndex
            size = MyApplication.pageSize
        }.build()
        // The serialized protobuf bytes are sent as a raw octet-stream body.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            orderListRequest.toByteArray()
        )
        // The network call runs on the io scheduler, and results arrive on the main thread, where
        // mList and the adapter are changed.
        HttpMethodManger.getInstances().apiService.storeOrderList(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResultCallbackListener<OrderListResponse>() {
                override fun onNext(t: OrderListResponse) {
                    // When the result check fails, only the spinners are stopped. mList and
                    // pageIndex stay as they were, so the next attempt asks for the same page
                    // again.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        srl_content?.finishRefresh()
                        srl_content?.finishLoadMore()
                        return
                    }
                    try {
                        val orderList = t.dataList
                        // Page 1 clears the list and redraws everything. Later pages append to the
                        // list and report an inserted range that starts at the old size and has
                        // t.dataCount as its count. For example, 20 existing items plus a page of
                        // 20 gives an insert at 20 with a count of 20.
                        if (pageIndex == 1) {
                            mList.clear()
                            mList.addAll(orderList)
                            mAdapter.notifyDataSetChanged()
                        } else {
                            val mSize = mList.size
                            mList.addAll(orderList)
                            mAdapter.notifyItemRangeInserted(mSize, t.dataCount)
                        }
                        // Passes the layout, the new page and its page number to
                        // CommonRefreshDataMake.
                        CommonRefreshDataMake.refreshData(srl_content, null, orderList, pageIndex)
                        // The page counter moves forward only after the response has been added to
                        // mList.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Stops both indicators so the layout does not stay stuck loading. The safe calls
                // allow for the synthetic view lookup returning null once the view is gone.
                override fun onError(e: Throwable) {
                    srl_content?.finishRefresh()
                    srl_content?.finishLoadMore()
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    /**
     * Colors the first occurrence of key in opaque green. If key does not occur, start becomes 0,
     * so the first key.length characters are colored instead. For example, content "abcdef" with
     * key "xy" colors "ab".
     */
    private fun spanString(content: String, key: String): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder(content)
        var start = content.indexOf(key)
        if (start < 0)
            start = 0
        val argb = Color.argb(255, 65, 200, 108)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(argb), start,
            start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableStringBuilder
    }
}
