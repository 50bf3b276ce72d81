/*
 * Binds a title and an intro text. getHolder inflates the tips layout, and onBindViewHolder casts
 * the adapter item to Tip, copying its two strings into two TextViews.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder

class WikiTipsHolder(context: Context) : LinearHolder(LayoutInflater.from(context)
        .inflate(R.layout.item_wiki_detail_tips, null)) {
    companion object {
        fun getHolder(context: Context): WikiTipsHolder {
            return WikiTipsHolder(context)
        }
    }

    class Tip(var title: String, var intro: String)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        /**
         * The cast throws ClassCastException if the adapter passes anything other than a Tip.
         */
        val tip = item as Tip
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = tip.title
        holder.itemView.findViewById<TextView>(R.id.tv_intro).text = tip.intro
    }

}
