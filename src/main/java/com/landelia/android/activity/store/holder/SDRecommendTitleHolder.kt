/*
 * A fixed heading row: the layout is inflated and tagged "MatchParent", and binding sets nothing,
 * so SDRecommendTitleModel carries no data and only marks this row's place in the list.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.view.recyclerview.holder.LinearHolder

class SDRecommendTitleHolder(
    var context: Context) :
    LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_recommend_title, null)) {
    class SDRecommendTitleModel {
    }

    companion object {
        fun getHolder(context: Context): SDRecommendTitleHolder {
            return SDRecommendTitleHolder(context)
        }
    }

    init {
        itemView.tag = "MatchParent"

    }

    /**
     * Left empty because the row has no data-dependent content to update.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    }
}
