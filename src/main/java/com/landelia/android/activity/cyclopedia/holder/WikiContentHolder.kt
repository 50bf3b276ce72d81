/*
 * Binds one Content item into the inflated item_wiki_detail_content row. The title and the image
 * are optional: each is shown only when its string is non-empty and hidden with GONE otherwise.
 * The intro text is always set, even when it is empty. getHolder is a plain factory that inflates
 * a new row from the given context.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.holder.LinearHolder
import kotlinx.android.synthetic.main.item_wiki_detail_content.view.*

class WikiContentHolder(context: Context) : LinearHolder(
    LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_content, null)) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val content = item as Content
        // TextUtils.isEmpty treats both null and "" as empty, so a blank title collapses the row
        // instead of leaving a gap.
        if (!TextUtils.isEmpty(content.title)) {
            holder.itemView.tv_title.text = content.title
            holder.itemView.tv_title.visibility = View.VISIBLE
        } else {
            holder.itemView.tv_title.visibility = View.GONE
        }

        holder.itemView.tv_intro.text = content.intro

        // The image is loaded only when a URL is present, so an empty URL never reaches
        // GlideLoadUtils.
        if (!TextUtils.isEmpty(content.img)) {
            holder.itemView.iv_img.visibility = View.VISIBLE
            GlideLoadUtils.loadImage(content.img, holder.itemView.iv_img)
        } else {
            holder.itemView.iv_img.visibility = View.GONE
        }
    }

    companion object {
        fun getHolder(context: Context): WikiContentHolder {
            return WikiContentHolder(context)
        }
    }

    // All three fields default to "", so an item built with no arguments shows only an empty
    // intro.
    class Content(
        val title: String = "",
        val intro: String = "",
        val img: String = ""
    )
}
