/*
 * Shows refund records as rows, each with a status icon, a status label followed by the refund
 * amount, the service number and the time. setData replaces the rows and addData appends them,
 * both using range notifications. Binding picks the icon and label from the status code. A click
 * reports the row's position to mOnClickListener, which must be assigned before any row is clicked
 * because it is lateinit.
 */
package com.landelia.android.activity.order.adapter

import android.content.Context
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.utils.CommonUtils

import wellalia.Order

class OrderRefundRecordAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mContext = context
    var mList: ArrayList<Order.OrderRefundRecordInfo> = ArrayList()
    lateinit var mOnClickListener: OnClickListener

    /**
     * Old rows are reported removed from position 0 before the new list is reported inserted from
     * position 0.
     */
    fun setData(list: List<Order.OrderRefundRecordInfo>) {
        val size = mList.size
        mList.clear()
        notifyItemRangeRemoved(0, size)
        mList.addAll(list)
        notifyItemRangeInserted(0, mList.size)
    }

    /**
     * Appends after the current rows: with 4 rows, adding 3 inserts positions 4 to 6.
     */
    fun addData(list: List<Order.OrderRefundRecordInfo>) {
        val size = mList.size
        mList.addAll(list)
        notifyItemRangeInserted(size, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_order_refund_record, null)
        return object: RecyclerView.ViewHolder(inflate){}
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val iv_Image = holder.itemView.findViewById<ImageView>(R.id.iv_image)
        val tv_money = holder.itemView.findViewById<TextView>(R.id.tv_refund_money)
        val tv_number = holder.itemView.findViewById<TextView>(R.id.tv_refund_number)
        val tv_time = holder.itemView.findViewById<TextView>(R.id.tv_refund_time)

        var entity: Order.OrderRefundRecordInfo = mList[holder.bindingAdapterPosition]
        var status = entity.status
        // Status 1, 2 and 3 each build the money text by joining a label span with the price span
        // of refundAmount, and statuses 2 and 3 share the same icon. Any other status leaves the
        // icon and money text as the view already had them.
        if (status == 1) {//退款成功
            Glide.with(iv_Image).load(R.mipmap.refuned).into(iv_Image)
            val spanMoney = CommonUtils.getPriceStyle(entity.refundAmount, 14, 14, false)
            val spanFlag = SpannableString("已退款 ")
            val spannableStringBuilder = CommonUtils.spanCombination(spanFlag, spanMoney)
            tv_money.text = spannableStringBuilder
        } else if (status == 2) {
            Glide.with(iv_Image).load(R.mipmap.refunding).into(iv_Image)

            val spanMoney = CommonUtils.getPriceStyle(entity.refundAmount, 14, 14, false)
            val spanFlag = SpannableString("退款中 ")
            val spannableStringBuilder = CommonUtils.spanCombination(spanFlag, spanMoney)
            tv_money.text = spannableStringBuilder
        } else if (status == 3) {
            Glide.with(iv_Image).load(R.mipmap.refunding).into(iv_Image)

            val spanMoney = CommonUtils.getPriceStyle(entity.refundAmount, 14, 14, false)
            val spanFlag = SpannableString("退款失败 ")
            val spannableStringBuilder = CommonUtils.spanCombination(spanFlag, spanMoney)
            tv_money.text = spannableStringBuilder
        }
        tv_number.text = "服务单号： " + entity.serverNo
        // The time comes from refundSuccessTime for every status, not only for status 1.
        tv_time.text = entity.refundSuccessTime

        holder.itemView.setOnClickListener {
            // The position is read at click time, so it follows rows that moved after binding, and
            // the listener gets an index into mList.
            mOnClickListener.onClick(holder.bindingAdapterPosition)
        }
    }

    interface OnClickListener {
        fun onClick(p: Int)
    }
}
