/*
 * Shows a paged list of the questions for one kind, with pull to refresh and load more. Start
 * passes the kind id and a head colour; initView applies them and connects the refresh layout and
 * the adapter. Refreshing, the first load and the two question events reset pageIndex to 1 and
 * request again, while load more asks for the current pageIndex. A response is used only if
 * pageIndex has not changed since its request; page 1 replaces the list, later pages append, and
 * only then does the index move on.
 */
package com.landelia.android.activity.questionsDetails

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.HomeQuestionsHotItemAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Community

/**
 * The questions discussed under one project kind (the kind id is the question label), with a
 * button to ask a new one. The head takes the colour of the kind page that opened it.
 */
class DiscussionActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Sent as the label id of each list request.
     */
    private var kindId = ""
    /**
     * Next page to request; while it is 1 a response replaces the list instead of appending.
     */
    private var pageIndex = 1
    private var homeQuestionsHotItemAdapter: HomeQuestionsHotItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_discussion)
    }

    override fun initView() {
        kindId = intent.getStringExtra("kindId") ?: ""
        val colorStr = intent.getStringExtra("colorStr") ?: ""
        if (!TextUtils.isEmpty(colorStr)) {
            // colorStr must be in a form Color.parseColor accepts, or this line throws.
            findViewById<RelativeLayout>(R.id.headView).setBackgroundColor(Color.parseColor(colorStr))
        }
        findViewById<TextView>(R.id.titleText).text = "更多讨论"

        // The same layout drives both refresh and load more, and the activity itself handles both.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        homeQuestionsHotItemAdapter = HomeQuestionsHotItemAdapter(context, "DiscussionActivity")
        findViewById<RecyclerView>(R.id.recyclerView).adapter = homeQuestionsHotItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.bt).setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                QuestionsCreateActivity.Start(activity)
            }
        })
    }

    /**
     * A new question or answer reloads the list from page 1, so it appears.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "QuestionCreateAnswerRefreshData" -> refreshData()
            "QuestionCreateSuccessRefreshData" -> refreshData()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * Asks for pageIndex as it stands, which is the page after the last one applied.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        questionlist()
    }

    private fun refreshData() {
        pageIndex = 1
        questionlist()
    }

    private fun questionlist() {
        // Captured so a late reply can be detected: if a refresh resets pageIndex to 1 while page
        // 3 is loading, the page 3 reply finds 3 ≠ 1 and is dropped.
        val requestedPage = pageIndex
        val req = Community.QuestionListReq.newBuilder()
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .setType(1)
            .setLableId(kindId)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observer = object : ResultCallbackListener<Community.QuestionListResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                // Both finish calls are made because it is not tracked whether a refresh or a load
                // more was running.
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Community.QuestionListResp) {
                // An error code stops the spinners and leaves the list and pageIndex as they were.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                    return
                }
                // A reply for a page that is no longer current changes neither the list nor the
                // index.
                if (requestedPage != pageIndex) {
                    return
                }
                try {
                    if (requestedPage == 1) {
                        homeQuestionsHotItemAdapter?.setData(t.dataList)
                    } else {
                        homeQuestionsHotItemAdapter?.addData(t.dataList)
                    }
                    // Gets the page just applied, because the increment comes after this call.
                    CommonRefreshDataMake.refreshData(
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                        findViewById<View>(R.id.noData),
                        t.dataList,
                        pageIndex
                    )
                    // Only a page that was applied moves the index on, so a failed load-more asks
                    // for the same page again.
                    pageIndex++
                } catch (e: Exception) {
                    // If the adapter or the helper throws, pageIndex stays put and the same page
                    // is asked for again.
                    e.printStackTrace()
                }
            }
        }

        HttpMethodManger.instances.start(
            HttpMethodManger.instances.apiService.questionlist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            observer
        )
    }

    companion object {
        /**
         * colorStr is a colour such as "#FF8A65" for the head; an empty one keeps the default.
         */
        fun Start(context: Context?, kindId: String, colorStr: String) {
            // kindId and colorStr are read back in initView under these keys.
            val intent = Intent(context, DiscussionActivity::class.java)
            intent.putExtra("kindId", kindId)
            intent.putExtra("colorStr", colorStr)
            context?.startActivity(intent)
        }
    }
}
