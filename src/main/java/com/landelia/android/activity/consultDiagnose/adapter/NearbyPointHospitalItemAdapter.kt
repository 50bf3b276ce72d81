/*
 * Shows a list of collection sites, one row per site with its logo, name, address, business hours,
 * distance and category labels. setData replaces the rows and addData appends them, and both
 * redraw the whole list. onBindViewHolder fills one row from list at its position and wires two
 * clicks: tapping the row opens LocationMapActivity at the site's coordinates, and the call button
 * opens the dialer. The init block creates the inflater from the constructor's context and keeps
 * that context for the click handlers.
 */
package com.landelia.android.activity.consultDiagnose.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Diagnose.ModelCollectionSiteInfo

class NearbyPointHospitalItemAdapter(context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set once in init from the constructor context, and every row view is inflated with it.
     */
    var layoutInflater: LayoutInflater
    /**
     * Backing rows for getItemCount and onBindViewHolder; setData clears and refills this same
     * instance rather than replacing it.
     */
    var list = ArrayList<ModelCollectionSiteInfo>()
    val context: Context
    fun setData(list: List<ModelCollectionSiteInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An empty batch returns early so no redraw is triggered; otherwise the new rows go after the
     * current ones.
     */
    fun addData(list: List<ModelCollectionSiteInfo>) {
        if (list.isEmpty()) {
            return
        }
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_nearby_point_hospital_item, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myHolder = holder as MyViewHolder
        val model = list[position]
        // The image path is the server file root joined to the site's logo with a slash.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.logo, myHolder.hospitalPhoto)
        myHolder.hospitalName.text = model.name
        myHolder.hospitalAddress.text = model.address
        myHolder.timeText.text = "营业时间："+model.businessHours
        myHolder.hospitalDistance.text = LocationUtils.getDistanceStr(
            model.latitude,
            model.longitude
        )
        // className holds comma-separated categories, and each one becomes a label; for example
        // "a,b" yields the labels "a" and "b".
        val list = model.className.split(",").toList()
        myHolder.hospitalLabelsView.labels = list

        // NoMultipleClickListener routes taps to onNoMultipleClick, which passes the row model's
        // name, address and coordinates to the map screen.
        myHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                LocationMapActivity.Start(
                    context,
                    model.name,
                    model.address,
                    model.latitude,
                    model.longitude
                )
            }
        })
        myHolder.callBt.setOnClickListener { // 意图跳转到打电话界面
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call,
            // so no call permission is used here.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + model.phone)
            context.startActivity(intent)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val hospitalPhoto: QMUIRadiusImageView
        val hospitalName: TextView
        val timeText: TextView
        val hospitalAddress: TextView
        val hospitalDistance: TextView
        val hospitalLabelsView: LabelsView
        val callBt: LinearLayout

        init {
            hospitalPhoto = itemView.findViewById(R.id.hospitalPhoto)
            hospitalName = itemView.findViewById(R.id.hospitalName)
            timeText = itemView.findViewById(R.id.timeText)
            hospitalAddress = itemView.findViewById(R.id.hospitalAddress)
            hospitalDistance = itemView.findViewById(R.id.hospitalDistance)
            hospitalLabelsView = itemView.findViewById(R.id.hospitalLabelsView)
            callBt = itemView.findViewById(R.id.callBt)
        }
    }

    init {
        layoutInflater = LayoutInflater.from(context)
        this.context = context
    }
}
