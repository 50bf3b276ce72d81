/*
 * Binds an Intro item into the item_wiki_detail_intro_text row as a title line above gray2 body
 * text. The title row is hidden when the title is empty. The content is always set.
 * WikiPriceTextHolder inflates the same layout but colours the body text red.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder
import kotlinx.android.synthetic.main.item_wiki_detail_intro_text.view.*

class WikiIntroTextHolder(context: Context) : LinearHolder(
    LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_intro_text, null)) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The colour is set on every bind, so this holder's body text is always gray2, whatever
        // colour the view had before.
        holder.itemView.tv_intro_content.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.gray2))

        val intro = item as Intro

        holder.itemView.tv_intro_title.text = intro.title
        
        // An empty title hides the title row; any other title shows it.
        if (intro.title.isEmpty()) {
            holder.itemView.tv_intro_title.visibility = View.GONE
        } else {
            holder.itemView.tv_intro_title.visibility = View.VISIBLE
        }

        holder.itemView.tv_intro_content.text = intro.content
    }

    companion object {
        fun getHolder(context: Context): WikiIntroTextHolder {
            return WikiIntroTextHolder(context)
        }
    }

    // Both fields default to "", so a default Intro hides its title and shows empty content.
    class Intro(
        val title: String = "",
        val content: String = ""
    )
}
