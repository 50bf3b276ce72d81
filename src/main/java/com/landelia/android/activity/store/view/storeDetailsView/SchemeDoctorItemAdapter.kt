/*
 * Lists doctor or team options for a scheme, each row showing a group price and one featured
 * doctor, and passes the tapped row's model to an optional callback. setData replaces the whole
 * backing list and redraws it. onBindViewHolder picks the featured doctor by the row's isTeam
 * value: for 1 it takes the first doctor, and for 2 it looks up the team's master doctor.
 * MyViewHolder looks up each row's child views once, so binding only writes values into them.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class SchemeDoctorItemAdapter(val context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional listener that receives the tapped row's model; taps are ignored while it is null.
     */
    var schemeDoctorItemAdapterCallback: SchemeDoctorItemAdapterCallback? = null

    var layoutInflater = LayoutInflater.from(context)

    /**
     * Backing list owned by the adapter; setData clears it and copies entries in, so later changes
     * to the caller's list do not reach it.
     */
    var list = arrayListOf<Project.GetHospitalProjectSkuDoctorTeamDetails>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list:List<Project.GetHospitalProjectSkuDoctorTeamDetails>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_scheme_doctor_view,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MyViewHolder
        val data = list[position]

        vh.priceText.text = CommonUtils.getPriceStyle4(data.groupPrice)
        when(data.isTeam){
            1->{
                vh.photoImg.visibility = View.GONE
                vh.bottomImg.visibility = View.INVISIBLE
                // For a non-team row the first doctor in the list is shown; with an empty list the
                // fields are reset so a recycled holder does not keep the previous row's doctor.
                if (data.doctorListInfoList.size > 0){
                    val doctorInfo = data.doctorListInfoList[0]
                    vh.doctorName.text = doctorInfo.dName
                    // The image path is fileUrl joined to logoImg with a slash, so a logoImg of
                    // "a.png" loads fileUrl + "/a.png".
                    GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + doctorInfo.logoImg,vh.doctorPhoto)
                    vh.text1.text = CommonUtils.getDoctorType(doctorInfo.jobNum)
                }else{
                    vh.doctorName.text = "XXX"
                    vh.doctorPhoto.setImageDrawable(null)
                    vh.text1.text = ""
                }
            }

            2->{
                vh.photoImg.visibility = View.VISIBLE
                vh.bottomImg.visibility = View.VISIBLE
                // Shows the team size, so a team of 3 doctors reads "共3位医师" (3 doctors in total).
                vh.text2.text = "共"+data.doctorListInfoList.size+"位医师"

                if (data.doctorListInfoList.size > 0){
                    // Scans the team for the doctor whose employeeId equals masterDoctorId and
                    // stops at the first match; if nothing matches, doctorInfo stays null and the
                    // else branch clears the fields.
                    var doctorInfo: Project.project_doctor_info? = null
                    for (info in data.doctorListInfoList){
                        if (data.masterDoctorId == info.employeeId){
                            doctorInfo = info
                            break
                        }
                    }

                    if (doctorInfo != null){
                        vh.doctorName.text = doctorInfo.dName
                        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + doctorInfo.logoImg,vh.doctorPhoto)
                        vh.text1.text = CommonUtils.getDoctorType(doctorInfo.jobNum)
                    }else{
                        vh.doctorName.text = "XXX"
                        vh.doctorPhoto.setImageDrawable(null)
                        vh.text1.text = ""
                    }

                }else{
                    vh.doctorName.text = "XXX"
                    vh.doctorPhoto.setImageDrawable(null)
                    vh.text1.text = ""
                }
            }

        }

        // The listener is set again on every bind so a recycled view reports the model of the row
        // it now shows.
        vh.itemView.setOnClickListener {
            schemeDoctorItemAdapterCallback?.onClickCallback(data)
        }

    }


    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.doctorPhoto)
        val photoImg = itemView.findViewById<ImageView>(R.id.photoImg)
        val doctorName = itemView.findViewById<TextView>(R.id.doctorName)
        val text1 = itemView.findViewById<TextView>(R.id.text1)
        val text2 = itemView.findViewById<TextView>(R.id.text2)
        val priceText = itemView.findViewById<TextView>(R.id.priceText)
        val bottomImg = itemView.findViewById<ImageView>(R.id.teamTagImg)
    }

    interface SchemeDoctorItemAdapterCallback{
        fun onClickCallback(model: Project.GetHospitalProjectSkuDoctorTeamDetails)
    }

}
