/*
 * Shows recommended videos in a RecyclerView, binding each Community.VideoInfo's cover, title,
 * duration, person avatar, name and lableName to a row and reporting taps through the optional
 * callback. The list field is the only data store: setData replaces its contents and addData
 * appends to them, and each sends matching range notifications. Image URLs join
 * HttpMethodManger.fileUrl with each item's relative path.
 */
package com.landelia.android.activity.videoDetails.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

class VideoDetailsRecommendVideoAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * getItemCount and onBindViewHolder read this directly, so if you change it outside setData or
     * addData you must notify the adapter yourself.
     */
    var list = ArrayList<Community.VideoInfo>()
    var callback: VideoDetailsRecommendVideoAdapterCallback? = null

    /**
     * The old size is read before clearing so the removal covers every previous row; for example,
     * 5 old rows and 3 new ones give remove(0,5) then insert(0,3).
     */
    fun setData(data: List<Community.VideoInfo>) {
        val size = list.size
        list.clear()
        this.notifyItemRangeRemoved(0, size)
        list.addAll(data)
        this.notifyItemRangeInserted(0, list.size)
    }

    /**
     * New rows go after the current last row, so with 10 rows and 4 new items the insert covers
     * positions 10 to 13.
     */
    fun addData(data: List<Community.VideoInfo>) {
        val size = list.size
        list.addAll(data)
        this.notifyItemRangeInserted(size, data.size)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_video_details_recommend_video, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates MyViewHolder, so this cast holds.
        holder as MyViewHolder

        val info = list[position]
        GlideLoadUtils.loadImage("${HttpMethodManger.fileUrl}/${info.cover}", holder.img)

        holder.titleText.text = info.title

        holder.timeText.text = second2time(info.videoDuration)


        // The avatar is cropped to a circle, and a gray circle drawable is shown if it fails to
        // load.
        val options: RequestOptions = RequestOptions()
            .circleCrop()
            .error(R.drawable.circle_gray_24_size)
        GlideLoadUtils.loadImage(
            "${HttpMethodManger.fileUrl}/${info.relevantPersonAvatar}",
            holder.userPhoto, options
        )

        holder.userName.text = info.relevantPersonName
        holder.typeName.text = info.lableName

        holder.itemView.setOnClickListener {
            callback?.onClickCallback(info, position)
        }

    }

    /**
     * Splits whole seconds into minutes and remainder, zero-padding values below 10: 125 gives "02
     * : 05". Minutes are not wrapped into hours, so 3725 gives "62 : 05".
     */
    private fun second2time(second: Int): String {
        val m = second / 60//取整
        val s = second % 60//取余
        return "${if (m < 10) "0$m" else m} : ${if (s < 10) "0$s" else s}"
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        internal val titleText: TextView = itemView.findViewById(R.id.titleText)
        internal val timeText: TextView = itemView.findViewById(R.id.timeText)

        internal val userPhoto: QMUIRadiusImageView = itemView.findViewById(R.id.userPhoto)
        internal val userName: TextView = itemView.findViewById(R.id.userName)
        internal val typeName: TextView = itemView.findViewById(R.id.typeName)


    }


    interface VideoDetailsRecommendVideoAdapterCallback {
        /**
         * From this adapter, model is the tapped row's Community.VideoInfo.
         */
        fun onClickCallback(model: Any, p: Int)
    }

}
