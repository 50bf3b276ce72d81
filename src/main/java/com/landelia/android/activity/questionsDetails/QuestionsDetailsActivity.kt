/*
 * Shows one question and its answers in a refreshable, paged list. The header area holds the
 * question view and a swappable container that shows either a no-answers view or the first answer;
 * the remaining answers go to the adapter below. initView builds the headers, initData loads the
 * question and page one, and initClick wires refresh, load-more and the answer button. refreshData
 * resets pageIndex to 1, while load-more reuses the current pageIndex; both go through
 * getAnswerList, whose refresh flag decides whether the list is replaced or appended.
 */
package com.landelia.android.activity.questionsDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.questionsDetails.adapter.QuestionsDetailsMoreItemAdapter
import com.landelia.android.activity.questionsDetails.view.QuestionsDetailsHeadView
import com.landelia.android.activity.questionsDetails.view.QuestionsNoDataView
import com.landelia.android.activity.questionsDetails.view.QuestionsOneDataView
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

class QuestionsDetailsActivity : BaseActivity() {
    /**
     * Filled from the intent in initView and sent with every answer-list request and with both
     * answer activities.
     */
    var questionId: String = ""
    /**
     * Page number sent as setFrom; it starts at 1 and advances only after a full page arrives.
     */
    var pageIndex = 1

    /**
     * Header container whose single child is swapped on each refresh between the no-data view and
     * the first-answer view.
     */
    var contentView: RelativeLayout? = null
    var questionsDetailsHeadView: QuestionsDetailsHeadView? = null

    var questionsOneDataView: QuestionsOneDataView? = null
    var questionsNoDataView: QuestionsNoDataView? = null

