/*
 * Shows one answer under its question. The screen stacks a question header view and a
 * single-answer view into the contentView layout, then fills the header by question id and the
 * answer view with the AnswerInfo carried in the launching intent. Start is the entry point and
 * writes the two extras that initView and initData read back. The activity passes onResume,
 * onPause and finish on to the answer view so that view follows the screen's lifecycle, and the
 * bottom button opens QuestionsAnswerActivity for the same question.
 */
package com.landelia.android.activity.questionsDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.questionsDetails.view.QuestionsDetailsHeadView
import com.landelia.android.activity.questionsDetails.view.QuestionsOneDataView
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import wellalia.Community

@Deprecated("过期")
class QuestionsDetailsAnswerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_questions_details_answer)
    }

    var questionId: String = ""
    var pageIndex = 1
    var isNoData = false

    var questionsDetailsHeadView: QuestionsDetailsHeadView? = null
    var questionsOneDataView: QuestionsOneDataView? = null

    /**
     * Builds both child views and adds them in order, so the header sits above the answer inside
     * contentView. questionId is read here because initData and the bottom button both use it.
     */
    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "问答详情"
        questionId = intent.getStringExtra("questionId").toString()

        questionsDetailsHeadView = QuestionsDetailsHeadView(context)
        questionsDetailsHeadView?.apply {
            initView()
        }
        findViewById<LinearLayout>(R.id.contentView).addView(questionsDetailsHeadView?.view)


        questionsOneDataView = QuestionsOneDataView(this@QuestionsDetailsAnswerActivity)
        questionsOneDataView?.apply {
            initView()
            isMoreData(false, 0)
        }
        findViewById<LinearLayout>(R.id.contentView).addView(questionsOneDataView?.view)

    }

    /**
     * Uses the two views created in initView; the safe calls do nothing if either of them is still
     * null.
     */
    override fun initData() {
        val model = intent.getSerializableExtra("data") as Community.AnswerInfo

        //获取问答信息
        questionsDetailsHeadView?.questioninfo(questionId)

        //设置回答
        questionsOneDataView?.setData(model)

    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.bt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                QuestionsAnswerActivity.Start(activity, questionId)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        questionsOneDataView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        questionsOneDataView?.onPause()
    }

    /**
     * The answer view is released after super.finish(). Any exception it throws is printed rather
     * than thrown, so closing the screen is not interrupted.
     */
    override fun finish() {
        super.finish()
        try {
            questionsOneDataView?.onRelease()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * A null activity makes this a no-op. The keys "data" and "questionId" must match the ones
         * read in initData and initView.
         */
        fun Start(activity: Activity?, questionId: String, model: Community.AnswerInfo) {
            if (activity == null) return
            val intent = Intent(activity, QuestionsDetailsAnswerActivity::class.java)
            intent.putExtra("data", model)
            intent.putExtra("questionId", questionId)
            activity?.startActivity(intent)
        }
    }
}
