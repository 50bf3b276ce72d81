/*
 * Shows a list of user coupons, one row each with title, formatted amount, category scope and
 * spending threshold, and lets the user pick at most one row. setData replaces the backing list
 * and addData appends to it, and both redraw every row. selectIndex is shared by all rows: each
 * bind compares its position with it to choose the checked or unchecked icon. Each tap updates
 * selectIndex, reports the chosen coupon (or null) through the callback, and redraws every row. A
 * separate hint button on each row passes that row's coupon to the callback so the host can open a
 * dialog.
 */
package com.landelia.android.activity.consultDiagnose.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.CommonUtils

import wellalia.Coupon.UserCoupon

class MyFaceDiagnoseCouponAdapter(content: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var content: Context = content
    var myFaceDiagnoseCouponAdapterCallback: MyFaceDiagnoseCouponAdapterCallback? = null
    var layoutInflater = LayoutInflater.from(content)
    var list: ArrayList<UserCoupon> = ArrayList()
    /**
     * Starts at 0, so the first coupon shows as checked before any tap; -1 means nothing is
     * selected.
     */
    var selectIndex = 0//存储选中的位置

    fun setData(listTemp: List<UserCoupon>) {
        list.clear()
        list.addAll(listTemp)
        notifyDataSetChanged()
    }

    fun addData(listTemp: List<UserCoupon>) {
        list.addAll(listTemp)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated with a null parent, so the layout_ attributes on the row's root are
        // not applied.
        val view = layoutInflater.inflate(R.layout.item_my_face_diagnose_coupon, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as MyViewHolder
        val model = list[position]

        holder1.text1.text = model.title
        holder1.text6.text = CommonUtils.getPriceStyle5(model.amount)

        // Any exception while filling the row is printed and swallowed, which can leave the row
        // only partly filled or without click listeners.
        try {
            // An empty or null kindIds means the coupon applies to all categories; otherwise it
            // applies only to specified categories.
            if (TextUtils.isEmpty(model.kindIds)) {
                holder1.text2.text = "全品类可用"
            } else {
                holder1.text2.text = "指定分类可用"
            }
            // A threshold that priceIsFree accepts shows "no minimum". Any other value is put into
            // the spend-to-use text, so a threshold of 100 shows 满100可用.
            if (CommonUtils.priceIsFree(model.threshold)) {
                holder1.text7.text = "无门槛"
            } else {
                holder1.text7.visibility = View.VISIBLE
                holder1.text7.text = "满" + model.threshold + "可用"
            }

            if (selectIndex == position) {
                holder1.selectImg.setImageResource(R.mipmap.pay_checked)
            } else {
                holder1.selectImg.setImageResource(R.mipmap.pay_check)
            }

            holder1.hintBt.setOnClickListener {
                if (myFaceDiagnoseCouponAdapterCallback != null) {
                    myFaceDiagnoseCouponAdapterCallback!!.onRedPacketHintDialog(model)
                }
            }

            // The click compares against the position captured at bind time. For example, with
            // selectIndex 2, tapping row 2 sets -1 and sends null, while tapping row 3 sets 3 and
            // sends row 3's coupon.
            holder1.itemView.setOnClickListener {
                if (selectIndex == position) {
                    selectIndex = -1
                    if (myFaceDiagnoseCouponAdapterCallback != null) {
                        myFaceDiagnoseCouponAdapterCallback!!.onClickCallback(null)
                    }
                } else {
                    selectIndex = position
                    if (myFaceDiagnoseCouponAdapterCallback != null) {
                        myFaceDiagnoseCouponAdapterCallback!!.onClickCallback(model)
                    }
                }
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var text1: TextView = itemView.findViewById<View>(R.id.text1) as TextView
        var text2: TextView = itemView.findViewById<View>(R.id.text2) as TextView
        var text4: TextView = itemView.findViewById<View>(R.id.text4) as TextView
        var text6: TextView = itemView.findViewById<View>(R.id.text6) as TextView
        var text7: TextView = itemView.findViewById<View>(R.id.text7) as TextView
        var selectImg: ImageView = itemView.findViewById<View>(R.id.selectBt) as ImageView
        val hintBt = itemView.findViewById<TextView>(R.id.hintBt)
        var img1: ImageView = itemView.findViewById<View>(R.id.img1) as ImageView
        var img2: ImageView = itemView.findViewById<View>(R.id.img2) as ImageView
        var img3: ImageView = itemView.findViewById<View>(R.id.img3) as ImageView
    }

    /**
     * onClickCallback receives null when the user clears the selection; onRedPacketHintDialog
     * always receives the row's coupon.
     */
    interface MyFaceDiagnoseCouponAdapterCallback {
        fun onClickCallback(model: UserCoupon?)
        fun onRedPacketHintDialog(model: UserCoupon)
    }
}
