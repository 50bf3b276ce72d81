/*
 * Lists at most three coupons after setData in a RecyclerView and passes a tapped coupon to
 * HospitalRedPackAdapterCallback. setData replaces the list with the highest-amount coupons and
 * addData appends more. onBindViewHolder writes each coupon's threshold and amount into the item
 * text.
 */
package com.landelia.android.activity.hospital.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.CommonUtils

import wellalia.Coupon

class HospitalRedPackAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mLayoutManager: LinearLayoutManager? = null
    var layoutInflater = LayoutInflater.from(context)
    var list : ArrayList<Coupon.CouponInfo> = ArrayList()

    fun setData(list: List<Coupon.CouponInfo>) {
        val temp = list.sortedByDescending { it.amount.toDouble() }
        this.list.clear()
        if (temp.size > 3) {
            this.list.addAll(temp.subList(0, 3))
        } else {
            this.list.addAll(temp)
        }

        notifyDataSetChanged()
    }

    /**
     * Appends in the given order, without the sorting or the three-item cap that setData applies.
     */
    fun addData(list: List<Coupon.CouponInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_hospital_red_pack, null)
        return MyViewHolder(view)
    }

    @JvmField
    var hospitalRedPackAdapterCallback : HospitalRedPackAdapterCallback? = null
    fun setHospitalRedPackAdapterCallback(hospitalRedPackAdapterCallback: HospitalRedPackAdapterCallback?) { this.hospitalRedPackAdapterCallback = hospitalRedPackAdapterCallback }

    interface HospitalRedPackAdapterCallback {
        fun onClickCallback(data: Coupon.CouponInfo)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while binding, such as a failed cast or parse, is printed. The item then
        // keeps whatever text it held before.
        try {
            val holder1 = holder as MyViewHolder
            val data = list[position]
            // A threshold of zero or less is shown as a discount with no threshold. Otherwise the
            // text reads 满, then the threshold, then 减, then the amount, each formatted by
            // getPriceStr2.
            if (data.threshold.toDouble() <= 0) {
                holder1.redPriceText.text = "无门槛减"+ CommonUtils.getPriceStr2(data.amount)
            }else {
                holder1.redPriceText.text = "满"+ CommonUtils.getPriceStr2(data.threshold)+"减"+CommonUtils.getPriceStr2(data.amount)
            }
            holder1.itemView.setOnClickListener {
                hospitalRedPackAdapterCallback?.onClickCallback(data)
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val redPriceText = itemView.findViewById<TextView>(R.id.redPriceText)
    }
}
