/*
 * Shows recommended projects as cards, each resized to the screen width minus 40dp. Rows load
 * through setData or addData, which send range notifications rather than a full refresh. Each bind
 * fills image, title, hospital, kind, sales and price from a ProjectBaseItem. Tapping a card hands
 * the item and its position to the optional callback.
 */
package com.landelia.android.activity.videoDetails.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LocationUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Project

class VideoDetailsRecommendProjectAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var list = ArrayList<Project.ProjectBaseItem>()
    var inflater: LayoutInflater = LayoutInflater.from(context)
    var callback: VideoDetailsRecommendProjectAdapterCallback? = null

    fun setData(data: List<Project.ProjectBaseItem>) {
        // The old size is read before clearing so the removal covers every old row. For example,
        // with 5 old and 3 new items, rows 0 to 4 are removed, then rows 0 to 2 are inserted.
        val size = list.size
        list.clear()
        notifyItemRangeRemoved(0, size)
        list.addAll(data)
        notifyItemRangeInserted(0, list.size)
    }

    fun addData(data: List<Project.ProjectBaseItem>) {
        val size = list.size
        list.addAll(data)
        // New rows start at the old size. With 10 existing items and 4 added, positions 10 to 13
        // are inserted.
        notifyItemRangeInserted(size, data.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = inflater.inflate(R.layout.item_video_details_recommend_project, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.itemPicturePath, viewHolder.img)
        viewHolder.titleText.setText(model.itemName)
        viewHolder.hospitalName.setText(model.hospitalName)
        viewHolder.distanceText.setText(LocationUtils.getDistanceStr(model.hospitalCoordinate))
        viewHolder.distanceText.setText("")
        val kindName = model.kindName
        // An empty kindName falls back to a fixed label.
        viewHolder.schemeText.setText(if (kindName.isEmpty()) "方案" else model.kindName)
        // The sold count is shown after a fixed text prefix.
        viewHolder.saleCountText.setText("已售" + model.sellCount)
        viewHolder.priceText.setText(model.minPrice)
        viewHolder.itemView.setOnClickListener(View.OnClickListener
        {
            if (callback != null) {
                // The callback receives the item and the position captured when the row was bound.
                callback!!.onClickCallback(model, position)
            }
        })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val width: Int
        /**
         * 40dp converted to pixels for the current display density.
         */
        private val marginRight = QMUIDisplayHelper.dpToPx(40)
        internal val img: QMUIRadiusImageView
        internal val titleText: TextView
        internal val hospitalName: TextView
        internal val distanceText: TextView
        internal val schemeText: TextView
        internal val priceText: TextView
        internal val saleCountText: TextView

        init {
            width = QMUIDisplayHelper.getScreenWidth(itemView.context)
            img = itemView.findViewById(R.id.img)
            titleText = itemView.findViewById(R.id.titleText)
            hospitalName = itemView.findViewById(R.id.hospitalName)
            distanceText = itemView.findViewById(R.id.distanceText)
            schemeText = itemView.findViewById(R.id.schemeText)
            priceText = itemView.findViewById(R.id.priceText)
            saleCountText = itemView.findViewById(R.id.saleCountText)
            // Card width is the screen width minus the 40dp margin. On a 1080px-wide screen at
            // density 3, that is 1080 − 120 = 960px; the height wraps its content.
            val layoutParams = LinearLayout.LayoutParams(width - marginRight, ViewGroup.LayoutParams.WRAP_CONTENT)
            itemView.findViewById<RelativeLayout>(R.id.itemViews).setLayoutParams(layoutParams)
        }
    }

    interface VideoDetailsRecommendProjectAdapterCallback {
        /**
         * The model is typed Any?, so implementations must cast it back to ProjectBaseItem to use
         * it.
         */
        fun onClickCallback(model: Any?, p: Int)
    }
}
