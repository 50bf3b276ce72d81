/*
 * Shows paged question search results with HomeQuestionsHotItemAdapter in a ByRecyclerView,
 * posting the search key as a protobuf body to the search endpoint. setKey keeps the key in the
 * fragment arguments and, once loaded, calls refreshData to restart at page 1 under a new
 * generation number. Load-more calls reuse the current generation, and onNext ignores any response
 * whose captured generation is no longer current. The question list from the response is passed
 * through SearchSynthesizeHeadView.convertQuestionList, and the result replaces or extends the
 * adapter data depending on the page.
 */
package com.landelia.android.activity.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.HomeQuestionsHotItemAdapter
import com.landelia.android.activity.search.view.SearchSynthesizeHeadView
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.LogUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch

class SearchQuestionFragment : BaseFragment() {

    //  问题首页 适配器
    var homeQuestionsHotItemAdapter: HomeQuestionsHotItemAdapter? = null
    /**
     * Page sent in the next request; it is incremented only after a response has been applied, so
     * failures repeat the same page.
     */
    private var pageIndex = 1
    /**
     * Incremented on every refresh so that responses to earlier searches can be recognised and
     * ignored.
     */
    private var searchGeneration = 0
    var searchKey: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_search_common, null)
        return view
    }

    /**
     * Creates the arguments bundle if absent, which setKey and initView both rely on to carry the
     * key.
     */
    init {
        if (arguments == null) arguments = Bundle()
    }

    /**
     * Before the fragment reports isLoaded(), the key is only stored; the first search runs later
     * through initData.
     */
    fun setKey(key: String) {
        searchKey = key
        arguments?.putString("key", key)
        if (isLoaded()) refreshData()
    }

    override fun initView() {
        // Prefers the key stored in arguments, so a key set before the view was created is not
        // lost.
        searchKey = arguments?.getString("key") ?: searchKey
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.layoutManager = LinearLayoutManager(activity)
        homeQuestionsHotItemAdapter = HomeQuestionsHotItemAdapter(context!!, "")
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.adapter = homeQuestionsHotItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        // Each load-more event calls searchlist with the current pageIndex and the current
        // generation.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!
            .setOnLoadMoreListener { searchlist() }
    }

    private fun refreshData() {
        pageIndex = 1
        searchGeneration++
        searchlist()
    }

    // 搜索问题列表
    private fun searchlist() {
        // An empty customer id is sent when nobody is logged in.
        val customerId = if (UserTokenManager.isLogin()) {
            UserTokenManager.getAccountMessage()?.accountId.toString()
        } else {
            ""
        }
        LogUtils.e("searchKey2", searchKey)
        // Captured before the request is built; a refresh that happens while this request is in
        // flight makes it stale.
        val generation = searchGeneration
        // Same request shape as the other search lists, with kind 2 and the current page and page
        // size.
        val searchRequest = Appsearch.SearchListRequest.newBuilder()
            .setContent(searchKey)
            .setCustomerId(customerId)
            .setCusLng(LocationUtils.longitudeGps.toString())
            .setCusLat(LocationUtils.latitudeGps.toString())
            .setKind(2)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            searchRequest.toByteArray()
        )
        // Subscribes on the io scheduler and observes on the main thread, so the callbacks below
        // can touch the views.
        val observable = HttpMethodManger.getInstances().apiService.searchlist(
            body
        ).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(
            observable, object :
                ResultCallbackListener<Appsearch.SearchListResponse>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onComplete() {
                    loadingDialog?.dismiss()
                }

                // The footer shows a load failure; pageIndex stays put, so retrying loads the same
                // page.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                }

                override fun onNext(t: Appsearch.SearchListResponse) {
                    // A response from a search older than the latest refresh is discarded without
                    // touching the list.
                    if (generation != searchGeneration) {
                        return
                    }
                    // If the base error code is rejected, the footer reports failure and the page
                    // is not counted.
                    if (!HttpResultCallback.onNext(
                            t.getBase().getErrCode(),
                            t.getBase().getErrMsg()
                        )
                    ) {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                        return
                    }
                    try {
                        // The converted list is what the adapter receives, and its size drives the
                        // no-data and end-of-list checks.
                        val data = SearchSynthesizeHeadView.convertQuestionList(t.data.questionsList)
                        if (pageIndex == 1) {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshing(false)
                            // A load-more dropped as stale never completed its footer.
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.loadMoreComplete()
                            homeQuestionsHotItemAdapter?.setData(data)
                            // Zero results on page 1 shows noData; any results hide it, undoing an
                            // earlier empty search.
                            if (data.size == 0) {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)!!.visibility = View.VISIBLE
                            } else {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)!!.visibility = View.GONE
                            }
                        } else {
                            // Later pages are appended after completing the footer's loading
                            // state.
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.loadMoreComplete()
                            homeQuestionsHotItemAdapter?.addData(data)
                        }
                        // 不足一页，没有更多数据
                        if (data.size < MyApplication.pageSize) {

                            // A short page means the server has nothing further, for example 4
                            // results against a page size of 10.
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!
                                .loadMoreEnd()
                        }
                        pageIndex++
                    } catch (e: Exception) {
                        // Only logged; pageIndex is not incremented, so the next load-more repeats
                        // this page.
                        e.printStackTrace()
                    }
                }
            }
        )
    }
}
