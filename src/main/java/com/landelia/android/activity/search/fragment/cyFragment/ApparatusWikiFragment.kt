/*
 * Searches wiki entries page by page for the key given through setKey, lists them in a
 * ByRecyclerView, and opens WikiDetailActivity with an entry's wikiId when it is tapped. initView
 * restores the key and creates the adapter, initData loads page 1, and initClick attaches
 * load-more and the item callback, so initView must run before initClick or the callback is
 * silently not set. The subscription of every request is kept in one CompositeDisposable. Clearing
 * it on refresh and on destroy cancels replies that would otherwise land in the wrong list or a
 * destroyed fragment. The load-more path and each reply share pageIndex.
 */
package com.landelia.android.activity.search.fragment.cyFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.WikiDetailActivity
import com.landelia.android.activity.search.adapter.SearchCyclopediaMaterialsAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.LogUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch

/**
 * 设备百科
 */
class ApparatusWikiFragment : BaseFragment() {
    /**
     * Created in initView; until then it is null and the safe calls on it do nothing.
     */
    var searchCyclopediaMaterialsAdapter: SearchCyclopediaMaterialsAdapter? = null
    /**
     * Page sent by the next request; set to 1 on refresh and incremented after each applied reply.
     */
    private var pageIndex = 1
    var searchKey = ""
    /**
     * Holds the Disposable of each in-flight search so refreshData and onDestroy can cancel them
     * together; clear() leaves it usable for later requests, unlike dispose().
     */
    private val disposables = CompositeDisposable()

    /**
     * An empty Bundle lets setKey store the key before the fragment is shown.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflater parameter is not used; the layout is inflated with no parent and kept in
        // view for later lookups.
        view = layoutInflater.inflate(R.layout.fragment_search_common, null)
        return view
    }

    fun setKey(key: String) {
        searchKey = key
        if (arguments != null) {
            arguments!!.putString("key", key)
        }
        // Before loading, the key is only stored for initView to read back; after loading, a new
        // key restarts from page 1.
        if (isLoaded) {
            refreshData()
        }
    }

    override fun initView() {
        searchKey = arguments?.getString("key") ?: ""
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(activity)
        // context!! throws if the fragment is not attached when initView runs.
        searchCyclopediaMaterialsAdapter =
            SearchCyclopediaMaterialsAdapter(context!!)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter =
            searchCyclopediaMaterialsAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun onDestroy() {
        // Cancels pending searches before teardown so no reply touches the view afterwards.
        disposables.clear()
        super.onDestroy()
    }

    override fun initClick() {
        (getView()?.findViewById<View>(R.id.recyclerView) as ByRecyclerView).setOnLoadMoreListener { searchlist() }
        // Relies on initView having built the adapter; if it were still null this assignment would
        // be skipped.
        searchCyclopediaMaterialsAdapter?.callback = (object :
            SearchCyclopediaMaterialsAdapter.SearchCMAndCICallback {
            override fun onCallback(model: Appsearch.SearchListWikiMateAndIns) {
                // Passes the tapped entry's wikiId as a string; context!! throws if the fragment
                // has been detached.
                WikiDetailActivity.StartForCI(context!!, model.wikiId.toString())
            }
        })
    }

    private fun refreshData() {
        // Restarting at 1 makes the next applied reply replace the list rather than append to it.
        pageIndex = 1
        // Replies to the previous key or page would be applied to the new list.
        disposables.clear()
        searchlist()
    }

    /**
     * 搜索列表
     */
    private fun searchlist() {
        // The customer id is empty when no user is logged in.
        val accountId = if (UserTokenManager.isLogin()) {
            UserTokenManager.getAccountMessage()?.accountId.toString()
        } else {
            ""
        }
        LogUtils.e("searchKey2", searchKey)
        // Kind 3 and wiki kind 2 are fixed; the key, GPS coordinates as strings, the current
        // pageIndex and MyApplication.pageSize vary per request.
        val searchRequest =
            Appsearch.SearchListRequest.newBuilder().setContent(searchKey).setCustomerId(accountId)
                .setCusLng(LocationUtils.longitudeGps.toString())
                .setCusLat(LocationUtils.latitudeGps.toString()).setKind(3).setWikiKind(2)
                .setPage(pageIndex)
                .setSize(MyApplication.pageSize)
                .build()
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            searchRequest.toByteArray()
        )
        val observer: ResultCallbackListener<Appsearch.SearchListResponse> =
            object : ResultCallbackListener<Appsearch.SearchListResponse>() {
                // Registering each subscription here is what lets disposables.clear() cancel it
                // later.
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
                // No key or page check is made; this relies on refreshData having cleared the
                // earlier subscriptions before the new request starts.
                override fun onNext(response: Appsearch.SearchListResponse) {
                    if (!HttpResultCallback.onNext(
                            response.base.errCode,
                            response.base.errMsg
                        )
                    ) {
                        // A false result from the shared check counts as a failed page and marks
                        // the load-more footer failed.
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                        return
                    }
                    try {
                        val dataItemList = response.data.winssList
                        // Page 1 stops the refresh indicator and resets the footer, since a
                        // load-more cleared by refreshData never finished it, then replaces the
                        // data and toggles noData.
                        if (pageIndex == 1) {
                            getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                                .setRefreshing(false)
                            getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                                .loadMoreComplete()
                            searchCyclopediaMaterialsAdapter?.setData(dataItemList)
                            if (dataItemList.size == 0) {
                                getView()!!.findViewById<RelativeLayout>(R.id.noData).visibility =
                                    View.VISIBLE
                            } else {
                                getView()!!.findViewById<RelativeLayout>(R.id.noData).visibility =
                                    View.GONE
                            }
                        } else {
                            getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                                .loadMoreComplete()
                            searchCyclopediaMaterialsAdapter?.addData(dataItemList)
                        }
                        // A short page ends paging: with pageSize 10, a reply of 4 items calls
                        // loadMoreEnd so no further load-more is requested.
                        if (dataItemList.size < MyApplication.pageSize) {
                            getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                        }
                        // Advanced only after the page is applied, so a rejected or thrown reply
                        // leaves the next load-more asking for the same page.
                        pageIndex++
                    } catch (e: Exception) {
                        // A missing view makes the getView()!! calls throw; the exception is only
                        // printed and pageIndex stays as it was.
                        e.printStackTrace()
                    }
                }

                // Errors go to the shared handler and mark the load-more footer failed.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                }

                override fun onComplete() {
                    // Dismisses the loading dialog if one is set.
                    loadingDialog?.dismiss()
                }
            }
        // Work is subscribed on IO and delivered on the main thread, so the view updates in onNext
        // run on the UI thread.
        val observable: Observable<Appsearch.SearchListResponse> =
            HttpMethodManger.getInstances().getApiService().searchlist(requestBody)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

}
