/*
 * Shows a paged two-column staggered list of store projects, filtered by city and item kind, with
 * a row of kind labels above it. initData reads the city, requests the kind tree to build the
 * labels, and requests the first page; tapping a label rebuilds the kind id filter and refreshes.
 * Every list request captures requestSeq, so only replies for the latest refresh reach the
 * adapter, and pageIndex is reset on refresh and advanced after each applied page so load-more
 * fetches the next one. The list's scroll idle state is passed on through scrollStateCallback.
 */
package com.landelia.android.activity.mainFragment.storeFragment3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreProjectItemAdapter
import com.landelia.android.activity.mainFragment.callback.ScrollStateCallback
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.recyclerview.stickyrv.ChildRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentStaggeredGridLayoutManager
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind
import wellalia.Project

class StoreProjectFragment3() : BaseFragment() {
    /**
     * refresh on the master condition
     * loading more in pageIndex>1
     *
     */
    private var pageIndex : Int = 0
    var storeProjectItemAdapter: StoreProjectItemAdapter? = null
    /**
     * City sent with every list request; it comes from arguments in initData or from setCityCode.
     */
    private var currentCityId : Int = 0
    /**
     * Kind ids sent as the list filter; label clicks rebuild it, and position 0 leaves it empty so
     * requests carry no kind ids.
     */
    private val ids = ArrayList<Int>()
    /**
     * Bumped by each refresh; a reply whose captured value no longer matches is dropped, so a late
     * reply for an older city or filter can't overwrite the list.
     */
    private var requestSeq : Int = 0

    /**
     * Gives the fragment a non-null bundle, so setCityCode can store the city before initData
     * reads it back.
     */
    init {
        arguments = Bundle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        view = layoutInflater.inflate(R.layout.fragment_store_project3, null)
        return view
    }

    override fun initView() {
        // Two columns with gap handling off, so items are not moved between spans after layout.
        val staggeredGridLayoutManager = PersistentStaggeredGridLayoutManager(2)
        staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        val spacing = QMUIDisplayHelper.dp2px(activity, 16)
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.addItemDecoration(GridSpacingItemDecorationFalls(spacing,2))
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.layoutManager = staggeredGridLayoutManager
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.itemAnimator = null

        storeProjectItemAdapter = StoreProjectItemAdapter(context!!)

        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.adapter = storeProjectItemAdapter

    }

    override fun initData() {
        // getInt yields 0 when no city has been stored yet.
        currentCityId = arguments?.getInt("currentCityId") ?: 0
        // The label request and the first page request run concurrently; nothing orders their
        // replies.
        getItemKindLeveBase()
        refreshData()
    }

    /**
     * The city is kept in arguments even when refreshData returns early because the fragment is
     * not attached, so a later initData picks it up.
     */
    fun setCityCode(currentCityId : Int){
        this.currentCityId = currentCityId
        arguments?.putInt("currentCityId",currentCityId)
        refreshData()
    }

    fun refreshData(){
        // Returns without touching pageIndex or requestSeq when not attached, so nothing is
        // requested.
        if(!isAttach)
            return
        /**
         * 刷新
         */
        pageIndex = 1
        // Invalidates any list request still in flight before the new page-1 request is sent.
        requestSeq++
        projectGetItemList()
    }

