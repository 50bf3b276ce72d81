/*
 * Shows recommended doctors as rows with a photo and a name, and passes the tapped doctor to an
 * optional callback. setData replaces the adapter's own copy of the list and redraws everything.
 * Each bind loads the doctor's image from the file server address joined to logoImg and writes
 * dName into the name field.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Doctor

class SchemeRecommendDoctorItemAdapter(val context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional tap listener; taps are ignored while it is null.
     */
    var callback: SchemeRecommendDoctorItemAdapterCallback? = null

    var layoutInflater = LayoutInflater.from(context)

    /**
     * The adapter owns this list; setData clears it and copies the new entries in.
     */
    var list = arrayListOf<Doctor.RecommendDoctor>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list:List<Doctor.RecommendDoctor>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_scheme_recommend_doctor_view,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MyViewHolder
        val data = list[position]

        // Builds the URL as fileUrl + "/" + logoImg, so a logoImg of "d.png" becomes fileUrl +
        // "/d.png".
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + data.logoImg,vh.doctorPhoto)
        vh.doctorName.text = data.dName

        // Rebinding replaces the listener, so a recycled row reports the doctor it currently
        // shows.
        vh.itemView.setOnClickListener {
            callback?.onClickCallback(data)
        }
    }


    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.doctorPhoto)
        val doctorName = itemView.findViewById<TextView>(R.id.doctorName)
    }

    interface SchemeRecommendDoctorItemAdapterCallback{
        fun onClickCallback(model: Doctor.RecommendDoctor)
    }

}
