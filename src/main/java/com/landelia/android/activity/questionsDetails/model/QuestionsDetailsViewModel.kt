package com.landelia.android.activity.questionsDetails.model

/**
 * One row of the question detail list. type picks the row layout (QuestionsDetailsActivity2.layout)
 * and data holds what that row binds: a QuestionInfo, an AnswerInfo, an AnswerItemModel or a count.
 */
class QuestionsDetailsViewModel(val type: Int) {
    var data: Any? = null
}
