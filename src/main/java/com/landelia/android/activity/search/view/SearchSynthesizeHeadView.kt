/*
 * Builds the combined search result header: one inflated LinearLayout that setData fills with
 * project rows, a question section, a doctor section and a hospital section, each row made by an
 * adapter view holder. Question records are first rebuilt by convertQuestionList into the
 * Community question model that the question holders take. The question, doctor and hospital
 * sections each get a SearchIntervalView header whose click reports a section code through
 * callback. Assign callback and call setData after construction; repeated setData calls rebuild
 * everything.
 */
package com.landelia.android.activity.search.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsBaseViewHolder
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder1
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder2
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder3
import com.landelia.android.activity.search.adapter.viewHolder.SearchDoctorViewHolder
import com.landelia.android.activity.search.adapter.viewHolder.SearchHospitalViewHolder
import com.landelia.android.activity.search.adapter.viewHolder.SearchProjectViewHolder

import wellalia.Appsearch
import wellalia.Community

class SearchSynthesizeHeadView(val context: Context) {
    val view: View
    /**
     * Holds every row and header that setData adds; it is looked up once in init, so the layout
     * must contain a LinearLayout with id contentView or the cast fails.
     */
    val contentView: LinearLayout
    val layoutInflater: LayoutInflater
    /**
     * Read only when a header is clicked, not while setData runs, so it may be assigned before or
     * after setData; while null, header clicks do nothing.
     */
    var callback: SearchSynthesizeHeadViewCallback? = null

    init {
        layoutInflater = LayoutInflater.from(context)
        view = layoutInflater.inflate(R.layout.layout_search_synthesize_head_view, null)
        contentView = view.findViewById<View>(R.id.contentView) as LinearLayout
    }

    fun initView() {
        initClick()
    }

    fun initClick() {

    }

    fun initData() {

    }

