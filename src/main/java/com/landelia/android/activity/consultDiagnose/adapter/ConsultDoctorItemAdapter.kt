/*
 * Shows available doctors in a RecyclerView, one inflated row per Diagnose.AvailableDoctorInfo.
 * The owner fills the adapter's own list through setData, which replaces the contents and
 * refreshes everything, or addData, which appends and reports only the inserted range.
 * onBindViewHolder copies each record's fields onto the views cached in MyViewHolder and chooses
 * the price and status display. Row taps go to the optional callback with the bound record, and do
 * nothing while no callback is set.
 */
package com.landelia.android.activity.consultDiagnose.adapter

import android.annotation.SuppressLint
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
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Diagnose

class ConsultDoctorItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context
    var list: ArrayList<Diagnose.AvailableDoctorInfo> = ArrayList()
    var layoutInflater = LayoutInflater.from(context)
    var consultDoctorItemAdapterCallback: ConsultDoctorItemAdapterCallback? = null

    init {
        this.context = context
    }

    /**
     * The items are copied into the adapter's own list, so the list the caller passed in can
     * change later without affecting what is shown.
     */
    fun setData(list: List<Diagnose.AvailableDoctorInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Diagnose.AvailableDoctorInfo>) {
        if (list.isNotEmpty()) {
            // The old size is read before appending, so it is the position of the first new row.
            // For example, 10 existing rows plus 5 new ones report an insert of 5 rows starting at
            // position 10. An empty input returns early and sends no notification.
            val lastIndex = this.list.size
            this.list.addAll(list)
            notifyItemRangeInserted(lastIndex, list.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_consult_doctor_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder: MyViewHolder = holder as MyViewHolder
        val model = list[position]
        //头像
        val url = HttpMethodManger.getFileUrl() + "/" + model.avatar
        GlideLoadUtils.loadImage(url, myViewHolder.img)

        //名字
        myViewHolder.doctorName.text = model.name
        myViewHolder.doctorType.text = CommonUtils.getDoctorType(model.doctorType)
        myViewHolder.hospitalAddress.text = model.hospitalName

        // goodAtName is split on commas, one label per part, so "a,b" gives two labels. A null or
        // empty value gives a single placeholder label instead.
        if (!TextUtils.isEmpty(model.goodAtName)) {
            val stringList = model.goodAtName.split(",")
            myViewHolder.doctorLabelsView.labels = stringList
        } else {
            val stringList = listOf("无")
            myViewHolder.doctorLabelsView.labels = stringList
        }

        myViewHolder.serviceCountText.text = "服务人数" + model.peopleServedNum

        //评分
        myViewHolder.gradeText.text = model.score.toString()

        // Each branch sets the visibility of both views, because a recycled holder may still show
        // the previous row's state.
        if (CommonUtils.priceIsFree(model.charge)) {
            myViewHolder.freeText.visibility = View.VISIBLE
            myViewHolder.priceText.visibility = View.GONE
        } else {
            myViewHolder.freeText.visibility = View.GONE
            myViewHolder.priceText.visibility = View.VISIBLE
            myViewHolder.priceText.text = CommonUtils.getPriceStyle5(model.charge)
        }

        // The button starts hidden as the default. Statuses 1 and 2 show it with the same text,
        // status 3 shows it with different text, and any other value leaves it hidden. Every
        // branch also overwrites tagText so no stale text carries over.
        myViewHolder.bt.visibility = View.GONE
        when (model.status) {
            3 -> {
                myViewHolder.tagText.text = "可预约"
                myViewHolder.bt.visibility = View.VISIBLE
                myViewHolder.bt.text = "立即预约"
            }
            2 -> {
                myViewHolder.tagText.text = "面诊中"
                myViewHolder.bt.visibility = View.VISIBLE
                myViewHolder.bt.text = "立即面诊"
            }
            1 -> {
                myViewHolder.tagText.text = "可面诊"
                myViewHolder.bt.visibility = View.VISIBLE
                myViewHolder.bt.text = "立即面诊"
            }
            else -> {
                myViewHolder.tagText.text = "未知状态"
                myViewHolder.bt.visibility = View.GONE
            }
        }

        // The listener captures the record bound at this moment. Binding the holder again replaces
        // the listener, so a tap always reports the row that is currently shown.
        myViewHolder.itemView.setOnClickListener {
            consultDoctorItemAdapterCallback?.onClickCallback(model)
        }
    }

    interface ConsultDoctorItemAdapterCallback {
        fun onClickCallback(model: Diagnose.AvailableDoctorInfo)
    }

    /**
     * Looks up every child view once when the holder is created. A null itemView fails immediately
     * at the !! check.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val img: QMUIRadiusImageView = itemView!!.findViewById(R.id.img)
        val tagText: TextView = itemView!!.findViewById(R.id.tagText)
        val doctorName: TextView = itemView!!.findViewById(R.id.doctorName)
        val doctorType: TextView = itemView!!.findViewById(R.id.doctorType)
        val hospitalAddress: TextView = itemView!!.findViewById(R.id.hospitalAddress)
        val doctorLabelsView: LabelsView = itemView!!.findViewById(R.id.doctorLabelsView)
        val gradeText: TextView = itemView!!.findViewById(R.id.gradeText)
        val serviceCountText: TextView = itemView!!.findViewById(R.id.serviceCountText)
        val priceText: TextView = itemView!!.findViewById(R.id.priceText)
        val freeText: TextView = itemView!!.findViewById(R.id.freeText)
        val bt: TextView = itemView!!.findViewById(R.id.bt)

        init {
            // mutate() gives this view its own copy of the background drawable, so setting the
            // alpha (125 of 255, about half) does not change other views that use the same
            // drawable resource.
            tagText.background.mutate().alpha = 125
        }
    }
}
