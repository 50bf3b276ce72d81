/*
 * Inflates the static item_wiki_detail_place_8 row, which carries no data. Binding does nothing,
 * and the item passed in is never read or cast.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder

class WikiPlace8Holder(context: Context) : LinearHolder(
    LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_place_8, null)) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // no binding
    }

    companion object {
        fun getHolder(context: Context): WikiPlace8Holder {
            return WikiPlace8Holder(context)
        }
    }

    /**
     * This class has no fields; nothing about it is used when binding.
     */
    class Place
}
