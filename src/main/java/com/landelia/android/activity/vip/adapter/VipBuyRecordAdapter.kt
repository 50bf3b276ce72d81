/*
 * Shows a member's purchase records as rows with the membership name, its open time and the price.
 * setData replaces the rows, and addData appends more, for example a further page of results. Both
 * redraw the whole list.
 */
package com.landelia.android.activity.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import wellalia.Member

class VipBuyRecordAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)

    var list = ArrayList<Member.UserOrderDetailMemberInfo>()

    fun setData(list: List<Member.UserOrderDetailMemberInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Member.UserOrderDetailMemberInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating without a parent means the layout_ attributes on the item's root view are not
        // applied.
        val view = layoutInflater.inflate(R.layout.item_vip_buy_record, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        val model = list[position]
        holder.titleText.text = model.memberName
        // The label is prefixed to the raw memberOpenTime value without any reformatting.
        holder.payTimeText.text = "支付时间：${model.memberOpenTime}"
        // shouldPayPrice goes through CommonUtils.changeF2Y before the currency sign is added.
        holder.priceText.text = "¥ ${CommonUtils.changeF2Y(model.shouldPayPrice)}"
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val payTimeText: TextView = itemView.findViewById(R.id.payTimeText)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
    }
}
