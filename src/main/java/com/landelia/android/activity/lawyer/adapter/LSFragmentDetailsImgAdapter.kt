/*
 * Shows attached media records as thumbnails loaded from the file server, and opens a one-item
 * preview when a thumbnail is tapped. Images and videos are told apart by the record's format
 * string, and videos also show a play icon over the thumbnail. Records arrive through setData or
 * addData into one backing list, which binding reads by position.
 */
package com.landelia.android.activity.lawyer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.util.ArrayList

import wellalia.Law

class LSFragmentDetailsImgAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var layoutInflater = LayoutInflater.from(context)

    /**
     * Backing list read by position at bind time, so outside changes need a notify call to show.
     */
    var list: ArrayList<Law.LawServerRecordFileExtInfo> = arrayListOf()

    fun setData(list: List<Law.LawServerRecordFileExtInfo>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Law.LawServerRecordFileExtInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            layoutInflater.inflate(R.layout.item_lawyer_service_details_file_img, null);
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val info = list.get(position)
        // Only these four lower-case formats are handled. Each address is the base from
        // HttpMethodManger.getFileUrl(), then a slash, then filePath.
        if (info.fileFormat == "jpg" || info.fileFormat == "jpeg" || info.fileFormat == "png" || info.fileFormat == "mp4") {
            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + info.filePath, myViewHolder.img)
            myViewHolder.playIcon.visibility = View.GONE
            myViewHolder.itemView.setOnClickListener {
                PreviewMainActivity.StartForOneImage(context, HttpMethodManger.getFileUrl() + "/" + info.filePath)
            }
        }
        // An mp4 record also passes the check above, so that block runs first and this one then
        // overrides it. It reloads the thumbnail from info.ext instead of filePath, shows the play
        // icon and swaps the tap action to the video preview. Keeping this block second is what
        // gives video rows their video behavior.
        if (info.fileFormat == "mp4") {
            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + info.ext, myViewHolder.img)
            myViewHolder.playIcon.visibility = View.VISIBLE
            myViewHolder.itemView.setOnClickListener {
                // The video is still opened from filePath, and only the thumbnail comes from ext.
                PreviewMainActivity.StartForOneVideo(context, HttpMethodManger.getFileUrl() + "/" + info.filePath)
            }
        }

    }


    /**
     * Holds the rounded thumbnail view and the play overlay that only video rows show.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val playIcon: ImageView = itemView.findViewById(R.id.playIcon)
    }

}
