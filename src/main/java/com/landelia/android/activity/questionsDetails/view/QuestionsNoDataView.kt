/*
 * Inflates a layout and forwards taps on its answer button to questionsNoDataViewCallback; the
 * class is marked deprecated.
 */
package com.landelia.android.activity.questionsDetails.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R

@Deprecated("过期")
class QuestionsNoDataView(val context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.view_questions_no_data_view, null)
    var questionsNoDataViewCallback: QuestionsNoDataViewCallback? = null
    val answerBt: TextView = view.findViewById(R.id.view_questions_no_data_view_answerBt)

    interface QuestionsNoDataViewCallback {
        fun onClickCallback()
    }

    fun initView() {
        initClick()
    }

    fun initClick() {
        // The listener exists only after initView. It reads the callback at tap time, so the
        // callback may be set later, and with none set a tap does nothing.
        answerBt.setOnClickListener {
            questionsNoDataViewCallback?.onClickCallback()
        }

    }

    fun initData() {
    }

}
