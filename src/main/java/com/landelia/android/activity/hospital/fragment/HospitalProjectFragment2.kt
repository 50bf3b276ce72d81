/*
 * Shows one hospital's projects in a two-column staggered grid that loads page by page and can be
 * filtered by item-kind labels. initData first requests the kind list, which fills the label row,
 * and then loads page 1; the recycler's load-more listener fetches the later pages. The label
 * clicks, refreshData and the list callback share pageIndex, ids and listGeneration. A click
 * rebuilds ids and restarts at page 1, and each accepted response replaces or appends adapter data
 * and advances pageIndex. A generation counter drops responses that belong to an earlier refresh.
 */
package com.landelia.android.activity.hospital.fragment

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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind
import wellalia.Project

class HospitalProjectFragment2 : BaseFragment() {

    /**
     * Created in initView and null until then, so the callbacks reach it only through safe calls.
     */
    var storeProjectItemAdapter: StoreProjectItemAdapter? = null

    private var hospitalId: Int = 0
    /**
     * Next page to request: refreshData resets it to 1 and each accepted response moves it one
     * forward, so page 1 replaces the adapter data and later pages append.
     */
    private var pageIndex = 0
    /**
     * Raised on every refresh; a response is applied only if the value captured when its request
     * was built still matches.
     */
    private var listGeneration = 0
    /**
     * Kind ids sent as the filter; when it is empty the request carries no kind ids.
     */
    private var ids = arrayListOf<Int>()

    /**
     * Makes sure a Bundle exists so "hospitalId" can be put into it before the fragment starts;
     * initView falls back to 0 if the key is absent.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_store_project3, null)
        return view
    }

    override fun initView() {
        hospitalId=arguments?.getInt("hospitalId")?:0
        // Two columns with gap handling off, so items are not moved between columns to fill gaps
        // while scrolling.
        val mStaggeredGridLayoutManager = PersistentStaggeredGridLayoutManager(2)
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
        // 16dp converted to pixels, then passed with the column count 2 to the spacing decoration.
        val space = QMUIDisplayHelper.dp2px(activity, 16)
        val spaceItemDecoration = GridSpacingItemDecorationFalls(space, 2)
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.addItemDecoration(spaceItemDecoration)
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.setLayoutManager(mStaggeredGridLayoutManager)
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.setItemAnimator(null)
        storeProjectItemAdapter = StoreProjectItemAdapter(context)
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.setAdapter(storeProjectItemAdapter)
    }

    override fun initData() {
        getItemKindLeveBase()
        refreshData()
    }

    /**
     * Starts the list again from page 1 with the current ids; used on first load and after every
     * label click.
     */
    fun refreshData(){
        pageIndex = 1
        listGeneration++
        projectGetItemList()
    }

    override fun initClick() {
        // Load-more reuses the current pageIndex, which the last accepted response has already
        // advanced.
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.setOnLoadMoreListener { projectGetItemList() }
    }

    private fun projectGetItemList() {
        LogUtils.e("首页项目列表", "刷新")
        // The request carries the current filter and page, the hospital, the where value 2, and
        // the GPS longitude and latitude as strings, with the latitude in the dimensionality
        // field.
        val req = Project.GetItemListReq.newBuilder().addAllKindIds(ids).
        setPage(pageIndex).setSize(MyApplication.pageSize).setReqWhere(2).setHospitalId(hospitalId).setLongitude(LocationUtils.longitudeGps.toString())
            .setDimensionality(LocationUtils.latitudeGps.toString())
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        // Captured now so the callback can tell whether a refresh started after this request was
        // sent.
        val generation = listGeneration
        // The network call runs on the io scheduler, and the callbacks below run on the main
        // thread, where they touch the views.
        val observable = HttpMethodManger.instances.apiService.projectGetItemList(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(
            observable,
            object : ResultCallbackListener<Project.GetItemListResp>() {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onNext(t: Project.GetItemListResp) {
                    // Example: page 3 is in flight with generation 1 when a label click makes
                    // listGeneration 2. The late page-3 response is ignored, so it neither appends
                    // old items nor moves pageIndex away from the new sequence that starts at page
                    // 1.
                    if (generation != listGeneration) return
                    val isSuccess =
                        HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                    // A server error code marks the load-more as failed and leaves pageIndex
                    // unchanged.
                    if (!isSuccess) {
                        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreFail()
                        return
                    }
                    try {
                        val list: List<Project.ProjectBaseItem> = t.dataList
                        // Page 1 replaces the whole adapter content and toggles the empty-state
                        // view; later pages only append.
                        if (pageIndex == 1) {
                            storeProjectItemAdapter?.setData(list)
                            if (list.size == 0) {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                            } else {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                            }
                        } else {
                            storeProjectItemAdapter?.addData(list)
                        }
                        // A short page ends load-more. With a page size of 10, a page of 7 items
                        // ends it, while a page of exactly 10 leaves it open for another request.
                        if (list.size < MyApplication.pageSize) {
                            getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                        } else {
                            getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreComplete()
                        }
                        // Advanced only after a page is applied, so a failed or ignored response
                        // makes the next load-more ask for the same page again.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreFail()
                    // Also closes the dialog that a label click may have shown.
                    loadingDialog?.dismiss()
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        )
    }
    /**
     * Requests the item kinds with kind type 1 and turns them into the label row.
     */
    private fun getItemKindLeveBase() {
        val req =
            Itemkind.GetItemKindLeveBaseReq.newBuilder().setKindType(1).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observable = HttpMethodManger.instances.apiService.getItemKindLeveBase(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(
            observable,
            object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onNext(t: Itemkind.GetItemKindLeveBaseResp) {
                    val isSuccess =
                        HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                    if (!isSuccess) {
                        return
                    }
                    // An empty kind list leaves the label row untouched, so no filter labels
                    // appear.
                    if (t.dataList.size > 0) {
                        // Leading "recommended" label; selecting it clears the kind filter
                        val projectTypeKind = Itemkind.NewItemKind.newBuilder().setKindName("推荐").setKindId(-100).build()
                        val kindList = mutableListOf<Itemkind.NewItemKind>()
                        kindList.add(projectTypeKind)
                        kindList.addAll(t.dataList)
                        getView()?.findViewById<LabelsView>(R.id.labelsView)?.let { setLabelsData(it, kindList) }
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        )
    }

    /**
     * Binds the labels to kinds by name, selects the leading label, and on a click rebuilds ids
     * and reloads from page 1.
     */
    private fun setLabelsData(labelsView: LabelsView, list: MutableList<Itemkind.NewItemKind>) {
        labelsView.setLabels(list, LabelsView.LabelTextProvider<Itemkind.NewItemKind> { label, position, data ->
            data?.kindName.toString()
        })
        // Index 0 is the inserted leading label, which matches the unfiltered list that initData
        // loads.
        labelsView.setSelects(0)
        labelsView.setOnLabelClickListener({ label, data, position ->
            if (position == 0) {
                ids.clear()
                loadingDialog?.show()
                refreshData()
            } else {
                // Cleared first so that filters from earlier clicks never pile up.
                ids.clear()
                val newItemKind = list[position]
                // Only a level-1 kind adds ids, and they come from its grandchildren: a kind with
                // two children that hold 3 and 2 children sends those 5 ids. A kind at any other
                // level sends an empty filter.
                if (newItemKind.kindLeve==1){
                    newItemKind.childrenList.forEach{
                        it.childrenList.forEach {
                            ids.add(it.kindId)
                        }
                    }
                }
                // This dialog is dismissed by the list request's onComplete or onError.
                loadingDialog?.show()
                refreshData()
            }
        })
    }

}
