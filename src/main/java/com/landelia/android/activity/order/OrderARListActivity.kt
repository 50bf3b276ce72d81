/*
 * Shows a paged list of refund and after-sale records fetched from the server as protobuf bytes,
 * and opens the matching detail screen when a row is tapped. requestARList builds a request from
 * pageIndex and posts it. A successful reply either replaces mList (page 1) or appends to it, and
 * then moves pageIndex on; pull-to-refresh resets pageIndex to 1 first, while load-more just
 * requests the current pageIndex. The activity is its own LinearLayoutBinder: layout picks a row
 * layout per mList entry, and onBindViewHolder fills that row from the same entry, branching on
 * its type (1 after-sale, 2 refund).
 */
package com.landelia.android.activity.order

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

/**
 * 退款售后列表
 */
class OrderARListActivity : BaseActivity(), LinearLayoutBinder {

    /**
     * Page number the next request asks for, not the last one loaded: it starts at 1, refreshData
     * puts it back to 1, and each successful reply adds 1. A failed or rejected reply leaves it
     * unchanged, so the next load asks for the same page again.
     */
    private var pageIndex = 1

    /**
     * Lazy so the view lookup waits until the layout has been set by init.
     */
    private val mEmptyLayout by lazy { findViewById<RelativeLayout>(R.id.rl_empty_view) }
    /**
     * Lazy is needed here because mList is declared below and is still unset when this line runs
     * at construction; on first access the adapter gets the same mList instance that requestARList
     * later mutates in place.
     */
    private val mAdapter by lazy { AdapterFactory.adapterLinear(context, mList, this) }
    /**
     * Single backing list shared by the adapter, layout and onBindViewHolder; it is only changed
     * inside onNext, and each change is followed by an adapter notify call.
     */
    private val mList = ArrayList<Order.RefundAndAfterSaleListInfo>()