    var questionsDetailsMoreItemAdapter: QuestionsDetailsMoreItemAdapter? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)                                        // 透明状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this)                                // 状态栏图标深色
        init(this, R.layout.activity_questions_details)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "问答详情"

        // The string template turns a missing extra into the text "null" instead of a Kotlin null.
        questionId = "${intent.getStringExtra("questionId")}"

        contentView = RelativeLayout(context)
        questionsDetailsHeadView = QuestionsDetailsHeadView(context)
        questionsDetailsHeadView?.initView()

        findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        // Headers appear in the order added: the question view first, then the content container,
        // then the adapter's rows.
        findViewById<ByRecyclerView>(R.id.recyclerView).addHeaderView(questionsDetailsHeadView?.view)
        findViewById<ByRecyclerView>(R.id.recyclerView).addHeaderView(contentView)

        questionsDetailsMoreItemAdapter = QuestionsDetailsMoreItemAdapter(context)
        findViewById<ByRecyclerView>(R.id.recyclerView).adapter = questionsDetailsMoreItemAdapter

        findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshEnabled = true
    }

    override fun initData() {
        // The question itself is loaded by the head view, separately from the answer list fetched
        // next.
        questionsDetailsHeadView?.questioninfo(questionId)
        refreshData()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.bt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(view: View) {
                QuestionsAnswerActivity.Start(activity, questionId)
            }
        })

        // Pull-to-refresh always starts over from page 1.
        findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener {
            refreshData()
        }

        // Load-more requests the page held in pageIndex and appends it without touching the header
        // views.
        findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener {
            getAnswerList(false)
        }

        questionsDetailsMoreItemAdapter?.questionsDetailsMoreItemAdapterCallback = (object : QuestionsDetailsMoreItemAdapter.QuestionsDetailsMoreItemAdapterCallback {
            override fun onClickCallback(info: Community.AnswerInfo) {
                QuestionsDetailsAnswerActivity.Start(activity, questionId, info)
            }
        })

    }

    /**
     * Reloads from page 1 when an event with the code "QuestionCreateAnswerRefreshData" arrives;
     * other codes are left to the base class.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "QuestionCreateAnswerRefreshData") {
            refreshData()
        }
    }

    private fun refreshData() {
        pageIndex = 1
        getAnswerList(true)
    }

    var isNoData = false
    private fun getAnswerList(refresh: Boolean) {
        val req = Community.AnswerListReq.newBuilder()
            .setFrom(pageIndex)
            .setCount(MyApplication.pageSize)
            .setQuestionId(questionId)
            .build()

        // The protobuf request is sent as raw serialized bytes.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val resultCallbackListener = object : ResultCallbackListener<Community.AnswerListResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
                HttpResultCallback.onError(e)
            }

            override fun onNext(resp: Community.AnswerListResp) {
                val errCode = resp.base.errCode
                val errMsg = resp.base.errMsg
                // When this check returns false, the list is marked finished so load-more stops
                // asking.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                    return
                }

                try {

                    if (refresh) {
                        findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)

                        // With no answers, the adapter is cleared, the no-data view fills the
                        // container and the answer button is hidden.
                        if (resp.dataList.size == 0) {
                            questionsDetailsMoreItemAdapter?.setData(ArrayList())

                            // The no-data view is built once and then reused on later refreshes.
                            if (questionsNoDataView == null) {
                                questionsNoDataView = QuestionsNoDataView(context)
                                questionsNoDataView?.questionsNoDataViewCallback = (object : QuestionsNoDataView.QuestionsNoDataViewCallback {
                                    override fun onClickCallback() {
                                        // Clicking inside the no-data view forwards to the answer
                                        // button's debounced listener, so both open the same
                                        // answer screen.
                                        findViewById<TextView>(R.id.bt).performClick()
                                    }
                                })
                                questionsNoDataView?.initView()
                            }

                            contentView?.removeAllViews()
                            contentView?.addView(questionsNoDataView?.view)
                            findViewById<TextView>(R.id.bt).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.bt).visibility = View.VISIBLE

                            // Built once with the activity itself, so onResume, onPause and finish
                            // can forward to it.
                            if (questionsOneDataView == null) {
                                questionsOneDataView = QuestionsOneDataView(this@QuestionsDetailsActivity)
                                questionsOneDataView?.initView()
                            }

                            contentView?.removeAllViews()
                            contentView?.addView(questionsOneDataView?.view)
                            questionsOneDataView?.setData(resp.dataList[0])

                            // The first answer always goes in the header view. With exactly one
                            // answer the list is empty; otherwise the first is dropped from a copy
                            // and the rest go to the adapter, e.g. 5 answers give isMoreData(true,
                            // 4).
                            if (resp.dataList.size == 1) {
                                questionsDetailsMoreItemAdapter?.setData(ArrayList())
                                questionsOneDataView?.isMoreData(false, 0)
                            } else {
                                val itemAll = ArrayList<Community.AnswerInfo>()
                                itemAll.addAll(resp.dataList)
                                itemAll.removeAt(0)

                                questionsDetailsMoreItemAdapter?.setData(itemAll)
                                questionsOneDataView?.isMoreData(true, itemAll.size)
                            }
                        }

                    } else {

                        // Appends the next page below the existing rows; the first-answer header
                        // is left unchanged.
                        if (findViewById<ByRecyclerView>(R.id.recyclerView) != null) {
                            findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreComplete()
                        }

                        questionsDetailsMoreItemAdapter?.addData(resp.dataList)

                    }

                    // A short page ends paging: if pageSize were 10, a first page of 10 moves
                    // pageIndex to 2, and a following page of 4 calls loadMoreEnd and leaves
                    // pageIndex at 2.
                    if (resp.dataList.size < MyApplication.pageSize) {
                        findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()

                        // A first page with zero or one answers leaves the list empty, so
                        // load-more is switched off entirely.
                        if (pageIndex == 1 && resp.dataList.size <= 1) {
                            findViewById<ByRecyclerView>(R.id.recyclerView).isLoadMoreEnabled = false
                        }

                    } else {
                        pageIndex++

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                // The loading dialog is dismissed only when the stream completes.
                loadingDialog?.dismiss()
            }
        }

        // The request runs on an IO thread and results are delivered on the main thread, so the
        // callbacks can update views directly.
        val observable = HttpMethodManger.instances.apiService.answerlist(body).subscribeOn(
            Schedulers.io()
        ).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, resultCallbackListener)
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle changes are passed on to the first-answer view, if it has been built.
        questionsOneDataView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        questionsOneDataView?.onPause()
    }

    override fun finish() {
        super.finish()
        // Errors from releasing the first-answer view are printed and do not stop the finish.
        try {
            questionsOneDataView?.onRelease()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Starts QuestionsDetailsActivity2 with the id as the "questionId" extra; if activity is
         * null, the intent is built but nothing is started.
         */
        fun Start(activity: Activity?, questionId: String) {
            val intent = Intent(activity, QuestionsDetailsActivity2::class.java)
            intent.putExtra("questionId", questionId)
            activity?.startActivity(intent)
        }
    }
}
