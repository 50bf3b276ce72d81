/*
 * Binds a Price item into the same item_wiki_detail_intro_text layout as WikiIntroTextHolder, with
 * the title in tv_intro_title and the price in red1 body text. Unlike the intro holder, it never
 * changes the title row's visibility, so an empty title is set as empty text.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder
import kotlinx.android.synthetic.main.item_wiki_detail_intro_text.view.*

class WikiPriceTextHolder(context: Context) : LinearHolder(
    LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_intro_text, null)) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The colour is set on each bind so that the shared layout's body text is red1 for every
        // price row.
        holder.itemView.tv_intro_content.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.red1))

        val price = item as Price

        holder.itemView.tv_intro_title.text = price.title
        holder.itemView.tv_intro_content.text = price.price
    }

    companion object {
        fun getHolder(context: Context): WikiPriceTextHolder {
            return WikiPriceTextHolder(context)
        }
    }

    // The price is a String shown exactly as given; no number formatting is applied here.
    class Price(
        val title: String = "",
        val price: String = ""
    )
}
