/*
 * Shows recommended doctors in a RecyclerView, one row per doctor with photo, name, job type and a
 * joined list of recommended kind names. setData replaces the rows and addData appends to them,
 * and each triggers a full redraw. Taps are not handled here but passed to the optional callback
 * along with that row's doctor model.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Doctor

/**
 * 二级分类推荐医生列表的适配器
 */

class SecondLevelClassRecommendDoctorAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Doctor.RecommendDoctor> = ArrayList()
    /**
     * Clears and refills the adapter's own list rather than swapping the reference, so an empty
     * input leaves no rows.
     */
    fun setData(list: List<Doctor.RecommendDoctor>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends for paging; an empty page is skipped so no needless full redraw happens.
     */
    fun addData(list: List<Doctor.RecommendDoctor>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_second_level_class_recommend_doctor, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]
        // The photo URL is the file server base, a slash, then the doctor's logoImg path.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.logoImg, viewHolder.doctorPhoto)
        viewHolder.doctorName.text = model.dName
        viewHolder.doctorType.text = CommonUtils.getDoctorType(model.jobNum)
        // Each kind name gets a trailing "、" and the last one is cut off, e.g. ["A","B"] builds
        // "A、B、" and trims to "A、B"; with no kinds the string stays empty and the trim is skipped.
        var adept = ""
        model.recommendKindInfoList.forEach {
            adept = adept + it.kindName + "、"
        }
        if (!TextUtils.isEmpty(adept)) {
            adept = adept.substring(0, adept.length - 1)
        }
        viewHolder.doctorAdept.text = adept
        // Re-set on every bind so a recycled row reports the model it shows now; if no callback is
        // set the tap does nothing.
        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                //点击医生
                secondLevelClassRecommendDoctorAdapterCallback?.onClickCallback(model)
            }
        })
    }

    /**
     * Null until the host assigns it; only read at tap time, so it may be set after binding.
     */
    var secondLevelClassRecommendDoctorAdapterCallback: SecondLevelClassRecommendDoctorAdapterCallback? = null

    interface SecondLevelClassRecommendDoctorAdapterCallback {
        fun onClickCallback(model: Doctor.RecommendDoctor)
    }

    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val doctorPhoto: QMUIRadiusImageView
        val doctorName: TextView
        val doctorType: TextView
        val doctorAdept: TextView

        /**
         * The four views are looked up once per holder, so binding only assigns values instead of
         * searching the row's view tree.
         */
        init {
            doctorPhoto = itemView!!.findViewById(R.id.doctorPhoto)
            doctorName = itemView.findViewById(R.id.doctorName)
            doctorType = itemView.findViewById(R.id.doctorType)
            doctorAdept = itemView.findViewById(R.id.doctorAdept)
        }
    }
}
