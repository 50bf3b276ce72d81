/*
 * Binds a single line of title text. getHolder inflates the title layout, and onBindViewHolder
 * casts the item to Title, writing its string into one TextView.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder

class WikiTitleTextHolder(context: Context) : LinearHolder(LayoutInflater.from(context)
        .inflate(R.layout.item_wiki_detail_title_text, null)) {
    companion object {
        fun getHolder(context: Context): WikiTitleTextHolder {
            return WikiTitleTextHolder(context)
        }
    }

    /**
     * Title() made without an argument binds an empty string, so the TextView shows no text.
     */
    class Title(val title: String = "")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val title = item as WikiTitleTextHolder.Title
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = title.title
    }

}
