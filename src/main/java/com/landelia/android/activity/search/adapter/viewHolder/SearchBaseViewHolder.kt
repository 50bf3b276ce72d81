/*
 * Abstract RecyclerView holder that the search row holders extend; its companion getType returns 0
 * for every Community.AnswerInfo.
 */
package com.landelia.android.activity.search.adapter.viewHolder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import wellalia.Community

abstract class SearchBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        fun getType(m: Community.AnswerInfo): Int {
            return 0
        }
    }
}
