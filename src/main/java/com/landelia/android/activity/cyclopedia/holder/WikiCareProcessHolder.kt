/*
 * Binds a Process item into a card by writing its title and intro into two TextViews; getHolder
 * only constructs the holder from a Context.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder

class WikiCareProcessHolder(context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_care_process, null)) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The cast throws ClassCastException for any other item type.
        item as Process
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        holder.itemView.findViewById<TextView>(R.id.tv_intro).text = item.intro

    }

    companion object {
        fun getHolder(context: Context): WikiCareProcessHolder {
            return WikiCareProcessHolder(context)
        }
    }

    /**
     * Both fields default to "", so an omitted value shows an empty text.
     */
    class Process(val title: String = "", val intro: String = "")
}
