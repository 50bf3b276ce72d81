/*
 * Shows a horizontally scrolling strip of recommended doctors and opens a doctor's page when one
 * is tapped. Init gives doctorRecyclerView a horizontal LinearLayoutManager and one
 * SchemeRecommendDoctorItemAdapter. Each bind passes the model's doctor list to that adapter and
 * sets its click callback, which starts DoctorMainActivity with the tapped doctor's employeeId.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.store.view.storeDetailsView.SchemeRecommendDoctorItemAdapter
import com.landelia.android.view.recyclerview.holder.LinearHolder

import wellalia.Doctor

class SDRecommendDoctorHolder(var context: Context) :
    LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_recommend_doctor, null)) {

    /**
     * The list is a val that starts empty, so callers fill it by adding entries rather than by
     * assigning a new list.
     */
    class SDRecommendDoctorModel {
        val recommendDoctorListList: ArrayList<Doctor.RecommendDoctor> = arrayListOf()
    }

    companion object {
        fun getHolder(context: Context): SDRecommendDoctorHolder {
            return SDRecommendDoctorHolder(context)
        }
    }

    var schemeRecommendDoctorItemAdapter: SchemeRecommendDoctorItemAdapter

    init {
        itemView.tag = "MatchParent"
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        itemView.findViewById<RecyclerView>(R.id.doctorRecyclerView).layoutManager =
            mLayoutManager
        schemeRecommendDoctorItemAdapter = SchemeRecommendDoctorItemAdapter(context)
        itemView.findViewById<RecyclerView>(R.id.doctorRecyclerView)?.adapter =
            schemeRecommendDoctorItemAdapter
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        item as SDRecommendDoctorModel
        //设置数据
        schemeRecommendDoctorItemAdapter.setData(item.recommendDoctorListList)
        // The callback is set again on every bind, but it captures only the holder's context, so
        // each replacement behaves the same way.
        schemeRecommendDoctorItemAdapter.callback = (object :
            SchemeRecommendDoctorItemAdapter.SchemeRecommendDoctorItemAdapterCallback {
            override fun onClickCallback(model: Doctor.RecommendDoctor) {
                DoctorMainActivity.Start(context, model.employeeId)
            }
        })
    }
}
