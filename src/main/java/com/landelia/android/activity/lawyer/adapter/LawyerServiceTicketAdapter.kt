package com.landelia.android.activity.lawyer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.lawyer.LawyerServiceDetailsActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Law

/**
 * Shows one row per lawyer service bill; rows are built only from the list this adapter owns.
 */
class LawyerServiceTicketAdapter constructor(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Law.LawyerServiceBillInfo>()


    /**
     * Replaces all rows with the new page. Elements are copied into the adapter's own list, so
     * later changes to the caller's list are not shown.
     */
    fun setData(list: List<Law.LawyerServiceBillInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends the next page after the existing rows and rebinds everything.
     */
    fun addData(list: List<Law.LawyerServiceBillInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_lawyer_service_ticket, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        val lawyerServiceDetailsInfo = list[position]

        // Views are recycled, so the badge must be hidden again when the count is zero or
        // negative.
        if (lawyerServiceDetailsInfo.noReadCount > 0) {
            holder.unreadTexts.visibility = View.VISIBLE
            holder.unreadTexts.text = lawyerServiceDetailsInfo.noReadCount.toString()
        } else {
            holder.unreadTexts.visibility = View.GONE
        }

        // Status 1 and 2 fill every field. Any unknown status clears the fields so a recycled row
        // shows no earlier bill's data.
        when (lawyerServiceDetailsInfo.lStatus) {
            1 -> {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.yellow3))
                holder.stateText.text = "• 待分配"
                holder.userPhoto.setImageResource(R.mipmap.lawyer_d_s1)
                holder.userName.text = "等待律师服务…"
                holder.text1.text = lawyerServiceDetailsInfo.content
                holder.text2.text = lawyerServiceDetailsInfo.username
                holder.text3.text = lawyerServiceDetailsInfo.createTime
            }
            2 -> {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.yellow3))
                holder.stateText.text = "• 服务中"
                // The image address is the file host, a slash, then the icon name, e.g. host "h"
                // and icon "a.png" give "h/a.png".
                GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + lawyerServiceDetailsInfo.lawyerIcon, holder.userPhoto)
                holder.userName.text = lawyerServiceDetailsInfo.lawyerName
                holder.text1.text = lawyerServiceDetailsInfo.content
                holder.text2.text = lawyerServiceDetailsInfo.username
                holder.text3.text = lawyerServiceDetailsInfo.createTime
            }
            3 -> {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.gray2))
                holder.stateText.text = "• 已结束"
            }
            else -> {
                holder.stateText.setTextColor(ContextCompat.getColor(context, R.color.gray2))
                holder.stateText.text = "• 状态错误"
                holder.userPhoto.setImageResource(R.mipmap.lawyer_d_s1)
                holder.userName.text = ""
                holder.text1.text = ""
                holder.text2.text = ""
                holder.text3.text = ""
            }
        }

        // This is set again on every bind, so a recycled holder opens the bill it currently shows.
        holder.itemView.setOnClickListener {
            LawyerServiceDetailsActivity.Start(context, lawyerServiceDetailsInfo.id)
        }
    }


    /**
     * The child views are looked up once per inflated row rather than on every bind.
     */
    class MyViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userName: TextView = itemView.findViewById(R.id.userName)
        val userPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.userPhoto)
        val unreadTexts: TextView = itemView.findViewById(R.id.unreadTexts)
        val stateText: TextView = itemView.findViewById(R.id.stateText)
        val text1: TextView = itemView.findViewById(R.id.text1)
        val text2: TextView = itemView.findViewById(R.id.text2)
        val text3: TextView = itemView.findViewById(R.id.text3)

    }
}
