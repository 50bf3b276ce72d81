/*
 * Binds an Image item by loading its url into iv_img of the item_wiki_detail_img_120 row. Unlike
 * the content holder, the URL is passed on without an emptiness check, and the image view is never
 * hidden.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.holder.LinearHolder
import kotlinx.android.synthetic.main.item_wiki_detail_img_120.view.*

class WikiImage120Holder(context: Context) : LinearHolder(
    LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_img_120, null)) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val image = item as Image
        GlideLoadUtils.loadImage(image.url, holder.itemView.iv_img)
    }

    companion object {
        fun getHolder(context: Context): WikiImage120Holder {
            return WikiImage120Holder(context)
        }
    }

    // url defaults to "", which is still passed to GlideLoadUtils on bind.
    class Image(
        val url: String = ""
    )
}
