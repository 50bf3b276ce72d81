/*
 * Lists Doctor.DoctorInfo rows with photo, name, a status badge, a grade line and an optional
 * "good at" line. A tap on a row is reported to the page through StoreDoctorItemAdapterCallback.
 * setData replaces the rows, and addData appends only a non-empty page. The page installs the
 * callback with setStoreDoctorItemAdapterCallback, and while it is null a tap is ignored.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Doctor

/**
 * 医生列表, 点击行回调给页面
 */
class StoreDoctorItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface StoreDoctorItemAdapterCallback {
        fun onClickCallback(model: Doctor.DoctorInfo)
    }

    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Doctor.DoctorInfo>()
    /**
     * Null until the page sets it. A null value makes taps no-ops.
     */
    private var storeDoctorItemAdapterCallback: StoreDoctorItemAdapterCallback? = null

    fun setStoreDoctorItemAdapterCallback(callback: StoreDoctorItemAdapterCallback?) {
        this.storeDoctorItemAdapterCallback = callback
    }

    fun setData(list: List<Doctor.DoctorInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Doctor.DoctorInfo>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(layoutInflater.inflate(R.layout.item_store_doctor_item, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]

        // The URL is always fileUrl + "/" + logoImg. It is set on every bind, so a recycled row
        // gets the new photo.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.logoImg, viewHolder.doctorPhoto)
        viewHolder.doctorName.text = model.name
        // 1 在线 2 面诊中 3 可预约, 其他状态不显示
        when (model.status) {
            1 -> {
                // Every shown state sets VISIBLE again, because a recycled holder may have been
                // hidden by the else branch.
                viewHolder.doctorLineState.visibility = View.VISIBLE
                viewHolder.doctorLineState.text = "在线"
            }
            2 -> {
                viewHolder.doctorLineState.visibility = View.VISIBLE
                viewHolder.doctorLineState.text = "面诊中"
            }
            3 -> {
                viewHolder.doctorLineState.visibility = View.VISIBLE
                viewHolder.doctorLineState.text = "可预约"
            }
            else -> viewHolder.doctorLineState.visibility = View.GONE
        }
        // The values are joined as they are. For example, itemGrade 4.8, jobNum 10 and serverNum
        // 200 give "评分4.8  从业10年  服务200人".
        viewHolder.gradeText.text = "评分" + model.itemGrade + "  从业" + model.jobNum + "年  服务" + model.serverNum + "人"
        // An empty name hides the line. The non-empty branch restores visibility for recycled
        // rows.
        if (TextUtils.isEmpty(model.goodAtProjectsName)) {
            viewHolder.goodText.visibility = View.GONE
        } else {
            viewHolder.goodText.visibility = View.VISIBLE
            viewHolder.goodText.text = "擅长：" + model.goodAtProjectsName
        }

        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // The tap reports the doctor captured at this bind. With no callback set, nothing
                // happens.
                storeDoctorItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doctorPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.doctorPhoto)
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val doctorLineState: TextView = itemView.findViewById(R.id.doctorLineState)
        val gradeText: TextView = itemView.findViewById(R.id.gradeText)
        val goodText: TextView = itemView.findViewById(R.id.goodText)
    }
}
