/*
 * Shows a list of image entries as pictures in a RecyclerView and reports a tap with the entry and
 * its position. setData replaces the list and addData appends to it. Each bind loads the entry's
 * URL on the file server into a QMUIRadiusImageView through GlideLoadUtils.
 */
package com.landelia.android.activity.hospital.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class HospitalResourceImageAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mLayoutManager: LinearLayoutManager? = null
    var layoutInflater = LayoutInflater.from(context)
    var list : ArrayList<String> = ArrayList()

    fun setData(list: List<String>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends and redraws every item through notifyDataSetChanged, so positions already handed to
     * click listeners are bound again.
     */
    fun addData(list: List<String>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_hospital_resource_image, null)
        return MyViewHolder(view)
    }

    var hospitalResourceImageAdapterCallback : HospitalResourceImageAdapterCallback? = null

    interface HospitalResourceImageAdapterCallback {
        fun onClickCallback(data: String, position:Int)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A failed cast or load is printed and the item keeps what it showed before.
        try {
            val holder1 = holder as MyViewHolder
            val data = list[position]
            // Each entry is a path relative to the file server: the URL is getFileUrl(), then a
            // slash, then the entry. An entry a.jpg becomes <fileUrl>/a.jpg.
            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + data, holder1.img)
            holder1.itemView.setOnClickListener {
                // position is the value captured when the item was last bound, which matches list
                // because any change to the list rebinds every item.
                hospitalResourceImageAdapterCallback?.onClickCallback(data, position)
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<QMUIRadiusImageView>(R.id.img)
    }
}