    /**
     * Children go in a fixed order: projects, question header and rows, doctor header and rows,
     * hospital header and rows. For example 2 projects, no questions, 1 doctor and no hospitals
     * yield four children: two project rows, the doctor header and one doctor row. Of the row
     * holders, only project rows receive searchKey, though every header does.
     */
    fun setData(
        searchKey: String,
        projectList: ArrayList<Appsearch.SearchListItem>,
        questionList: ArrayList<Appsearch.SearchListQuestion>,
        doctorList: ArrayList<Appsearch.SearchListDoctor>,
        hospitalList: ArrayList<Appsearch.SearchListHospital>
    ) {
        // Clears the previous result so a second call replaces the rows instead of appending to
        // them.
        contentView.removeAllViews()

        //项目信息
        if (projectList.size > 0) {
            for (i in projectList.indices) {
                val view = layoutInflater.inflate(SearchProjectViewHolder.viewId, null)
                val viewHolder = SearchProjectViewHolder(view)
                viewHolder.setData(projectList[i], searchKey)
                // The last project row hides its line: with 3 projects, rows 0 and 1 show it and
                // row 2 does not. The doctor and hospital loops follow the same rule.
                if (i == projectList.size - 1) {
                    viewHolder.isShowLine(false)
                } else {
                    viewHolder.isShowLine(true)
                }
                contentView.addView(viewHolder.itemView)
            }
        }

        //问题信息
        val questionList1 = convertQuestionList(questionList)
        // The converted list has one entry per input question, so an empty questionList adds
        // neither header nor rows.
        if (questionList1.size > 0) {
            //大家都在问
            val searchIntervalView = SearchIntervalView(context)
            searchIntervalView.isShowContentView(true)
            searchIntervalView.setData(searchKey, "大家都在问")
            searchIntervalView.setSearchIntervalViewCallback(object :
                SearchIntervalView.SearchIntervalViewCallback {
                // Section code 3 stands for questions; doctors use 1 and hospitals 2, and projects
                // have no header, so they never fire the callback.
                override fun onClickCallback() {
                    //全部点击
                    callback?.onAllClick(3)
                }
            })

            contentView.addView(searchIntervalView.view)
        }
        for (questionInfo in questionList1) {
            // The layout follows the type computed by the shared question holder: 0 uses the first
            // holder, 1 and 2 share the second, any other value falls to the third. Every question
            // row gets bottom line type 1, even the last one.
            when (QuestionsBaseViewHolder.getType(questionInfo)) {
                0 -> {
                    val view = layoutInflater.inflate(QuestionsViewHolder1.viewId, null)
                    val viewHolder = QuestionsViewHolder1(view)
                    viewHolder.setBottomViewLineType(1)
                    viewHolder.setData(questionInfo)
                    contentView.addView(viewHolder.itemView)
                }
                1, 2 -> {
                    val view = layoutInflater.inflate(QuestionsViewHolder2.viewId, null)
                    val viewHolder = QuestionsViewHolder2(view)
                    viewHolder.setBottomViewLineType(1)
                    viewHolder.setData(questionInfo)
                    contentView.addView(viewHolder.itemView)
                }
                else -> {
                    val view = layoutInflater.inflate(QuestionsViewHolder3.viewId, null)
                    val viewHolder = QuestionsViewHolder3(view)
                    viewHolder.setBottomViewLineType(1)
                    viewHolder.setData(questionInfo)
                    contentView.addView(viewHolder.itemView)
                }
            }
        }

        //专家信息
        if (doctorList.size > 0) {
            //医生
            val searchIntervalView = SearchIntervalView(context)
            searchIntervalView.isShowContentView(true)
            searchIntervalView.setData(searchKey, "医生")
            searchIntervalView.setSearchIntervalViewCallback(object :
                SearchIntervalView.SearchIntervalViewCallback {
                override fun onClickCallback() {
                    //全部点击
                    callback?.onAllClick(1)
                }
            })

            contentView.addView(searchIntervalView.view)
        }
        if (doctorList.size > 0) {
            for (i in doctorList.indices) {
                val view = layoutInflater.inflate(SearchDoctorViewHolder.viewId, null)
                val viewHolder = SearchDoctorViewHolder(view)
                viewHolder.setData(doctorList[i])
                if (i == doctorList.size - 1) {
                    viewHolder.isShowLine(false)
                } else {
                    viewHolder.isShowLine(true)
                }
                contentView.addView(viewHolder.itemView)
            }
        }

        //医院信息
        if (hospitalList.size > 0) {
            //热门医院
            val searchIntervalView = SearchIntervalView(context)
            searchIntervalView.isShowContentView(true)
            searchIntervalView.setData(searchKey, "热门医院")
            searchIntervalView.setSearchIntervalViewCallback(object :
                SearchIntervalView.SearchIntervalViewCallback {
                override fun onClickCallback() {
                    //全部点击
                    callback?.onAllClick(2)
                }
            })

            contentView.addView(searchIntervalView.view)
        }
        if (hospitalList.size > 0) {
            for (i in hospitalList.indices) {
                val view = layoutInflater.inflate(SearchHospitalViewHolder.viewId, null)
                val viewHolder = SearchHospitalViewHolder(view)
                viewHolder.setData(hospitalList[i])
                if (i == hospitalList.size - 1) {
                    viewHolder.isShowLine(false)
                } else {
                    viewHolder.isShowLine(true)
                }
                contentView.addView(viewHolder.itemView)
            }
        }
    }

    interface SearchSynthesizeHeadViewCallback {
        /**
         * type is the section code of the clicked header: 1 doctors, 2 hospitals, 3 questions.
         */
        fun onAllClick(type: Int)
    }

    companion object {
        /**
         * Produces one question per record in input order, each holding exactly one answer copied
         * from the record's answer; empty input returns an empty list.
         */
        fun convertQuestionList(questionList: List<Appsearch.SearchListQuestion>): ArrayList<Community.QuestionInfo> {
            val data: ArrayList<Community.QuestionInfo> = ArrayList()
            for (item in questionList) {
                val answerBuilder = Community.AnswerInfo.newBuilder()
                    .setContent(item.answer.content)
                    .setAgreeNum(item.answer.likeNumber)
                    .setPics(item.answer.pics)
                    .setText(item.answer.text)
                    .setVideos(item.answer.videos)
                val answer = answerBuilder.build()
                val questionInfoBuilder = Community.QuestionInfo.newBuilder()
                    .setQuestionId(item.recordId.toString())
                    .setContent(item.title)
                    .setAnswerNum(item.answerNumber)
                    .addAnswers(answer)
                data.add(questionInfoBuilder.build())
            }
            return data
        }
    }
}
