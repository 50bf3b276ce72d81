/*
 * Base holder for community question cards: it fills the title, the first answer's text and the
 * vote and answer counts, and opens the question detail screen on tap. setData first runs
 * packData, which splits the first answer's comma-separated pics and videos strings into imageList
 * and videoList and sets isHaveVideo and isPreview. Subclasses call super.setData and then read
 * those fields to choose their media. The companion getType works from the same strings to give a
 * layout type that an adapter can use to pick a holder.
 */
package com.landelia.android.activity.mainFragment.adapter.viewHolder

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.questionsDetails.QuestionsDetailsActivity2
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Community.QuestionInfo

abstract class QuestionsBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var titleText: TextView = itemView.findViewById(R.id.titleText)
    var contentText: TextView = itemView.findViewById(R.id.contentText)
    var bottomViewLine1: View = itemView.findViewById(R.id.bottomViewLine1)
    var bottomViewLine2: View = itemView.findViewById(R.id.bottomViewLine2)
    private var questionCountText: TextView = itemView.findViewById(R.id.questionCountText)
    /**
     * Both flags are written by packData and read by subclasses after super.setData returns.
     */
    var isHaveVideo = false
    var isPreview = false
    val imageList = ArrayList<String>()
    val videoList = ArrayList<String>()
    /**
     * Type 0 shows the first divider and hides the second, type 1 does the reverse, and any other
     * value leaves both unchanged.
     */
    fun setBottomViewLineType(type: Int) {
        when (type) {
            0 -> {
                bottomViewLine1.visibility = View.VISIBLE
                bottomViewLine2.visibility = View.GONE
            }
            1 -> {
                bottomViewLine1.visibility = View.GONE
                bottomViewLine2.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The lists are cleared first so a recycled holder does not keep the previous question's
     * media.
     */
    private fun packData(model: QuestionInfo) {
        videoList.clear()
        imageList.clear()
        if (model.answersList.size == 0) {
            return
        }
        val answerInfo = model.answersList[0]
        val picsStr: String = answerInfo.pics
        val videoStr: String = answerInfo.videos
        if (!TextUtils.isEmpty(picsStr)) {
            imageList.addAll(picsStr.split(","))
        }
        if (!TextUtils.isEmpty(videoStr)) {
            videoList.addAll(videoStr.split(","))
        }
        when (videoList.size) {
            /***************** 视频类型*****************/
            0 -> { /**一个视频都没有 */
                isHaveVideo = false
                isPreview = false
            }
            1 -> { /**有一个视频 */
                isHaveVideo = true
                isPreview = false
            }
            else -> { /**有多个视频 */
                // 判断第一个到底是预览图还是封面图
                val firstStr = videoList[0]
                // With two or more videos, the first entry counts as a preview only when it is not
                // the literal text null and has at least 10 characters; for example, ["null",
                // "a.mp4"] gives isPreview false.
                isPreview = !(firstStr == "null") && firstStr.length >= 10
                isHaveVideo = true
            }
        }
    }

    companion object {
        // Layout type from the image count, where two or more videos count as one more image
        fun getType(model: QuestionInfo): Int {
            // Examples: three pics and two videos give 3 + 1 = 4, so type 3; one pic and one video
            // give 1 + 0, so type 2; no answers give type 0.
            val size = model.answersList.size
            return if (size == 0) {
                0
            } else {
                val answerInfo = model.answersList[0]
                val picsStr: String = answerInfo.pics
                val videoStr: String = answerInfo.videos

                var imageCount = 0
                var videoCount = 0
                val imageList = ArrayList<String>()
                val videoList = ArrayList<String>()
                if (!TextUtils.isEmpty(picsStr)) {
                    imageList.addAll(picsStr.split(","))
                }
                if (!TextUtils.isEmpty(videoStr)) {
                    videoList.addAll(videoStr.split(","))
                }

                imageCount = imageList.size
                if (videoList.size >= 2) {
                    videoCount = 1
                }
                when (imageCount + videoCount) {
                    0 -> {
                        0
                    }
                    1 -> {
                        2
                    }
                    2 -> {
                        2
                    }
                    else -> {
                        3
                    }
                }
            }
        }
    }


    open fun setData(model: QuestionInfo) {
        packData(model)
        titleText.text = model.content
        // With an answer, the count line shows the first answer's agree count and the question's
        // answer count, and the answer text is shown. Otherwise only the answer count appears, and
        // the text is hidden and cleared.
        if (model.answersList.size > 0) {
            val answerInfo = model.answersList[0]
            questionCountText.text =
                CommonUtils.getCountStyle1(answerInfo.agreeNum) + "人赞同 . " + CommonUtils.getCountStyle1(
                    model.answerNum
                ) + "个回答"
            contentText.visibility = View.VISIBLE
            contentText.text = answerInfo.text
        } else {
            questionCountText.text = CommonUtils.getCountStyle1(model.answerNum) + "个回答"
            contentText.visibility = View.GONE
            contentText.text = ""
        }

        // Reset on every bind so the listener captures this model's questionId.
        itemView.setOnClickListener(object :NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View?) {
                QuestionsDetailsActivity2.Start(itemView.context, model.questionId)
            }
        })
    }
}
