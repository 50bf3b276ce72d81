/*
 * Shows one doctor's projects in a two-column staggered grid, with category labels above it that
 * filter the list. initView builds the list, initData starts the category request and the first
 * page together, and initClick wires load-more. Each list request reads the shared pageIndex and
 * ids. pageIndex goes up only after a page is applied. requestSeq lets a newer request make older
 * in-flight responses be ignored.
 */
package com.landelia.android.activity.doctor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreProjectItemAdapter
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

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind
import wellalia.Project

class DoctorProjectFragment2 : BaseFragment() {
    private var doctorId: Int = 0
    private var pageIndex: Int = 0
    /**
     * Incremented for each list request. onNext drops any response whose captured number no longer
     * matches, but onError does not check it.
     */
    private var requestSeq: Int = 0
    var storeProjectItemAdapter: StoreProjectItemAdapter? = null
    /**
     * Kind ids sent as the list filter. When empty, no kind ids are sent. A label click rebuilds
     * it before reloading from page 1.
     */
    private val ids = ArrayList<Int>()

    /**
     * Gives the fragment an empty Bundle when none is set, so callers can put doctorId into
     * arguments after construction.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and stored in view, which every later findViewById here reads.
        // Without a parent, the layout root's layout_* attributes are not applied.
        view = layoutInflater.inflate(R.layout.fragment_store_project3, null)
        return view
    }

    override fun initView() {
        // A missing "doctorId" key reads as 0, the same as absent arguments.
        doctorId = arguments?.getInt("doctorId") ?: 0

        val mLayoutManager = PersistentStaggeredGridLayoutManager(2)
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to fill
        // gaps while scrolling.
        mLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        val dp16 = QMUIDisplayHelper.dp2px(activity, 16)
        // The 16dp spacing is laid out for 2 columns, matching the span count above.
        val itemDecoration = GridSpacingItemDecorationFalls(dp16, 2)
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.addItemDecoration(itemDecoration)
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.layoutManager = mLayoutManager
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.itemAnimator = null
        storeProjectItemAdapter = StoreProjectItemAdapter(context)

        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.adapter = storeProjectItemAdapter
    }

    override fun initData() {
        // Both requests run independently, so the first page does not wait for the categories.
        getItemKindLeveBase()

        refreshData()
    }

    fun refreshData() {
        // Page 1 makes onNext replace the adapter data and update the empty-state view, instead of
        // appending.
        pageIndex = 1
        projectGetItemList()
    }

    override fun initClick() {
        // Load-more reuses pageIndex, which the last successful response already advanced to the
        // next page.
        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)
            ?.setOnLoadMoreListener { projectGetItemList() }
    }

    /**
     * 搜索项目列表
     */
    private fun projectGetItemList() {
        LogUtils.e("首页项目列表", "刷新")
        // Captured in the callback to compare against requestSeq when the response arrives.
        val seq = ++requestSeq
        val build: Project.GetItemListReq = Project.GetItemListReq.newBuilder()
                .addAllKindIds(ids)
                .setPage(pageIndex)
                .setSize(MyApplication.pageSize)
                .setReqWhere(3)
                .setDoctorId(doctorId)
                .setLongitude(LocationUtils.longitudeGps.toString())//经度
                .setDimensionality(LocationUtils.latitudeGps.toString())//纬度
                .build()
        // The protobuf request is serialized to bytes and posted as an octet-stream body.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), build.toByteArray())
        val resultCallbackListener: ResultCallbackListener<Project.GetItemListResp> =
                object : ResultCallbackListener<Project.GetItemListResp>() {
                    override fun onError(e: Throwable) {
                        // pageIndex is left as is, so the next load-more asks for the same page
                        // again.
                        view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreFail()
                        loadingDialog?.dismiss()
                        HttpResultCallback.onError(e)
                    }

                    override fun onNext(t: Project.GetItemListResp) {
                        // Example: page 2 is in flight as request 2 when a label click starts
                        // request 3 for page 1. Request 2's reply then arrives with seq 2 ≠ 3 and
                        // is dropped, so it cannot append onto the new list.
                        if (seq != requestSeq) {
                            return
                        }
                        val errCode = t.base.errCode
                        val errMsg = t.base.errMsg
                        val onNext = HttpResultCallback.onNext(errCode, errMsg)
                        // A server-side error code fails this load-more; tapping the row retries
                        // the same page.
                        if (!onNext) {
                            view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreFail()
                            return
                        }

                        try {
                            val list = t.dataList
                            // pageIndex is still the page this response answered, because the
                            // increment comes after.
                            if (pageIndex == 1) {
                                storeProjectItemAdapter?.setData(list)
                                if (list.size == 0) {
                                    view?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                                } else {
                                    view?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                                }
                            } else {
                                storeProjectItemAdapter?.addData(list)
                            }

                            // Example: if pageSize were 10, a page of 7 items ends paging, while a
                            // full 10 allows another load-more.
                            if (list.size < MyApplication.pageSize) {
                                view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                            } else {
                                view?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreComplete()
                            }
                            // If an exception is thrown before this line, pageIndex does not
                            // advance.
                            pageIndex++
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onComplete() {
                        // Dismisses the dialog shown by a label click once the request stream
                        // completes.
                        loadingDialog?.dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                }

        // The call runs on the IO scheduler, and callbacks are delivered on the main thread, so
        // the view updates in onNext run on the UI thread.
        val result: Observable<Project.GetItemListResp> = HttpMethodManger.getInstances().apiService
                .projectGetItemList(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(result, resultCallbackListener)
    }

    /*
    点击项目分类
     */
    private fun getItemKindLeveBase() {
        val build: Itemkind.GetItemKindLeveBaseReq = Itemkind.GetItemKindLeveBaseReq.newBuilder()
                .setKindType(1)
                .build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), build.toByteArray())
        val resultCallbackListener: ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp> =
                object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)
                    }

                    override fun onNext(resp: Itemkind.GetItemKindLeveBaseResp) {
                        val errCode = resp.base.errCode
                        val errMsg = resp.base.errMsg
                        val onNext = HttpResultCallback.onNext(errCode, errMsg)
                        if (!onNext) {
                            return
                        }

                        //加入推荐
                        if (resp.dataList.size > 0) {
                            val label: Itemkind.NewItemKind = Itemkind.NewItemKind.newBuilder()
                                    .setKindName("推荐")
                                    .setKindId(-100)
                                    .build()

                            val list = ArrayList<Itemkind.NewItemKind>()
                            list.add(label)
                            list.addAll(resp.dataList)

                            // If the view is gone by the time the reply arrives, the labels are
                            // skipped.
                            view?.findViewById<LabelsView>(R.id.labelsView)?.let { setLabelsData(it, list) }
                        }

                    }

                    override fun onComplete() {
                        loadingDialog?.dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {

                    }
                }

        val result: Observable<Itemkind.GetItemKindLeveBaseResp> = HttpMethodManger.getInstances().apiService
                .getItemKindLeveBase(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(result, resultCallbackListener)
    }

    private fun setLabelsData(labelsView: LabelsView, list: MutableList<Itemkind.NewItemKind>) {
        // Each label's text is its kindName. The LabelsView index matches the position in list,
        // which the click handler relies on.
        labelsView.setLabels(list, LabelsView.LabelTextProvider<Itemkind.NewItemKind> { _, _, data ->
            data?.kindName.toString()
        })
        // Starts with the recommended label selected, matching the unfiltered first page that
        // initData loads.
        labelsView.setSelects(0)
        labelsView.setOnLabelClickListener { _, _, i ->
            if (i == 0) {
                ids.clear()
                loadingDialog?.show()
                refreshData()
            } else {
                ids.clear()

                val levels = list[i]
                // Only level-1 kinds add ids, and only their grandchildren's kindIds go in, not
                // the kind's own id or its direct children's. Example: two children with 3 and 2
                // children of their own give 5 ids. A kind at any other level leaves ids empty, so
                // the reload is unfiltered.
                if (levels.kindLeve == 1) {
                    val childrenList = levels.childrenList
                    for (levels in childrenList) {
                        for (levels_2 in levels.childrenList) {
                            ids.add(levels_2.kindId)
                        }
                    }
                }

                // Shown before the reload. The list request's onComplete or onError dismisses it.
                loadingDialog?.show()
                refreshData()
            }
        }
    }
}
