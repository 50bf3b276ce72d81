/*
 * Fills an inflated layout with a question's text, an answer count and a horizontal list of its
 * pictures. initView must run first, because it creates the adapter that bindData and the click
 * handler go through; before that, both do nothing. questioninfo fetches the question with a
 * protobuf request and, on a successful reply, calls bindData on the main thread. Tapping a
 * picture opens PreviewMainActivity at the tapped position with the adapter's whole list.
 */
package com.landelia.android.activity.questionsDetails.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.questionsDetails.adapter.QuestionsDetailsResourceItemAdapter
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import wellalia.Community
import okhttp3.MediaType
import okhttp3.RequestBody

class QuestionsDetailsHeadView(val context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with no parent, so the owner must add view to a container itself.
     */
    val view: View = layoutInflater.inflate(R.layout.view_questions_details_head_view, null)
    val contentText: TextView = view.findViewById(R.id.view_questions_details_head_view_contentText)
    val headRecyclerView: RecyclerView = view.findViewById(R.id.view_questions_details_head_view_headRecyclerView)
    var questionsDetailsResourceItemAdapter: QuestionsDetailsResourceItemAdapter? = null
    val countText: TextView = view.findViewById(R.id.view_questions_details_head_view_countText)
    var questionsDetailsHeadViewCallback: QuestionsDetailsHeadViewCallback? = null
    val imageList = arrayListOf<String>()

    interface QuestionsDetailsHeadViewCallback {
        fun onClickCallback(index: Int)
    }

    /**
     * Creates the adapter before initClick, since initClick attaches its callback to that adapter
     * instance and does nothing while it is null.
     */
    fun initView() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        headRecyclerView.layoutManager = linearLayoutManager

        questionsDetailsResourceItemAdapter = QuestionsDetailsResourceItemAdapter(context)
        headRecyclerView.adapter = questionsDetailsResourceItemAdapter

        initClick()
    }

    fun bindData(model: Community.QuestionInfo) {
        contentText.text = model.content
        countText.text = CommonUtils.getCountStyle1(model.answerNum) + "个回答"

        val pics = model.pics
        // pics is a comma-separated string: "a,b" gives two entries, while an empty string still
        // gives one empty entry.
        val split = pics.split(",")
        val strings = split.toList()

        questionsDetailsResourceItemAdapter?.setData(strings)
    }

    fun initClick() {
        questionsDetailsResourceItemAdapter?.questionsDetailsResourceItemAdapterCallback =
            object : QuestionsDetailsResourceItemAdapter.QuestionsDetailsResourceItemAdapterCallback {
                override fun onClickCallback(model: String, p: Int) {
                    // The adapter's list is read at tap time, and an empty list is passed if the
                    // adapter is null.
                    PreviewMainActivity.StartForAllImage(context, p, questionsDetailsResourceItemAdapter?.list ?: arrayListOf())
                }
            }

    }

    fun initData() {
    }

    fun questioninfo(questionId: String) {
        val req = Community.QuestionInfoReq
            .newBuilder()
            .setQuestionId(questionId)
            .build()
            .toByteArray()
        // The serialized protobuf bytes are sent as a raw octet-stream body.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req)

        HttpMethodManger.getInstances().start(HttpMethodManger.getInstances().apiService
            .questioninfo(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()),
            object : ResultCallbackListener<Community.QuestionInfoResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onNext(t: Community.QuestionInfoResp) {
                    // When HttpResultCallback.onNext returns false, the reply is not bound and the
                    // view keeps its earlier content.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        return
                    }
                    bindData(t.data)
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

            }
        )
    }
}