    companion object {
        // Entry point for other screens; it passes no extras because the list depends only on the
        // paging state kept here.
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, OrderARListActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status bar icons are set before init inflates the layout.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_ar_list)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "退款/售后"
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
        // Assigning mAdapter here is its first access, which creates it over the current (still
        // empty) mList.
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
    }

    override fun initData() {
        // First load runs with pageIndex still at 1, so its reply takes the replace branch in
        // onNext.
        requestARList()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        // Refresh goes through refreshData to reset paging, but load-more calls requestARList
        // directly so it fetches the page after the last one loaded.
        findViewById<SmartRefreshLayout>(R.id.srl_content)
            .setOnRefreshListener { refreshData() }
        findViewById<SmartRefreshLayout>(R.id.srl_content)
            .setOnLoadMoreListener { requestARList() }
    }

    private fun refreshData() {
        pageIndex = 1
        requestARList()
    }

    private fun requestARList() {
        // The request is a serialized protobuf message sent as raw bytes, carrying the page number
        // and the app-wide page size.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.GetRefundAndAfterSaleListReq.newBuilder()
                .setPage(pageIndex)
                .setSize(MyApplication.pageSize)
                .build().toByteArray()
        )
        CClient<Order.GetRefundAndAfterSaleListResp>()
            .observable(HttpMethodManger.instances.apiService.orderARList(body))
            .call(object : CClient.Call<Order.GetRefundAndAfterSaleListResp>() {
                @SuppressLint("NotifyDataSetChanged")
                override fun onNext(t: Order.GetRefundAndAfterSaleListResp) {
                    // When the shared handler rejects the reply's error code, nothing below runs:
                    // the list, the empty view and pageIndex stay as they were.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                    val list = t.dataList
                    // Size before adding is the first inserted position; e.g. with 20 rows shown
                    // and a page of 20 arriving, rows 20 to 39 are reported as inserted.
                    val itemCount = mList.size
                    // Page 1 means a first load or a refresh, so old rows are dropped and the
                    // whole list is redrawn instead of appended to.
                    if (pageIndex == 1) {
                        mList.clear()
                        mList.addAll(list)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        mList.addAll(list)
                        // The count of inserted rows is taken from the reply's dataCount, not from
                        // the size of the list that was appended.
                        mAdapter.notifyItemRangeInserted(itemCount, t.dataCount)
                    }
                    // This is called before pageIndex is incremented, so it receives the number of
                    // the page just loaded together with that page's items.
                    CommonRefreshDataMake.refreshData(findViewById(R.id.srl_content), mEmptyLayout, list, pageIndex)
                    pageIndex += 1
                }

                override fun onError(e: Throwable) {
                    // Errors go to the shared handler only; pageIndex is not advanced, so a later
                    // load-more asks for the same page again.
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    super.onComplete()
                    // Both indicators are stopped whichever gesture started the request, so this
                    // one callback serves refresh and load-more alike.
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMore()
                }
            })
    }

    override fun layout(position: Int): Int {
        // orderType 2 rows use the face layout; any other value, including 0, falls back to the
        // standard goods layout.
        return if (mList[position].orderType == 2) {
            R.layout.item_order_after_list_face
        } else {
            R.layout.item_order_after_list
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        // Colours are resolved on every bind and shared by both layout branches below.
        val red = ContextCompat.getColor(context, R.color.red1)
        val gray = ContextCompat.getColor(context, R.color.gray2)
        val green = ContextCompat.getColor(context, R.color.green3)
        val yellow = ContextCompat.getColor(context, R.color.yellow3)
        // bindingAdapterPosition is the row's index in mList, so the layout chosen by layout and
        // the data bound here come from the same entry.
        val afterBean = mList[holder.bindingAdapterPosition]
        when (layout) {
            R.layout.item_order_after_list -> {
                // Rows are recycled, so every product view is hidden first and each branch below
                // makes visible only what its image count needs; otherwise a row could keep
                // thumbnails from an earlier bind.
                view.findViewById<TextView>(R.id.tv_product_num).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.tv_product_introl).visibility = View.INVISIBLE
                view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.INVISIBLE
                view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.INVISIBLE
                view.findViewById<CardView>(R.id.cv_product_image3).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.tv_hospital_name).text = afterBean.hospitalName
                // type 1 rows use afterSaleStatus: 1 and 2 yellow, 3 red, 4 grey, 5 and 6 both
                // show the same green completed label; any other value sets no status text, so the
                // text from the row's previous bind stays.
                if (afterBean.type == 1) {
                    //售后
                    when (afterBean.afterSaleStatus) {
                        1 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 待处理")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(yellow)
                        }

                        2 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 处理中")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(yellow)
                        }

                        3 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已拒绝")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(red)
                        }

                        4 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已撤销")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(gray)
                        }

                        5 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已完成")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(green)
                        }

                        6 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已完成")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(green)
                        }
                    }
                    // goodsImg is a comma-separated list of image paths; splitting an empty string
                    // still yields one empty element, so the size-1 branch also runs when there is
                    // no image.
                    val list = afterBean.afterSaleInfo.goodsImg.split(",")
                    val options = RequestOptions()
                    options.placeholder(R.mipmap.order_product_default)
                    options.centerCrop()
                    // Relative image paths are joined to the file server base with a slash.
                    val url: String = HttpMethodManger.fileUrl + "/"
                    // One image shows the thumbnail with name and count; two show two thumbnails;
                    // three or more show three and a total label, e.g. five paths give "共5个>".
                    if (list.size == 1) {
                        view.findViewById<TextView>(R.id.tv_product_num).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_product_introl).visibility = View.VISIBLE
                        GlideLoadUtils.loadImage(url + list[0], view.findViewById(R.id.iv_product_image1), options)
                    } else if (list.size == 2) {
                        view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                        view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.VISIBLE
                        GlideLoadUtils.loadImage(url + list[0], view.findViewById(R.id.iv_product_image1), options)
                        GlideLoadUtils.loadImage(url + list[1], view.findViewById(R.id.iv_product_image2), options)
                    } else if (list.size >= 3) {
                        view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                        view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.VISIBLE
                        view.findViewById<CardView>(R.id.cv_product_image3).visibility = View.VISIBLE
                        GlideLoadUtils.loadImage(url + list[0], view.findViewById(R.id.iv_product_image1), options)
                        GlideLoadUtils.loadImage(url + list[1], view.findViewById(R.id.iv_product_image2), options)
                        GlideLoadUtils.loadImage(url + list[2], view.findViewById(R.id.iv_product_image3), options)
                        view.findViewById<TextView>(R.id.tv_product_image3).text = "共" + "${list.size}" + "个>"
                    }
                    view.findViewById<TextView>(R.id.tv_product_introl).text = afterBean.afterSaleInfo.goodsName
                    // Quantity shows as "x" followed by buyCount, e.g. "x2"; the text is set in
                    // all cases but is visible only in the one-image case.
                    view.findViewById<TextView>(R.id.tv_product_num).text = "x" + afterBean.afterSaleInfo.buyCount
                    view.setOnClickListener {
                        // After-sale detail takes objId converted to Int, while the refund and
                        // face detail screens below receive objId unchanged.
                        OrderAfterDetailActivity.startActivity(context, afterBean.objId.toInt())
                    }
                } else if (afterBean.type == 2) {
                    //退款
                    when (afterBean.refundStatus) {
                        // type 2 rows use refundStatus: 1 grey success, 2 yellow in progress, 3
                        // grey failure; other values leave the previous text.
                        1 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 退款成功")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(gray)
                        }

                        2 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 退款中")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(yellow)
                        }

                        3 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 退款失败")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(gray)
                        }
                    }
                    // Refund thumbnails come one per refundInfoList entry, using each entry's
                    // goodsImg whole, without splitting; an empty list leaves every product view
                    // hidden from the reset above.
                    if (afterBean.refundInfoList.size > 0) {
                        val options = RequestOptions()
                        options.placeholder(R.mipmap.order_product_default)
                        // Unlike the after-sale branch, a failed load here also falls back to the
                        // default product image.
                        options.error(R.mipmap.order_product_default)
                        options.centerCrop()
                        val url: String = HttpMethodManger.fileUrl + "/"
                        if (afterBean.refundInfoList.size == 1) {
                            view.findViewById<TextView>(R.id.tv_product_num).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_product_introl).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                            GlideLoadUtils.loadImage(url + afterBean.refundInfoList[0].goodsImg, view.findViewById(R.id.iv_product_image1), options)
                            view.findViewById<TextView>(R.id.tv_product_introl).text = afterBean.refundInfoList[0].goodsName
                            // Name and quantity are filled only when there is exactly one refund
                            // entry, matching the only case where those views are visible.
                            view.findViewById<TextView>(R.id.tv_product_num).text = "x" + afterBean.refundInfoList[0].buyCount
                        } else if (afterBean.refundInfoList.size == 2) {
                            view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                            view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.VISIBLE
                            GlideLoadUtils.loadImage(url + afterBean.refundInfoList[0].goodsImg, view.findViewById(R.id.iv_product_image1), options)
                            GlideLoadUtils.loadImage(url + afterBean.refundInfoList[1].goodsImg, view.findViewById(R.id.iv_product_image2), options)
                        } else if (afterBean.refundInfoList.size >= 3) {
                            view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                            view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility = View.VISIBLE
                            view.findViewById<CardView>(R.id.cv_product_image3).visibility = View.VISIBLE
                            GlideLoadUtils.loadImage(url + afterBean.refundInfoList[0].goodsImg, view.findViewById(R.id.iv_product_image1), options)
                            GlideLoadUtils.loadImage(url + afterBean.refundInfoList[1].goodsImg, view.findViewById(R.id.iv_product_image2), options)
                            GlideLoadUtils.loadImage(url + afterBean.refundInfoList[2].goodsImg, view.findViewById(R.id.iv_product_image3), options)
                            view.findViewById<TextView>(R.id.tv_product_image3).text = "共" + "${afterBean.refundInfoList.size}" + "个>"
                        }
                    }
                    view.setOnClickListener {
                        OrderRefundDetailActivity.startActivity(context, afterBean.objId)
                    }
                }
            }

            // The face layout shows one circular image and a name; it has no hidden product views
            // to reset first.
            R.layout.item_order_after_list_face -> {
                view.findViewById<TextView>(R.id.tv_hospital_name).text = afterBean.hospitalName
                if (afterBean.type == 1) {
                    when (afterBean.afterSaleStatus) {
                        1 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 待处理")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(yellow)
                        }

                        2 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 处理中")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(yellow)
                        }

                        3 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已拒绝")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(red)
                        }

                        4 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已撤销")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(gray)
                        }

                        5 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已完成")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(green)
                        }

                        6 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 已完成")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(green)
                        }
                    }
                    val list = afterBean.afterSaleInfo.goodsImg.split(",")
                    val options = RequestOptions()
                    options.placeholder(R.mipmap.order_product_default)
                    options.error(R.mipmap.order_product_default)
                    options.centerCrop()
                    val url: String = HttpMethodManger.fileUrl + "/"
                    // The first path from goodsImg is loaded with a circle-crop transform; the
                    // name is set only inside this check.
                    if (list.isNotEmpty()) {
                        GlideLoadUtils.loadImage(url + "/" + list[0], view.findViewById(R.id.iv_image_doctor), RequestOptions.circleCropTransform())
                        view.findViewById<TextView>(R.id.tv_name_doctor).text = afterBean.afterSaleInfo.goodsName
                    }
                    view.setOnClickListener {
                        // Face after-sale rows open their own detail screen with objId unchanged.
                        FdOrderAfterDetailActivity.startActivity(context, afterBean.objId)
                    }
                } else if (afterBean.type == 2) {
                    when (afterBean.refundStatus) {
                        1 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 退款成功")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(gray)
                        }

                        2 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 退款中")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(yellow)
                        }

                        3 -> {
                            statusText(view.findViewById(R.id.tv_order_status), "● 退款失败")
                            view.findViewById<TextView>(R.id.tv_order_status).setTextColor(gray)
                        }
                    }
                    if (afterBean.refundInfoList.size > 0) {
                        // Only the first refund entry is used here, and only the first
                        // comma-separated path of its goodsImg is loaded.
                        val list: List<String> = afterBean.refundInfoList[0].goodsImg.split(",")
                        val options = RequestOptions()
                        options.placeholder(R.mipmap.order_product_default)
                        options.centerCrop()
                        val url: String = HttpMethodManger.fileUrl + "/"
                        if (list.isNotEmpty()) {
                            GlideLoadUtils.loadImage(url + "/" + list[0], view.findViewById(R.id.iv_image_doctor), RequestOptions.circleCropTransform())
                        }
                        // The name comes from the same first refund entry whose image is shown
                        // above.
                        view.findViewById<TextView>(R.id.tv_name_doctor).text = afterBean.refundInfoList[0].goodsName
                    }
                    view.setOnClickListener {
                        // Face refund rows open their own refund detail screen.
                        FdOrderRefundDetailActivity.startActivity(context, afterBean.objId)
                    }
                }
            }
        }
    }

    /**
     * Styles a status label so its first character, the dot marker, is drawn at 8dp and the rest
     * at 12dp; e.g. "● 待处理" (length 5) gets 8dp on 0..1 and 12dp on 1..5. The string must be at
     * least one character long for these spans to be valid.
     */
    private fun statusText(textView: TextView, string: String) {
        // Centring is set here on every call, so each status label is centred whichever branch
        // sets it.
        textView.gravity = Gravity.CENTER
        val sp = SpannableStringBuilder(string)
        val markerSpan = AbsoluteSizeSpan(8, true)
        val textSpan = AbsoluteSizeSpan(12, true)
        sp.setSpan(markerSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sp.setSpan(textSpan, 1, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = sp
    }
}
