/*
 * Shows a paged list of questions (request type 1, filtered by a label id) with pull-to-refresh
 * and load-more. Every load goes through questionlist, which serializes a protobuf request and
 * posts it as an octet-stream body. The reply is handled on the main thread, where page 1 replaces
 * the adapter's rows and later pages are appended. refreshData restarts from page 1 and bumps
 * requestSeq, and each request captures that sequence so a reply from before the latest restart is
 * dropped. Refreshes come from the initial load, the swipe gesture, the public refresh(id) call
 * and two event-bus codes.
 */
package com.landelia.android.activity.mainFragment.homeFragment.questionsFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.HomeQuestionsHotItemAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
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

class HomeQuestionsHotDiscussFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Next page to request. refreshData sets it to 1, and it moves on only after a reply is
     * applied, so once page 1 arrives it is 2 and onLoadMore asks for page 2.
     */
    private var pageIndex = 1
    /**
     * Label filter sent with every request; it is changed only through refresh(id).
     */
    private var labelIdStr: String = ""
    // Bumped on every restart from page 1; a response from an earlier request is ignored.
    private var requestSeq = 0
    /**
     * Created in initView. Every use goes through ?., so a reply arriving before initView is
     * simply not shown.
     */
    var homeQuestionsHotItemAdapter: HomeQuestionsHotItemAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = layoutInflater.inflate(R.layout.fragment_home_questions_hot_discuss, null)
        return view
    }

    override fun initView() {
        getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout)?.setEnableRefresh(true)
        getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout)?.setOnRefreshListener(this)
        getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout)?.setOnLoadMoreListener(this)

        getView()?.findViewById<RecyclerView>(R.id.hotRecyclerView)?.layoutManager = LinearLayoutManager(activity)
        getView()?.findViewById<RecyclerView>(R.id.hotRecyclerView)?.isFocusableInTouchMode = false

        homeQuestionsHotItemAdapter = HomeQuestionsHotItemAdapter(context, "HomeQuestionsHotDiscussFragment")
        getView()?.findViewById<RecyclerView>(R.id.hotRecyclerView)?.adapter = homeQuestionsHotItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
    }

    /**
     * Either code reloads the list from page 1, so a newly created question or answer appears
     * without a manual swipe.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "QuestionCreateAnswerRefreshData" -> {
                refreshData()
            }
            "QuestionCreateSuccessRefreshData" -> {
                refreshData()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * Reuses the current pageIndex and sequence without resetting them, so the next page is
     * appended.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        questionlist()
    }

    /**
     * Switching the label must restart from page 1, since the earlier pages belong to the old
     * filter.
     */
    fun refresh(id: String) {
        labelIdStr = id
        refreshData()
    }

    private fun refreshData() {
        requestSeq++
        pageIndex = 1
        questionlist()
    }

    private fun questionlist() {
        // Captured now so onNext can compare it with the counter when the reply arrives. Load-more
        // requests share the sequence of the last refresh and are kept until another refresh
        // starts.
        val seq = requestSeq
        val req = Community.QuestionListReq.newBuilder()
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .setType(1)
            .setLableId(labelIdStr)
            .build()

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observer = object : ResultCallbackListener<Community.QuestionListResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                // The observer serves both gestures and cannot tell which one started it, so both
                // indicators are stopped.
                getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout)?.finishRefresh()
                getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout)?.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Community.QuestionListResp)
            {
                // Stale reply: a refresh began after this request was sent. Its indicators are
                // left to the newer request.
                if (seq != requestSeq) {
                    return
                }
                // When the response's base code is rejected, nothing is applied and pageIndex
                // stays put, so the same page is requested again on the next load-more.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout)?.finishRefresh()
                    getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout)?.finishLoadMore()
                    return
                }
                try {
                    val dataList = t.dataList
                    // pageIndex still holds the page that was just fetched; it is advanced only
                    // below.
                    if (pageIndex == 1) {
                        homeQuestionsHotItemAdapter?.setData(t.dataList)
                    } else {
                        homeQuestionsHotItemAdapter?.addData(t.dataList)
                    }

                    //刷新页面数据为空提示
                    CommonRefreshDataMake.refreshData(getView()?.findViewById<SmartRefreshLayout>(R.id.hotSmartRefreshLayout), getView()?.findViewById<View>(R.id.noData), dataList, pageIndex)
                    // Skipped if anything above throws, so a failed page is fetched again.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        HttpMethodManger.getInstances()
            .start(
            HttpMethodManger.getInstances().getApiService().questionlist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            observer
        )
    }
}