    fun rollTop(){
        if(!isAttach)
            return
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)!!.scrollToPosition(0)
    }

    override fun initClick() {
        // Load-more reuses the current pageIndex and requestSeq; if a refresh starts before its
        // reply arrives, that reply is dropped.
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.setOnLoadMoreListener(object :
            me.jingbin.library.ByRecyclerView.OnLoadMoreListener {
            override fun onLoadMore() {
                /**
                 * 加载更多
                 */
                projectGetItemList()
            }

        })

        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)!!.addOnScrollListener(scrollListener)
    }

    var scrollStateCallback : ScrollStateCallback? = null

    private val scrollListener : RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Reports true only when scrolling has stopped, false while dragging or settling.
            scrollStateCallback?.onState(newState == RecyclerView.SCROLL_STATE_IDLE)
        }
    }

    private fun projectGetItemList() {
        LogUtils.e("首页项目列表","刷新")
        // Captured now and compared when the reply arrives, to detect a newer refresh.
        val seq = requestSeq
        // Latitude is sent in the dimensionality field and longitude in its own field, both as
        // strings.
        val request = Project.GetItemListReq.newBuilder()
            .addAllKindIds(ids)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .setReqWhere(1)
            .setCityId(currentCityId)
            .setLongitude(LocationUtils.longitudeGps.toString())
            .setDimensionality(LocationUtils.latitudeGps.toString())
            .build()
        // The protobuf bytes are posted raw as an octet-stream body.
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )
        // The call runs on the io scheduler and its callbacks run on the main thread, so the views
        // below can be touched directly.
        val observable = HttpMethodManger.getInstances().apiService
            .projectGetItemList(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Project.GetItemListResp>() {
            override fun onNext(value: Project.GetItemListResp) {
                // Stale reply from before the latest refresh; ignored without touching the list or
                // the footer.
                if (seq != requestSeq) {
                    return
                }
                // A server error code ends load-more so the footer stops asking for pages;
                // pageIndex stays as it was.
                if (!HttpResultCallback.onNext(
                        value.base.errCode,
                        value.base.errMsg
                    )
                ) {
                    /**
                     * 加载更多
                     */
                    view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)!!.loadMoreEnd()
                    return
                }

                try {

                    val dataList = value.dataList

                    // Page 1 replaces the adapter data and shows the empty view only when it has
                    // no items; later pages are appended.
                    if(pageIndex ==1){
                        storeProjectItemAdapter?.setData(dataList)
                        if(dataList.size == 0){
                            view?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                        }else{
                            view?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                        }
                    }else{
                        storeProjectItemAdapter?.addData(dataList)
                    }

                    // A short page means no more data: with a page size of 10, a reply of 7 items
                    // ends load-more, while 10 items leaves it open for another page.
                    if(dataList.size < MyApplication.pageSize){
                        /**
                         * 加载更多
                         */
                        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                    }else{
                        /**
                         * 加载更多
                         */
                        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreComplete()
                    }

                    // Advanced only after a page is applied: a refresh sends page 1, its reply
                    // moves pageIndex to 2, and the next load-more asks for page 2.
                    pageIndex++
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }

            // Also closes the dialog shown by a label click; pageIndex is not advanced, so a
            // retried load-more asks for the same page.
            override fun onError(e: Throwable) {
                loadingDialog?.dismiss()
                /**
                 * 加载更多
                 */
                view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)!!.loadMoreFail()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    /**
     * Fetches the kind tree for kind type 1 that feeds the label row.
     */
    private fun getItemKindLeveBase() {
        val request = Itemkind.GetItemKindLeveBaseReq.newBuilder()
            .setKindType(1)
            .build()

        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )
        val observable = HttpMethodManger.getInstances().apiService
            .getItemKindLeveBase(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
            override fun onNext(value: Itemkind.GetItemKindLeveBaseResp) {
                if (!HttpResultCallback.onNext(
                        value.base.errCode,
                        value.base.errMsg
                    )
                ) {
                    return
                }
                // Labels are built only when kinds come back; a fixed first label with kind id
                // -100 is placed at position 0, before the server's kinds.
                if(value.dataList.size >0){
                    val defaultItem = Itemkind.NewItemKind.newBuilder()
                        .setKindName("推荐")
                        .setKindId(-100)
                        .build()

                    val newList = java.util.ArrayList<Itemkind.NewItemKind>()

                    newList.add(defaultItem)

                    newList.addAll(value.dataList)

                    setLabelsData(view?.findViewById<LabelsView>(R.id.labelsView)!!,newList)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }



    /**
     * Shows each kind's name as a label, selects the first one, and turns each click into a new
     * kind filter plus a refresh with the loading dialog shown.
     */
    private fun setLabelsData(labelsView : LabelsView, list: List<Itemkind.NewItemKind>) {
        labelsView.setLabels(list
        ) { _, _, data ->
            data?.kindName.toString()
        }
        labelsView.setSelects(0)
        labelsView.setOnLabelClickListener { _, _, position ->
            if(position == 0){
                ids.clear()
                loadingDialog?.show()
                refreshData()
            }else{
                ids.clear()
                // Indexes into the same list that built the labels, so a position always maps to
                // its kind.
                val item = list[position]
                // Only a level-1 kind collects filter ids, taken from its grandchildren: two
                // children with three children each give six ids; a kind of any other level leaves
                // the filter empty.
                if(item.kindLeve == 1){
                    for (secondLevel in item.childrenList) {
                        for (thirdLevel in secondLevel.childrenList) {
                            ids.add(thirdLevel.kindId)
                        }
                    }
                }
                LogUtils.e("ids",ids.toString())
                loadingDialog?.show()
                refreshData()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in initClick.
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)!!.removeOnScrollListener(scrollListener)
    }

    var myFragmentCallback: MyFragmentCallback? = null
}
