/*
 * Shows one paged list of search results for the current key, sending a protobuf-encoded request
 * and rendering the reply through SearchCyclopediaMaterialsAdapter. Both setKey and initData go
 * through refreshData, which resets to page 1 and bumps requestGeneration before calling
 * searchlist; load-more calls searchlist directly with the current pageIndex. Replies are handled
 * on the main thread: page 1 replaces the adapter data and toggles the empty view, later pages
 * append. pageIndex advances only after a reply is applied, and a reply whose captured generation
 * is out of date is ignored.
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch

class MaterialsWikiFragment : BaseFragment() {
    /**
     * Created in initView, so it is null until then and every use goes through ?.
     */
    var searchCyclopediaMaterialsAdapter: SearchCyclopediaMaterialsAdapter? = null
    /**
     * One-based page to request next; refreshData resets it to 1 and each applied reply adds one.
     */
    private var pageIndex: Int = 1
    /**
     * Bumped on every refresh; each request captures it so that a reply to an older search can be
     * recognised.
     */
    private var requestGeneration = 0
    /**
     * Stored both here and in arguments; initView reads arguments first and falls back to this
     * field.
     */
    var searchKey: String = ""
    /**
     * Guarantees arguments exists, so setKey can put the key into it even before the first search
     * runs.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    /**
     * Before isLoaded is true this only stores the key and the first search waits for initData;
     * afterwards it starts a new page-1 search at once.
     */
    fun setKey(key: String) {
        searchKey = key;
        arguments?.putString("key", key)
        if (isLoaded) {
            refreshData()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_search_common, null)
        return view
    }
    override fun initView() {
        searchKey = arguments?.getString("key") ?: searchKey
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        searchCyclopediaMaterialsAdapter = SearchCyclopediaMaterialsAdapter(context!!)
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = searchCyclopediaMaterialsAdapter
    }
    override fun initData() {
        refreshData()
    }
    override fun initClick() {
        // Load-more requests the current pageIndex, which the last applied reply has already
        // advanced, so a failed page is asked for again on retry.
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setOnLoadMoreListener {
            searchlist()
        }
        searchCyclopediaMaterialsAdapter?.callback = (object : SearchCyclopediaMaterialsAdapter.SearchCMAndCICallback {
            override fun onCallback(model: Appsearch.SearchListWikiMateAndIns) {
                WikiDetailActivity.StartForCM(context!!, model.wikiId.toString())
            }
        })
    }
    /**
     * Both fields must change before searchlist runs, because searchlist captures them when it
     * builds the request.
     */
    private fun refreshData() {
        pageIndex = 1
        requestGeneration++
        searchlist()
    }

    private fun searchlist() {
        // Anonymous users send an empty customer id.
        var accountId = ""
        if (UserTokenManager.isLogin()) {
            accountId = UserTokenManager.getAccountMessage()?.accountId.toString()
        }

        LogUtils.e("searchKey2", searchKey)
        // Captured at send time and compared in onNext to drop replies from superseded searches.
        val generation = requestGeneration
        val request = Appsearch.SearchListRequest.newBuilder()
                .setContent(searchKey)
                .setCustomerId(accountId)
                .setCusLng(LocationUtils.longitudeGps.toString())
                .setCusLat(LocationUtils.latitudeGps.toString())
                .setKind(3)
                .setWikiKind(1)
                .setPage(pageIndex)
                .setSize(MyApplication.pageSize)
                .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val httpResultCallback = object : ResultCallbackListener<Appsearch.SearchListResponse?>() {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Appsearch.SearchListResponse) {
                // Example: a search for "a" goes out with generation 1, then setKey("b") raises it
                // to 2; the late "a" reply sees 1 != 2 and changes nothing.
                if (generation != requestGeneration) return
                // When this check returns false, the reply is treated as a failed load and
                // pageIndex stays unchanged.
                if (!HttpResultCallback.onNext(t!!.base.errCode, t.base.errMsg)) {
                    view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                    return
                }

                try {
                    val materialsList: List<Appsearch.SearchListWikiMateAndIns> = t.data.wmatesList

                    // Page 1 also ends any refresh state and replaces all items, so results from a
                    // previous key disappear.
                    if (pageIndex == 1) {
                        view?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshing(false)
                        view?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.loadMoreComplete()
                        searchCyclopediaMaterialsAdapter?.setData(materialsList)
                        if (materialsList.size == 0) {
                            view?.findViewById<RelativeLayout>(R.id.noData)!!.setVisibility(View.VISIBLE)
                        } else {
                            view?.findViewById<RelativeLayout>(R.id.noData)!!.setVisibility(View.GONE)
                        }
                    } else {
                        view?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.loadMoreComplete()
                        searchCyclopediaMaterialsAdapter?.addData(materialsList)
                    }
                    // A short page is taken as the last one: with a pageSize of 20 and 7 items,
                    // load-more stops; a full page of exactly 20 leaves it on, so the next request
                    // may come back empty.
                    if (materialsList.size < MyApplication.pageSize) {
                        view?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.loadMoreEnd()
                    }
                    // Skipped when an exception is thrown above, so that page is requested again.
                    pageIndex += 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Transport errors leave pageIndex as it was, so the footer retry asks for the same
            // page.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
            }

            override fun onComplete() {
                // Under RxJava's contract this runs only after a normal completion, not after
                // onError.
                loadingDialog?.dismiss()
            }
        }
        val observable = HttpMethodManger.getInstances()
                .apiService
                .searchlist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // 开始调用接口，链接被观察者与观察者
        HttpMethodManger.getInstances()
                .start(observable, httpResultCallback)
    }
}
