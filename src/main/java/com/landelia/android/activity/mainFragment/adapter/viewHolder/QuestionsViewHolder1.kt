/*
 * Question card holder for the layout in viewId with no media slot; binding is the base class's
 * setData with nothing added.
 */
package com.landelia.android.activity.mainFragment.adapter.viewHolder

import android.view.View

import com.landelia.android.R

import wellalia.Community.QuestionInfo

class QuestionsViewHolder1(itemView: View) : QuestionsBaseViewHolder(itemView) {
    companion object {
        val viewId = R.layout.item_home_recommend_item0
    }
    override fun setData(model: QuestionInfo) {
        super.setData(model)
    }
}
