/*
 * Shows available hospitals in a RecyclerView, one inflated row per
 * Diagnose.AvailableHospitalInfo, using the same pattern as the doctor list adapter. setData
 * replaces the adapter's own list and addData appends to it. Both refresh every row, and addData
 * skips empty input. onBindViewHolder fills in the name, image, score, address, certification
 * text, comment count and distance, with the formatting done by CommonUtils and LocationUtils. Row
 * taps are sent through NoMultipleClickListener to the optional callback, together with the bound
 * record.
 */
package com.landelia.android.activity.consultDiagnose.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Diagnose

class ConsultHospitalItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context
    var list: ArrayList<Diagnose.AvailableHospitalInfo> = ArrayList()
    var layoutInflater = LayoutInflater.from(context)
    var consultHospitalItemAdapterCallback: ConsultHospitalItemAdapterCallback? = null

    init {
        this.context = context
    }

    fun setData(list: List<Diagnose.AvailableHospitalInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Unlike the doctor adapter, appending here calls notifyDataSetChanged, so every visible row
     * is rebound rather than only the new range.
     */
    fun addData(list: List<Diagnose.AvailableHospitalInfo>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_consult_hospital_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder: MyViewHolder = holder as MyViewHolder

        val model = list[position]
        myViewHolder.hospitalName.text = model.name

        // The image URL is the file base URL, a slash, and the record's avatar path, loaded into
        // the rounded image view.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.avatar, myViewHolder.hospitalPhoto)
        myViewHolder.hospitalGrade.text = model.score.toString()

        myViewHolder.hospitalAddress.text = model.address
        myViewHolder.hospitalCertification.text = CommonUtils.getCertificationStr(model.operationLevel)

        // The formatted comment count is followed by a fixed suffix. The distance text is produced
        // by LocationUtils from the record's coordinate.
        myViewHolder.hospitalEvaluateCount.text = CommonUtils.getCountStyle1(model.commentNum) + "条评论"
        myViewHolder.hospitalDistance.text = LocationUtils.getDistanceStr(model.coordinate)

        // A new listener is set on each bind and captures the record for this position. The tap is
        // handled in onNoMultipleClick rather than onClick, and does nothing while the callback is
        // null.
        myViewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                consultHospitalItemAdapterCallback?.onClickCallback(model)
            }
        })
    }

    interface ConsultHospitalItemAdapterCallback {
        fun onClickCallback(model: Diagnose.AvailableHospitalInfo)
    }

    /**
     * Looks up all child views once per holder. A null itemView fails immediately at the !! check.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val hospitalPhoto: QMUIRadiusImageView = itemView!!.findViewById(R.id.hospitalPhoto)
        val hospitalName: TextView = itemView!!.findViewById(R.id.hospitalName)
        val hospitalGrade: TextView = itemView!!.findViewById(R.id.hospitalGrade)
        val hospitalCertification: TextView = itemView!!.findViewById(R.id.hospitalCertification)
        val hospitalEvaluateCount: TextView = itemView!!.findViewById(R.id.hospitalEvaluateCount)
        val hospitalAddress: TextView = itemView!!.findViewById(R.id.hospitalAddress)
        val hospitalDistance: TextView = itemView!!.findViewById(R.id.hospitalDistance)
    }
}
