/*
 * Shows doctor results for a search key as a paged list. refreshData resets to page 1 and drops
 * pending replies. searchlist posts a protobuf SearchListRequest with kind 4 and the current page.
 * Its callback replaces the list on page 1 or appends to it otherwise, then advances pageIndex.
 * The list's load-more calls searchlist for the next page, and setKey triggers a refresh once the
 * fragment is loaded. Each request's Disposable goes into searchDisposables, which refreshData and
 * onDestroyView clear.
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
import com.landelia.android.activity.search.adapter.SearchDoctorItemAdapter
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
 * 搜索-医生
 */
class SearchDoctorFragment : BaseFragment() {
    var searchKey: String = ""
    /**
     * This is the one-based page of the next request. It is advanced only after a successful reply
     * has been applied.
     */
    private var pageIndex = 1
    private val searchDisposables = CompositeDisposable()
    var searchDoctorItemAdapter: SearchDoctorItemAdapter? = null

    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_search_common, null)
        return view
    }

    fun setKey(key: String) {
        this.searchKey = key
        arguments?.putString("key", key)
        // Before loading, the key is only stored; initView reads it from arguments and initData
        // runs the first search.
        if (isLoaded) {
            refreshData()
        }
    }

    override fun initView() {
        searchKey = arguments?.getString("key") ?: searchKey
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        searchDoctorItemAdapter = SearchDoctorItemAdapter(context)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = searchDoctorItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener { searchlist() }
    }

    override fun onDestroyView() {
        // Cleared before the view is torn down, so no reply reaches callbacks that call
        // getView()!!.
        searchDisposables.clear()
        super.onDestroyView()
    }

    /**
     * 刷新医生数据
     */
    private fun refreshData() {
        // Page 1 makes onNext replace the adapter's data instead of appending.
        pageIndex = 1
        // Replies to the previous key or page would be applied to the new list.
        searchDisposables.clear()
        searchlist()
    }

    /**
     * 搜索method
     */
    private fun searchlist() {
        // When no user is logged in, the request is sent with an empty customer id.
        var accountId = ""
        val isLogin: Boolean = UserTokenManager.isLogin()
        if (isLogin) {
            accountId = UserTokenManager.getAccountMessage()?.accountId.toString()
        }
        LogUtils.e("searchKey2", searchKey)
        // The GPS coordinates are sent as strings built with String.valueOf.
        val request = Appsearch.SearchListRequest.newBuilder()
            .setContent(searchKey)
            .setCustomerId(accountId)
            .setCusLng(java.lang.String.valueOf(LocationUtils.longitudeGps))
            .setCusLat(java.lang.String.valueOf(LocationUtils.latitudeGps))
            .setKind(4)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()
        // The serialized protobuf bytes are sent as an octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        // The request runs on the io scheduler, and results are delivered on the main thread, so
        // the callbacks can touch views.
        val observable: Observable<Appsearch.SearchListResponse> = HttpMethodManger.getInstances().getApiService()
            .searchlist(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Appsearch.SearchListResponse>() {
            override fun onSubscribe(d: Disposable) {
                // Tracking the subscription lets refreshData and onDestroyView cancel it.
                searchDisposables.add(d)
            }
            override fun onNext(response: Appsearch.SearchListResponse) {
                // On a server error code, load-more is marked failed and pageIndex is left
                // unchanged, so the next load-more asks for the same page again.
                if (!HttpResultCallback.Companion.onNext(response.base.errCode, response.base.errMsg)) {
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                    return
                }
                try {
                    val list = response.data.doctorsList
                    if (pageIndex == 1) {
                        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
                        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreComplete()
                        searchDoctorItemAdapter?.setData(list)
                        // An empty first page shows the noData layout; any results hide it.
                        if (list.size == 0) {
                            getView()!!.findViewById<RelativeLayout>(R.id.noData).visibility = View.VISIBLE
                        } else {
                            getView()!!.findViewById<RelativeLayout>(R.id.noData).visibility = View.GONE
                        }
                    } else {
                        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreComplete()
                        searchDoctorItemAdapter?.addData(list)
                    }
                    // A short page means there are no more results. For example, with a page size
                    // of 10, a reply of 7 doctors calls loadMoreEnd and stops further load-more.
                    if (list.size < MyApplication.pageSize) {
                        getView()!!.findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                    }
                    // Runs even after a short page, though load-more has been ended by then.
                    pageIndex++
                } catch (e: Exception) {
                    // If applying the rows throws, the trace is printed and pageIndex is not
                    // advanced.
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.Companion.onError(e)
                // A transport failure also marks load-more as failed, so the user can retry the
                // same page.
                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
            }

            override fun onComplete() {
                // When the stream completes, the loading dialog is dismissed if it exists.
                if (loadingDialog != null) {
                    loadingDialog!!.dismiss()
                }
            }
        })
    }
}
