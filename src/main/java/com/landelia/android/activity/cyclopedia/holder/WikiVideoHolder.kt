/*
 * Holds a video row. getHolder inflates the video layout, and onBindViewHolder casts the adapter
 * item to Video.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder

class WikiVideoHolder(context: Context) : LinearHolder(LayoutInflater.from(context)
        .inflate(R.layout.item_wiki_detail_video, null)) {
    companion object {
        fun getHolder(context: Context): WikiVideoHolder {
            return WikiVideoHolder(context)
        }
    }

    /**
     * Video groups the vid, url and cover strings as the item type this holder's bind accepts.
     */
    class Video(var vid: String, var url: String, var cover: String)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val video = item as WikiVideoHolder.Video
    }

}
