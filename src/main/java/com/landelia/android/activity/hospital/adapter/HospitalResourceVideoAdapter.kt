/*
 * Shows a list of video entries in a RecyclerView as pictures loaded from the file server and
 * reports the tapped entry. setData, addData and binding work as in the image adapter. This
 * adapter inflates item_hospital_resource_video, and its callback receives only the entry string,
 * not its position.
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

class HospitalResourceVideoAdapter(var context: Context) :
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
     * Appends and redraws everything. Use setData to replace the list instead.
     */
    fun addData(list: List<String>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_hospital_resource_video, null)
        return MyViewHolder(view)
    }

    var hospitalResourceVideoAdapterCallback : HospitalResourceVideoAdapterCallback? = null

    interface HospitalResourceVideoAdapterCallback {
        fun onClickCallback(data: String)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Exceptions while binding are printed, not thrown, so one bad entry does not stop the
        // list from drawing.
        try {
            val holder1 = holder as MyViewHolder
            val data = list[position]

            // The picture comes from getFileUrl(), then a slash, then the entry, loaded through
            // GlideLoadUtils. The item shows whatever that URL returns.
            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + data, holder1.img)
            holder1.itemView.setOnClickListener {
                hospitalResourceVideoAdapterCallback?.onClickCallback(data)
            }
        }catch (e : Exception) {
            e.printStackTrace()
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<QMUIRadiusImageView>(R.id.img)
    }
}
