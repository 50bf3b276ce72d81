/*
 * Shows refund reasons as rows with a check icon and lets the user pick one. Each model carries
 * its own selected flag, and binding draws the icon from that flag. A click clears every flag,
 * sets the tapped one, redraws all rows and reports the model to the listener, so setListener must
 * be called before any row is clicked.
 */
package com.landelia.android.activity.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.order.model.OrderRefundReasonModel

class OrderRefundReasonAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mContext = context
    var mList: ArrayList<OrderRefundReasonModel> = ArrayList()
    private lateinit var mClickListener: OnClickListener

    /**
     * All old rows are reported removed, and then the new rows are reported inserted from position
     * 0, each with its own range notification.
     */
    fun setData(list: List<OrderRefundReasonModel>) {
        val size = mList.size
        mList.clear()
        notifyItemRangeRemoved(0, size)
        mList.addAll(list)
        notifyItemRangeInserted(0, mList.size)
    }

    /**
     * New rows go after the existing ones: with 3 rows, adding 2 inserts positions 3 and 4.
     */
    fun addData(list: List<OrderRefundReasonModel>) {
        val size = mList.size
        mList.addAll(list)
        notifyItemRangeInserted(size, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_order_refund_reason, null)
        return object : RecyclerView.ViewHolder(inflate) {}
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tv_reason = holder.itemView.findViewById<TextView>(R.id.tv_refund_reason)
        val iv_check = holder.itemView.findViewById<ImageView>(R.id.iv_refund_reason_check)
        // Reads the holder's current adapter position rather than the position argument.
        val modelData: OrderRefundReasonModel = mList[holder.bindingAdapterPosition]
        tv_reason.text = modelData.reason
        if (modelData.selected) {
            Glide.with(iv_check).load(R.mipmap.red_packet_select_icon1).into(iv_check)
        } else {
            Glide.with(iv_check).load(R.drawable.circle_border_only1).into(iv_check)
        }
        holder.itemView.setOnClickListener {
            for (model: OrderRefundReasonModel in mList) {
                model.selected = false
            }
            modelData.selected = true
            // Every row is refreshed, so the previously selected row also loses its check icon.
            notifyItemRangeChanged(0, mList.size)
            // mClickListener is lateinit, so a click before setListener throws.
            mClickListener.onClick(modelData)
        }
    }


    interface OnClickListener {
        fun onClick(data: OrderRefundReasonModel)
    }

    fun setListener(clickListener: OnClickListener) {
        this.mClickListener = clickListener
    }
}
