/*
 * Binds answer rows with the item0 layout; setData only calls the base class, and viewId names
 * that layout.
 */
package com.landelia.android.activity.questionsDetails.adapter.viewHolder

import android.view.View
import com.landelia.android.R
import wellalia.Community

class QuestionsDetailsMoreViewHolder1 : QuestionsDetailsMoreBaseViewHolder {

    companion object {
        val viewId = R.layout.item_questions_details_more_item0
    }

    constructor(itemView: View) : super(itemView) {
    }

    override fun setData(model: Community.AnswerInfo) {
        super.setData(model)
    }

}
