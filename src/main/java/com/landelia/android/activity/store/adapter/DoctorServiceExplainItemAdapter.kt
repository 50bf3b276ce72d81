/*
 * Lists GetHospitalProjectSkuDoctorTeamDetails entries, each with a price and, chosen by isTeam,
 * an assigned-at-hospital label, a single doctor, or a team shown through its master doctor.
 * setData replaces the rows, onBindViewHolder decides which views are visible and whose name and
 * photo to load, and a row tap hands that row's entry to doctorServiceExplainItemAdapterCallback
 * if one is set.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class DoctorServiceExplainItemAdapter(var context: Context) : RecyclerView.Adapter<ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Project.GetHospitalProjectSkuDoctorTeamDetails> = ArrayList()
    var selectIndex: Int = 0
    var doctorServiceExplainItemAdapterCallback: DoctorServiceExplainItemAdapterCallback? =
            null

    fun setData(list: List<Project.GetHospitalProjectSkuDoctorTeamDetails>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    interface DoctorServiceExplainItemAdapterCallback {
        fun onClickCallback(model: Project.GetHospitalProjectSkuDoctorTeamDetails)
    }

    class MyViewHolder(itemView: View) : ViewHolder(itemView) {
        val bgView: LinearLayout = itemView.findViewById(R.id.bgView)
        val photoView: RelativeLayout = itemView.findViewById(R.id.photoView)
        val photoImg: ImageView = itemView.findViewById(R.id.photoImg)
        val bottomImg: ImageView = itemView.findViewById(R.id.teamTagImg)
        val doctorPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.doctorPhoto)
        val doctorName: TextView = itemView.findViewById(R.id.doctorName)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contentView = layoutInflater.inflate(R.layout.item_explain_select_doctor, null)
        return MyViewHolder(contentView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as MyViewHolder
        val model = list[position]
        holder.priceText.text = CommonUtils.getPriceStyle4(model.groupPrice)
        // Each branch sets only some of the visibilities of photoView, photoImg and bottomImg; a
        // view a branch leaves untouched keeps the state from the row this holder last showed. An
        // isTeam other than 0, 1 or 2 matches no branch, so only price and click handler are
        // updated.
        when (model.isTeam) {
            0 -> { // 到院分配
                holder.photoView.visibility = View.GONE
                holder.bottomImg.visibility = View.GONE
                holder.doctorName.text = "到院分配"
            }
            // Only the first doctor in the list is shown. bottomImg is INVISIBLE rather than GONE,
            // so it still takes up its space in the layout.
            1 -> { // 单独医生
                holder.photoImg.visibility = View.GONE
                holder.bottomImg.visibility = View.INVISIBLE
                holder.photoView.visibility = View.VISIBLE

                // With an empty doctor list the name falls back to fixed text and the photo is
                // cleared, so a recycled holder does not keep the previous row's photo.
                if (model.getDoctorListInfoList().size > 0) {
                    val info = model.doctorListInfoList[0]
                    holder.doctorName.text = info.dName
                    GlideLoadUtils.loadImage(
                        HttpMethodManger.getFileUrl() + "/" + info.logoImg,
                        holder.doctorPhoto
                    )
                } else {
                    holder.doctorName.text = "XXX"
                    holder.doctorPhoto.setImageDrawable(null)
                }
            }
            2 -> { // 绑定多人
                holder.photoImg.visibility = View.VISIBLE
                holder.bottomImg.visibility = View.VISIBLE
                holder.photoView.visibility = View.VISIBLE

                if (model.getDoctorListInfoList().size > 0) {
                    var masterDoctor: Project.project_doctor_info? = null
                    // Linear scan for the first doctor whose employeeId equals masterDoctorId;
                    // e.g. with doctors A, B, C and masterDoctorId equal to B's id, B's name and
                    // photo are shown although A comes first.
                    for (item in model.getDoctorListInfoList()) {
                        if (model.masterDoctorId == item.employeeId) {
                            masterDoctor = item
                            break
                        }
                    }
                    // A non-empty list with no matching id takes the same fallback as an empty
                    // list.
                    if (masterDoctor != null) {
                        holder.doctorName.text = masterDoctor.dName
                        GlideLoadUtils.loadImage(
                            HttpMethodManger.getFileUrl() + "/" + masterDoctor.logoImg,
                            holder.doctorPhoto
                        )
                    } else {
                        holder.doctorName.text = "XXX"
                        holder.doctorPhoto.setImageDrawable(null)
                    }
                } else {
                    holder.doctorName.text = "XXX"
                    holder.doctorPhoto.setImageDrawable(null)
                }
            }
        }

        // Taps are reported for every isTeam value, including rows that show no doctor.
        holder.itemView.setOnClickListener {
            doctorServiceExplainItemAdapterCallback?.onClickCallback(model)
        }
    }

}
