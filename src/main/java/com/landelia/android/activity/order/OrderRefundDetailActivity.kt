/*
 * Shows one refund's detail, opened with a refund id that is sent as a protobuf request whose
 * reply fills the screen. The activity is also the list binder for its own RecyclerView. initView
 * attaches an adapter over the empty mList. When the request succeeds, initDetail fills the status
 * header and fields, then appends the refunded goods to that shared list. onBindViewHolder then
 * draws each goods row from mList by adapter position.
 */
package com.landelia.android.activity.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_order_refund_detail.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class OrderRefundDetailActivity : BaseActivity(), LinearLayoutBinder {

    companion object {
        /**
         * The id goes into the "refundId" extra, which mRefundId reads back; callers need no other
         * setup.
         */
        fun startActivity(context: Context, refundId: Long) {
            val intent = Intent(context, OrderRefundDetailActivity::class.java)
            intent.putExtra("refundId", refundId)
            context.startActivity(intent)
        }
    }


    /**
     * Lazy, so the intent is read on first use; a missing extra gives 0, which is then sent as the
     * request id.
     */
    private val mRefundId by lazy { intent.getLongExtra("refundId", 0) }
    private var mOrderType = 0 //订单类型
    private var mRefundStatus = 0 //退款状态


    /**
     * The adapter is built over this same list, so rows appear only after items are added here and
     * the adapter is notified.
     */
    private val mList: MutableList<Any> = ArrayList()
    /**
     * Created on first access, in initView, with this activity passed as the LinearLayoutBinder
     * that supplies layouts and binds rows.
     */
    private val mAdapter by lazy { AdapterFactory.adapterLinear(context, mList, this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // The light status bar mode is set before the base init runs with this activity's layout.
        init(this, R.layout.activity_order_refund_detail)
    }

    override fun initView() {
        titleText.text = "退款详情"
        back.setOnClickListener { finish() }

        /**产品列表*/
        rv_content.layoutManager = LinearManager(context)
        // The adapter is attached while mList is still empty; rows arrive later from initDetail.
        rv_content.adapter = mAdapter
    }

    override fun initData() {
        requestRefundDetail()
    }

    override fun initClick() {

    }

    /**
     * The refund id is wrapped in a GetRefundInfoReq, serialized to bytes and posted as an
     * application/octet-stream body.
     */
    private fun requestRefundDetail() {
        //构建body
        val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"),
                Order.GetRefundInfoReq.newBuilder()
                        .setId(mRefundId)
                        .build().toByteArray())

        //请求接口
        CClient<Order.GetRefundInfoResp>().observable(HttpMethodManger.instances.apiService.orderRefundDetail(body))
                .call(object : CClient.Call<Order.GetRefundInfoResp>() {
                    override fun onNext(t: Order.GetRefundInfoResp) {
                        // The screen is filled only when HttpResultCallback.onNext accepts the
                        // reply's base errCode and errMsg.
                        if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                            initDetail(t.data)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // On a failed call initDetail never runs, so the fields keep their layout
                        // contents.
                        HttpResultCallback.onError(e)
                    }
                })
    }

    /**
     * Status picks the image, text and colour. For example, status 2 with refundWay 2 shows the
     * refunding image and "退款中（线下）" in yellow3. Statuses other than 1–3 leave the header
     * untouched, and a refundWay other than 1 or 2 leaves tv_status text unchanged.
     */
    private fun initDetail(data: Order.RefundInfo) {
        //状态
        mRefundStatus = data.status
        when (data.status) {
            1 -> {
                Glide.with(iv_image).load(R.mipmap.refuned).into(iv_image)
                if (data.refundWay == 1) {
                    tv_status.text = "已退款（线上）"
                } else if (data.refundWay == 2) {
                    tv_status.text = "已退款（线下）"
                }
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.green3))
                tv_time.text = data.createTime
            }
            2 -> {
                Glide.with(iv_image).load(R.mipmap.refunding).into(iv_image)
                if (data.refundWay == 1) {
                    tv_status.text = "退款中（线上）"
                } else if (data.refundWay == 2) {
                    tv_status.text = "退款中（线下）"
                }
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.yellow3))
                tv_time.text = data.createTime
            }
            3 -> {
                // A failed refund reuses the refunding image and the yellow colour; only the text
                // differs.
                Glide.with(iv_image).load(R.mipmap.refunding).into(iv_image)
                if (data.refundWay == 1) {
                    tv_status.text = "退款失败（线上）"
                } else if (data.refundWay == 2) {
                    tv_status.text = "退款失败（线下）"
                }
                tv_status.setTextColor(ContextCompat.getColor(context, R.color.yellow3))
                tv_time.text = data.createTime
            }
        }
        tv_money_refund.text =
                CommonUtils.getPriceStyle(data.refundAmount, 14, 14, false)
        tv_number.text = data.refundNo
        tv_copy.setOnClickListener {
            // Copies the text currently shown, and the "" + turns the CharSequence into a String.
            copy("" + tv_number.text)
        }
        // Any refundType other than 1, including 0, is shown as an after-sale refund.
        tv_apply_type.text = if (data.refundType == 1) "待使用退款" else "售后退款"
        tv_apply_reason.text = data.refundReason
        //退款备注
        if (data.refundNote.isNotEmpty()) {
            tv_refund_type.visibility = View.VISIBLE
            tv_refund_type.text = data.refundNote
        } else {
            tv_refund_type.visibility = View.GONE
        }

        //退款方式
        if (data.refundWay == 1) {
            // Online refunds hide the refund option row and offline ones show it; other values
            // keep its current visibility.
            ll_refund_option.visibility = View.GONE
        } else if (data.refundWay == 2) {
            ll_refund_option.visibility = View.VISIBLE
        }

        //商品列表
        mList.addAll(data.goodsInfoList)
        // Notifying from index 0 through mList.size assumes the list was empty before this addAll,
        // as on the first load.
        mAdapter.notifyItemRangeInserted(0, mList.size)
    }

    /**
     * Every position uses the product row layout, so onBindViewHolder only handles that one case.
     */
    override fun layout(position: Int): Int {
        return R.layout.layout_order_detail_product
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        when (layout) {
            R.layout.layout_order_detail_product -> {
                // The binding adapter position indexes mList directly; the cast holds because only
                // GoodsInfo items are added.
                val product = mList[holder.bindingAdapterPosition] as Order.GoodsInfo
                // INVISIBLE hides these views but keeps their space, and the count and pay texts
                // are blanked, leaving only image and name.
                view.findViewById<TextView>(R.id.tv_product_type).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.tv_product_list).visibility = View.INVISIBLE
                view.findViewById<TextView>(R.id.tv_product_num).text = ""
                view.findViewById<TextView>(R.id.tv_product_pay).text = ""
                // The image URL is the file host plus "/" plus the goods image path.
                GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + product.goodsImg, view.findViewById(R.id.iv_product_image))
                //商品名字
                view.findViewById<TextView>(R.id.tv_product_title).text = product.goodsName
            }
        }
    }

    /**
     * Standard(first, rest) indents only the first line, by 44dp converted to pixels; the
     * following lines get no margin.
     */
    private fun getSpannableString(content: String): SpannableString {
        val spannableString = SpannableString(content)
        val marginSpan = QMUIDisplayHelper.dpToPx(44)
        val leadingMarginSpan = LeadingMarginSpan.Standard(marginSpan, 0)
        spannableString.setSpan(leadingMarginSpan, 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }


    /**
     * Puts the text on the clipboard as a plain-text clip with a null label. The success toast
     * shows only if that does not throw; any exception is printed and no toast appears.
     */
    private fun copy(content: String?) {
        // 得到剪贴板管理器
        try {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(null, content))
            ToastManager.imageToastSuccess("复制成功!")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
