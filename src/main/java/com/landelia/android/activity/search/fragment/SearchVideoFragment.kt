/*
 * Runs a paged video search for the key given through setKey and shows the results in a
 * ByRecyclerView that loads more pages on demand. initView restores the key from the arguments and
 * builds the adapter, initData loads page 1, and initClick wires load-more to fetch the next page,
 * so initView must run before the others use the adapter. Each request is a protobuf
 * SearchListRequest posted as an octet-stream body, sent on the IO scheduler and answered on the
 * main thread. Every request and reply shares pageIndex and searchKey, and each reply checks them
 * so results that no longer match are dropped.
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
import com.landelia.android.activity.search.adapter.SearchVideoItemAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.LogUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch

class SearchVideoFragment : BaseFragment() {
    /**
     * Next page to request; refreshData resets it to 1, and it is advanced by one only after a
     * reply has been fully applied.
     */
    private var pageIndex = 1
    var searchVideoItemAdapter: SearchVideoItemAdapter? = null
    /**
     * Current search text sent as the request content; it is also written to the arguments so
     * initView can restore it.
     */
    var searchKey = ""

    /**
     * An empty Bundle lets openType and setKey store values before the fragment is shown.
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
        // view for the lookups below.
        view = layoutInflater.inflate(R.layout.fragment_search_common, null)
        return view
    }

    fun openType(type: Int) {
        if (arguments != null) {
            arguments!!.putInt("type", type)
        }
    }

    fun setKey(key: String) {
        searchKey = key
        if (arguments != null) {
            arguments!!.putString("key", key)
        }
        // While isLoaded is false the key is only stored for initView to read back; once loaded, a
        // new key restarts from page 1 at once.
        if (isLoaded) {
            refreshData()
        }
    }

    override fun initView() {
        searchKey = arguments?.getString("key") ?: ""
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.layoutManager =
            LinearLayoutManager(activity)
        // context!! throws if the fragment is not attached when this runs.
        searchVideoItemAdapter = SearchVideoItemAdapter(context!!)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = searchVideoItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    /**
     * Each load-more call requests pageIndex, which the previous successful reply has already
     * advanced.
     */
    override fun initClick() {
        (getView()?.findViewById<View>(R.id.recyclerView) as ByRecyclerView).setOnLoadMoreListener { searchlist() }
    }

    private fun refreshData() {
        // Starting again at page 1 makes the next applied reply replace the list instead of
        // appending to it.
        pageIndex = 1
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
        // Snapshot of the key and page this request was built for, compared in onNext against the
        // fields as they stand when the reply arrives.
        val requestKey = searchKey
        val requestPage = pageIndex
        // Kind is fixed at 6; the current pageIndex and MyApplication.pageSize are sent with the
        // key and the GPS coordinates as strings.
        val searchRequest =
            Appsearch.SearchListRequest.newBuilder().setContent(searchKey).setCustomerId(accountId)
                .setCusLng(LocationUtils.longitudeGps.toString())
                .setCusLat(LocationUtils.latitudeGps.toString()).setKind(6)
                .setPage(pageIndex)
                .setSize(MyApplication.pageSize)
                .build()
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            searchRequest.toByteArray()
        )
        val observer: ResultCallbackListener<Appsearch.SearchListResponse> =
            object : ResultCallbackListener<Appsearch.SearchListResponse>() {
                // No Disposable is kept, so a request is never cancelled when the key changes; the
                // check in onNext covers that.
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(response: Appsearch.SearchListResponse) {
                    // Drops a reply whose key or page no longer match: if setKey runs while page 2
                    // is in flight, pageIndex becomes 1, requestPage 2 differs, and the old page
                    // is not appended to the new list.
                    if (requestKey != searchKey || requestPage != pageIndex) {
                        return
                    }
                    // A false result from the shared check counts as a failed page and marks the
                    // load-more footer failed.
                    if (!HttpResultCallback.onNext(
                            response.base.errCode,
                            response.base.errMsg
                        )
                    ) {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                        return
                    }
                    try {
                        val dataItemList = response.data.videosList
                        // Page 1 stops the refresh indicator, replaces the adapter data and
                        // toggles the noData view; later pages append.
                        if (pageIndex == 1) {
                            getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                                .setRefreshing(false)
                            // A load-more dropped as stale never completed its footer.
                            getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView)
                                .loadMoreComplete()
                            searchVideoItemAdapter?.setData(dataItemList)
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
                            searchVideoItemAdapter?.addData(dataItemList)
                        }
                        // A short page ends paging: with pageSize 10, a reply of 7 items calls
                        // loadMoreEnd so no further load-more is requested.
                        if (dataItemList.size < MyApplication.pageSize) {
                            getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                        }
                        // Advanced only here, so a rejected or thrown reply leaves pageIndex
                        // unchanged and the next load-more asks for the same page again.
                        pageIndex++
                    } catch (e: Exception) {
                        // A missing view makes the getView()!! calls throw; the exception is only
                        // printed and the list keeps its state.
                        e.printStackTrace()
                    }
                }

                // Network or parse errors go to the shared handler and mark the load-more footer
                // failed; no key or page check is made here.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                }

                // Dismisses the loading dialog if one is set; this also runs for replies dropped
                // as stale.
                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        // Work is subscribed on IO and delivered on the main thread, so the view calls in onNext
        // run on the UI thread.
        val observable: Observable<Appsearch.SearchListResponse> =
            HttpMethodManger.getInstances().getApiService().searchlist(requestBody)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

}
