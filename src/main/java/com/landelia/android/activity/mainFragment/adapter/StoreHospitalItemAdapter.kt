/*
 * Binds a list of HospitalInfo records to hospital cards in a RecyclerView and passes taps to a
 * registered callback. Callers replace the contents with setData or append with addData. Both
 * change the shared list in place and refresh the whole adapter. onCreateViewHolder inflates the
 * card layout into MyViewHolder. onBindViewHolder then fills that holder from the item at the
 * position, building up to six treatment labels and a distance string. The callback can be set at
 * any time, and a tap with no callback set does nothing.
 */
package com.landelia.android.activity.mainFragment.adapter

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
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Hospital.HospitalInfo

class StoreHospitalItemAdapter(
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list read by getItemCount and onBindViewHolder; setData and addData change it in
     * place rather than replacing the reference.
     */
    var list = ArrayList<HospitalInfo>()

    var layoutInflater = LayoutInflater.from(context)
    /**
     * Exposed as a Java field and also through the setter below; while it is null, taps are
     * ignored.
     */
    @JvmField var storeHospitalItemAdapterCallback: StoreHospitalItemAdapterCallback? = null
    fun setStoreHospitalItemAdapterCallback(storeHospitalItemAdapterCallback: StoreHospitalItemAdapterCallback?) { this.storeHospitalItemAdapterCallback = storeHospitalItemAdapterCallback }

    /**
     * Clears before copying, so passing an empty list empties the adapter.
     */
    fun setData(list: List<HospitalInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Empty input is skipped with no refresh; other input is appended and the whole list is
     * rebound, not only the new range.
     */
    fun addData(list: List<HospitalInfo>) {
        if (!list.isNullOrEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_store_hospital_item, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        val model = list[position]
        holder.hospitalName.text = model.name
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + model.logoImg,
            holder.hospitalPhoto
        )
        holder.hospitalGrade.text = model.grade.toString()
        holder.hospitalCertification.text =
            CommonUtils.getCertificationStr(model.operationLevel)
        holder.hospitalEvaluateCount.text =
            ((CommonUtils.getCountStyle1(model.commentNum) + "条评论"))
        holder.hospitalAddress.text = model.addr
        val labels = ArrayList<String>()
        // Only the first six entries become labels; for example, eight entries give labels for
        // indexes 0 to 5, each made of the kind name, the count and the person suffix.
        model.cureDataList.forEachIndexed { index, item ->
            if (index < 6) {
                labels.add("" + item.kindName + item.count + "人")
            }
        }
        holder.hospitalLabelsView.setLabels(labels)
        holder.hospitalDistance.text = LocationUtils.getDistanceStr(model.coordinate)

        // A new listener is set on every bind, so a tap reports the model for this position and
        // not the item a recycled holder showed before.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                storeHospitalItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val hospitalPhoto = itemView!!.findViewById<QMUIRadiusImageView>(R.id.hospitalPhoto)
        val hospitalName = itemView!!.findViewById<TextView>(R.id.hospitalName)
        val hospitalAccreditationIcon =
            itemView!!.findViewById<ImageView>(R.id.hospitalAccreditationIcon)
        val hospitalGrade = itemView!!.findViewById<TextView>(R.id.hospitalGrade)
        val hospitalCertification = itemView!!.findViewById<TextView>(R.id.hospitalCertification)
        val hospitalEvaluateCount = itemView!!.findViewById<TextView>(R.id.hospitalEvaluateCount)
        val hospitalAddress = itemView!!.findViewById<TextView>(R.id.hospitalAddress)
        val hospitalDistance = itemView!!.findViewById<TextView>(R.id.hospitalDistance)
        val hospitalLabelsView = itemView!!.findViewById<LabelsView>(R.id.hospitalLabelsView)
    }

    /**
     * Implemented by the host to receive the tapped HospitalInfo.
     */
    interface StoreHospitalItemAdapterCallback {
        fun onClickCallback(model: HospitalInfo)
    }
}
