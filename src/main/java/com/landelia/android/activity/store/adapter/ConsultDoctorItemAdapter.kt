/*
 * Lists doctors as fixed-width cards sized to fit three across the screen, each with a photo, a
 * name and a colored status badge. One card at a time is selected: selectIndex starts at 0, a card
 * tap stores its position and rebinds every row, and binding the selected row draws its red border
 * and passes its doctor to the callback. Tapping the photo opens that doctor's main page through
 * DoctorMainActivity.Start.
 */
package com.landelia.android.activity.store.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class ConsultDoctorItemAdapter(val context: Context) : RecyclerView.Adapter<ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Project.project_doctor_info> = ArrayList()
    var itemWidth: Int
    /**
     * Position of the selected card. setData does not reset it, so new data selects the row at the
     * same position, and if the list is shorter than that no row is selected and the callback does
     * not fire.
     */
    var selectIndex = 0

    /**
     * onItemClick is called from onBindViewHolder, not from the tap, so it fires every time the
     * selected row is bound, which can be several times for the same doctor.
     */
    interface ConsultDoctorItemAdapterCallback {
        fun onItemClick(model: Project.project_doctor_info?)
    }

    var callback: ConsultDoctorItemAdapterCallback? = null

    init {
        // Card width is one third of the screen width less 16dp on each side, minus 5dp, in
        // integer pixels; e.g. 1080px at 3px per dp gives (1080 - 96) / 3 - 15 = 313.
        itemWidth = (QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(16) * 2) / 3 - QMUIDisplayHelper.dpToPx(5)
    }


    fun setData(list: List<Project.project_doctor_info>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contentView2 = layoutInflater.inflate(R.layout.item_consult_doctor, null)
        return MyViewHolder(contentView2)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as MyViewHolder
        val info = list[position]
        // 加载头像
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + info.logoImg, holder.doctorPhoto)
        // 名字
        holder.doctorName.text = info.dName

        holder.doctorPhoto.setOnClickListener {
            // 医生主页
            DoctorMainActivity.Start(context, info.employeeId)
        }

        // Status codes 1 and 2 each get their own background and text color, codes 3 to 5 share
        // the gray style and differ only in label, and any other value shows the unknown label
        // followed by the raw code.
        when (info.status) {
            "1" -> {// 在线
                holder.statusText.setBackgroundResource(R.drawable.four_green1_60)
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.font_color1))
                holder.statusText.text = "在线"
            }
            "2" -> {// 面诊中
                holder.statusText.setBackgroundResource(R.drawable.four_yellow1_60)
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.yellow3))
                holder.statusText.text = "面诊中"
            }
            "3" -> {// 可预约
                holder.statusText.setBackgroundResource(R.drawable.four_gray1_60)
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.black2))
                holder.statusText.text = "可预约"
            }
            "4" -> {// 已满
                holder.statusText.setBackgroundResource(R.drawable.four_gray1_60)
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.black2))
                holder.statusText.text = "已约满"
            }
            "5" -> {// 离线
                holder.statusText.setBackgroundResource(R.drawable.four_gray1_60)
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.black2))
                holder.statusText.text = "离线"
            }
            else -> {// 未知
                holder.statusText.setBackgroundResource(R.drawable.four_gray1_60)
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.black2))
                holder.statusText.text = "未知" + info.status
            }
        }

        // Both branches set the border, because recycled holders would otherwise keep the border
        // of the row they showed before.
        if (selectIndex == position) {
            holder.contentView.setBackgroundResource(R.drawable.four_red_boder_8)
            callback?.onItemClick(info)
        } else {
            holder.contentView.setBackgroundResource(R.drawable.four_gray1_8_boder)
        }
        holder.itemView.setOnClickListener {
            // position is the value captured at this bind; the full refresh rebinds all rows, so
            // the old card loses its red border and the new one gains it and fires the callback.
            selectIndex = position
            notifyDataSetChanged()
        }
    }


    /**
     * Declared inner so its init block can read the adapter's itemWidth.
     */
    inner class MyViewHolder(itemView: View) : ViewHolder(itemView) {
        val contentView: LinearLayout = itemView.findViewById(R.id.contentView)
        val doctorPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.doctorPhoto)
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val statusText: TextView = itemView.findViewById(R.id.statusText)

        init {
            // The cast requires contentView's parent in item_consult_doctor to be a
            // RelativeLayout, or creating a holder throws ClassCastException. Width and the 1dp
            // right margin do not depend on the row, so they are set once per holder here rather
            // than on every bind.
            val lp = contentView.layoutParams as RelativeLayout.LayoutParams
            lp.width = itemWidth
            lp.setMargins(0, 0, QMUIDisplayHelper.dpToPx(1), 0)
            contentView.layoutParams = lp
        }
    }
}
