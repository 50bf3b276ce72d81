/*
 * Lists a project's doctor team, each row showing photo, name and job type. The firstText label
 * shows only on the row whose employeeId equals masterDoctorId. A tap opens DoctorMainActivity for
 * that doctor's employeeId. Because masterDoctorId is read at bind time, set it before setData or
 * refresh afterwards.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

/**
 * 医生团队
 */

class TeamDoctorItemAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Project.project_doctor_info> = ArrayList()
    /**
     * Defaults to 0, so until assigned only a doctor whose employeeId is 0 would get the label;
     * changing it does not redraw bound rows by itself.
     */
    var masterDoctorId: Int = 0
    var selectIndex: Int = 0
    fun setData(list: List<Project.project_doctor_info>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_team_doctor, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val doctorModel = list[position]
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + doctorModel.logoImg, viewHolder.doctorPhoto)
        viewHolder.doctorName.text = doctorModel.dName
        viewHolder.doctorType.text = CommonUtils.getDoctorType(doctorModel.jobNum)
        // Both branches set visibility because holders are reused; without the GONE branch a
        // recycled row could keep the label from an earlier master doctor.
        if (doctorModel.employeeId == masterDoctorId) {
            viewHolder.firstText.visibility = View.VISIBLE
        } else {
            viewHolder.firstText.visibility = View.GONE
        }

        // Uses the adapter's own context to start the screen, with the id captured for this
        // position at bind time.
        viewHolder.itemView.setOnClickListener {
            DoctorMainActivity.Start(context, doctorModel.employeeId)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val doctorPhoto: QMUIRadiusImageView
        val doctorName: TextView
        val doctorType: TextView
        val firstText: TextView

        init {
            doctorPhoto = itemView.findViewById(R.id.doctorPhoto)
            doctorName = itemView.findViewById(R.id.doctorName)
            doctorType = itemView.findViewById(R.id.doctorType)
            firstText = itemView.findViewById(R.id.firstText)
        }
    }
}
