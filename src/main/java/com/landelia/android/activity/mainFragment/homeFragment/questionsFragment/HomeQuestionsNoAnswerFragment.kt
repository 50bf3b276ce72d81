/*
 * Shows a paged list of questions requested with type 2 and no label filter, with pull-to-refresh,
 * load-more, and a tap on an item opening its detail screen. As in the hot list, questionlist
 * posts a serialized protobuf request. On the main thread it replaces the adapter's rows for page
 * 1 or appends later pages. Stale replies are detected by comparing the page a request was sent
 * for with pageIndex when the reply arrives, instead of a separate sequence counter. Only the
 * question-created event reloads it.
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
import com.landelia.android.activity.mainFragment.adapter.HomeQuestionsNoAnswerAdapter
import com.landelia.android.activity.questionsDetails.QuestionsDetailsActivity2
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

class HomeQuestionsNoAnswerFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Cached in initView. The network callbacks look the layout up again through getView() instead
     * of using this field.
     */
    private var refreshLayout: SmartRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var homeQuestionsNoAnswerAdapter: HomeQuestionsNoAnswerAdapter? = null
    /**
     * Next page to fetch. refreshData resets it to 1, and it moves on only after a reply is
     * applied.
     */
    private var pageIndex = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = layoutInflater.inflate(R.layout.fragment_home_questions_no_answer, null)
        return view
    }

    override fun initView() {
        refreshLayout = view.findViewById(R.id.smartRefreshLayout)
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.setFocusableInTouchMode(false)

        homeQuestionsNoAnswerAdapter = HomeQuestionsNoAnswerAdapter(context)
        recyclerView?.adapter = homeQuestionsNoAnswerAdapter
    }

    override fun initData() {
        refreshData()
    }

    /**
     * The callback is set on the adapter made in initView; if that is still null, taps are not
     * wired.
     */
    override fun initClick() {
        //Answer列表的item点击事件
        homeQuestionsNoAnswerAdapter?.setHomeQuestionsNoAnswerAdapterCallback(object :
            HomeQuestionsNoAnswerAdapter.HomeQuestionsNoAnswerAdapterCallback {
            override fun onClickCallback(model: Community.QuestionInfo) {
                val id = model.questionId
                // Opens the detail screen by the tapped question's id.
                QuestionsDetailsActivity2.Start(activity, id)
            }
        })
    }

    private fun refreshData() {
        pageIndex = 1
        questionlist()
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when(messageEvent?.code){
            "QuestionCreateSuccessRefreshData" ->{
                refreshData()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * Continues from the current pageIndex without resetting it.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        questionlist()
    }

    //Answer列表
    private fun questionlist() {
        // Page this request asks for, kept so onNext can check that pageIndex has not moved since.
        // Example: load-more sends page 2, and the user swipes to refresh before it answers, so
        // pageIndex drops to 1. The page-2 reply then sees 2 != 1 and is discarded.
        val requestPage = pageIndex
        val req = Community.QuestionListReq.newBuilder()
            .setPage(requestPage)
            .setSize(MyApplication.pageSize)
            .setType(2)
            .build()

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Community.QuestionListResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                // The same observer serves refresh and load-more, so both indicators are stopped.
                getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Community.QuestionListResp) {
                if (requestPage != pageIndex) {
                    return
                }
                // A rejected base code leaves the adapter and pageIndex unchanged, so the next
                // load-more retries the same page.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    return
                }
                try {
                    val dataList = t.dataList
                    // requestPage equals pageIndex here, so this tests whether the reply is the
                    // first page.
                    if (pageIndex == 1) {
                        homeQuestionsNoAnswerAdapter?.setData(t.dataList)
                    } else {
                        homeQuestionsNoAnswerAdapter?.addData(t.dataList)
                    }
                    // Called with the page just fetched, before pageIndex moves on.
                    CommonRefreshDataMake.refreshData(getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), getView()?.findViewById<View>(R.id.noData),dataList, pageIndex)
                    // Not reached if anything above throws, so that page is asked for again.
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
