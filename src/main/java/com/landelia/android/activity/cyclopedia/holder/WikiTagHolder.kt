/*
 * Binds a heading with a list of tags. getHolder inflates the tag layout, and onBindViewHolder
 * casts the item to Tag, writing its title to a TextView and its strings to a LabelsView.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.donkingliang.labels.LabelsView

class WikiTagHolder(context: Context) : LinearHolder(LayoutInflater.from(context)
        .inflate(R.layout.item_wiki_detail_tag, null)) {
    companion object {
        fun getHolder(context: Context): WikiTagHolder {
            return WikiTagHolder(context)
        }
    }

    /**
     * The tags list is handed straight to the LabelsView on each bind.
     */
    class Tag(var title: String, var tags: MutableList<String>)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val tag = item as WikiTagHolder.Tag
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = tag.title
        /**
         * The whole list is passed on every bind, so the row shows this item's tags.
         */
        holder.itemView.findViewById<LabelsView>(R.id.lv_tags).setLabels(tag.tags)
    }

}
