/*
 * Shows the details of one refund, fetched by its ID. The companion startActivity puts the ID into
 * the intent, and mRefundId reads it back. initView sets up the title, the back button and the
 * goods list. initData sends a protobuf GetRefundInfoReq. A successful reply goes to initDetail,
 * which fills the status header, amount, refund number, type, reason and note, then adds the
 * refund's goods to mList. The adapter draws those rows through this activity's LinearLayoutBinder
 * callbacks, layout and onBindViewHolder.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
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

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class FdOrderRefundDetailActivity : BaseActivity(), LinearLayoutBinder {

    private var mOrderType = 0
    /**
     * Set from the server's status in initDetail, before the when branch chooses the header image,
     * text and colour.
     */
    private var mRefundStatus = 0
    /**
     * Read lazily, so the intent extra is fetched on first use in requestRefundDetail and cached
     * after that. If the extra is missing, the ID is 0.
     */
    private val mRefundId: Long by lazy { intent.getLongExtra("refundId", 0) }
    /**
     * Declared as Any, but initDetail only ever adds Order.GoodsInfo items, and onBindViewHolder
     * relies on that when it casts.
     */
    private val mList: ArrayList<Any> = ArrayList()
    /**
     * Built on first access in initView, with this activity as the LinearLayoutBinder, so every
     * row's layout and binding come from layout() and onBindViewHolder below.
     */
    private val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        AdapterFactory.adapterLinear(context, mList, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_refund_detail)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "退款详情"
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(this)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
    }

    override fun initData() {
        requestRefundDetail()
    }

    /**
     * The request is the serialized protobuf message sent as a raw application/octet-stream body,
     * not as JSON or form fields.
     */
    private fun requestRefundDetail() {
        val buffer =
            Order.GetRefundInfoReq.newBuilder().setId(mRefundId)
                .build()
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            buffer.toByteArray()
        )
        CClient<Order.GetRefundInfoResp>()
            .observable(HttpMethodManger.getInstances().apiService.orderRefundDetail(body))
            .call(object : CClient.Call<Order.GetRefundInfoResp>() {
                override fun onNext(t: Order.GetRefundInfoResp) {
                    val code = t.base.errCode
                    val msg = t.base.errMsg
                    // When HttpResultCallback.onNext rejects the error code, nothing is drawn and
                    // the screen keeps its layout defaults.
                    if (!HttpResultCallback.onNext(code, msg)) {
                        return
                    }
                    initDetail(t.data)
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })
    }

    private fun initDetail(data: Order.RefundInfo) {
        mRefundStatus = data.status
        // There is no else branch, so a status other than 1, 2 or 3 leaves the image, status text
        // and time untouched, while the fields below are still filled.
        when (mRefundStatus) {
            //1：已退款 2：待退款 3：退款失败
            1 -> {
                Glide.with(findViewById<ImageView>(R.id.iv_image))
                    .load(R.mipmap.refuned)
                    .into(findViewById(R.id.iv_image))
                // A refundWay other than 1 or 2 leaves the status text at its layout default, but
                // the colour below is still applied.
                if (data.refundWay == 1) {
                    findViewById<TextView>(R.id.tv_status).text = "已退款（线上）"
                } else if (data.refundWay == 2) {
                    findViewById<TextView>(R.id.tv_status).text = "已退款（线下）"
                }
                findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.green3
                    )
                )
                findViewById<TextView>(R.id.tv_time).text = data.createTime
            }
            2 -> {
                Glide.with(findViewById<ImageView>(R.id.iv_image))
                    .load(R.mipmap.refunding)
                    .into(findViewById(R.id.iv_image))
                if (data.refundWay == 1) {
                    findViewById<TextView>(R.id.tv_status).text = "退款中（线上）"
                } else if (data.refundWay == 2) {
                    findViewById<TextView>(R.id.tv_status).text = "退款中（线下）"
                }
                findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.yellow3
                    )
                )
                findViewById<TextView>(R.id.tv_time).text = data.createTime
            }
            3 -> {
                Glide.with(findViewById<ImageView>(R.id.iv_image))
                    .load(R.mipmap.refunding)
                    .into(findViewById(R.id.iv_image))
                if (data.refundWay == 1) {
                    findViewById<TextView>(R.id.tv_status).text = "退款失败（线上）"
                } else if (data.refundWay == 2) {
                    findViewById<TextView>(R.id.tv_status).text = "退款失败（线下）"
                }
                findViewById<TextView>(R.id.tv_status).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.yellow3
                    )
                )
                findViewById<TextView>(R.id.tv_time).text = data.createTime
            }
        }

        findViewById<TextView>(R.id.tv_money_refund).text =
            CommonUtils.getPriceStyle(data.refundAmount, 14, 14, false)
        findViewById<TextView>(R.id.tv_number).text = data.refundNo
        // The number is read from the TextView when the click happens, so the copy matches
        // whatever the view shows at that moment.
        findViewById<TextView>(R.id.tv_copy).setOnClickListener {
            copy(findViewById<TextView>(R.id.tv_number).text.toString())
        }
        // Only refundType 1 gets the first label; any other value, including 0, shows the second.
        findViewById<TextView>(R.id.tv_apply_type).text =
            if (data.refundType == 1) "待使用退款" else "售后退款"
        findViewById<TextView>(R.id.tv_apply_reason).text = data.refundReason

        // tv_refund_type shows refundNote, but only when refundNote is non-empty; otherwise it is
        // removed from the layout.
        if (data.refundNote.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_refund_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_refund_type).text = data.refundNote
        } else {
            findViewById<TextView>(R.id.tv_refund_type).visibility = View.GONE
        }
        // The option row is shown only for refundWay 2 and hidden for 1; any other value keeps its
        // layout visibility.
        if (data.refundWay == 1) {         //线上退款
            findViewById<LinearLayout>(R.id.ll_refund_option).visibility = View.GONE
        } else if (data.refundWay == 2) {
            findViewById<LinearLayout>(R.id.ll_refund_option).visibility = View.VISIBLE
        }
        // The insertion is reported from position 0 over the whole list, which fits a list that
        // was empty before. For example, 3 goods give positions 0 to 2.
        mList.addAll(data.goodsInfoList)
        mAdapter.notifyItemRangeInserted(0, mList.size)
    }

    /**
     * Every position returns the same row layout, so the check in onBindViewHolder always matches.
     */
    override fun layout(position: Int): Int {
        return R.layout.layout_fdorder_doctor
    }

    override fun initClick() {

    }

    override fun onBindViewHolder(
        layout: Int,
        holder: RecyclerView.ViewHolder,
        view: View
    ) {
        if (layout == R.layout.layout_fdorder_doctor) {
            // bindingAdapterPosition indexes mList directly, because the adapter was built on that
            // same list.
            val data = mList[holder.bindingAdapterPosition] as Order.GoodsInfo
            // The image URL is the file base URL, a slash and goodsImg, shown as a circle crop.
            GlideLoadUtils.loadImage(
                HttpMethodManger.getFileUrl() + "/" + data.goodsImg,
                view.findViewById(R.id.iv_product),
                RequestOptions().circleCrop()
            )
            view.findViewById<TextView>(R.id.tv_name_doctor).text = data.goodsName
            // Cleared on every bind, so a recycled row never keeps an earlier title.
            view.findViewById<TextView>(R.id.tv_title_doctor).text = ""
        }
    }

    /**
     * LeadingMarginSpan.Standard(first, rest) indents only the first line, by 44dp turned into
     * pixels, and later lines by 0. The span covers the whole text, for example 0 to 5 for a
     * five-character string.
     */
    private fun getSpannableString(content: String): SpannableString {
        val ss: SpannableString
        ss = SpannableString(content)
        ss.setSpan(
            LeadingMarginSpan.Standard(QMUIDisplayHelper.dpToPx(44), 0),
            0,
            content.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return ss
    }

    /**
     * Any exception from the clipboard service is caught and printed, and in that case the success
     * toast is skipped. The clip is saved as plain text with a null label.
     */
    private fun copy(content: String) {
        // 得到剪贴板管理器
        try {
            val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cmb.setPrimaryClip(ClipData.newPlainText(null, content))
            ToastManager.imageToastSuccess("复制成功!")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Puts refundId under the same "refundId" key that mRefundId reads, so both sides must
         * keep that key and the Long type.
         */
        fun startActivity(context: Context, refundId: Long) {
            val intent = Intent(context, FdOrderRefundDetailActivity::class.java)
            intent.putExtra("refundId", refundId)
            context.startActivity(intent)
        }
    }

}
