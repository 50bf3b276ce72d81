/*
 * Shows a two-column staggered list of store projects, filtered by kind ids, city and sort code,
 * and loaded page by page through a protobuf request. initView builds the list and the two filter
 * popups, and initClick wires the filter buttons and load-more. Picking a city or sort option
 * updates the shared filter state and then calls refreshData. refreshData resets paging to page 1
 * and bumps a generation counter, so responses to requests made under older filters are dropped.
 * The ids must be set, by initView or setDataIds, before any load, because the request reads them
 * with !!.
 */
package com.landelia.android.activity.store.fragment.levelFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.mainFragment.adapter.StoreProjectItemAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.CityPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.SortFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Project

class StoreProjectsFragment : BaseFragment() {

    var myFragmentCallback: MyFragmentCallback? = null

    /**
     * Next page to request. refreshData sets it to 1 before loading, and only a successful,
     * current response increments it.
     */
    private var pageIndex = 0
    /**
     * Each request captures this value, and onNext ignores a response whose captured value no
     * longer matches. For example, page 2 is requested under generation 3, the user then picks a
     * city, and generation becomes 4, so the page 2 reply is discarded.
     */
    private var loadGeneration = 0
    /**
     * Kind ids sent as kindIds. projectGetItemList dereferences this with !!, so it must be
     * assigned before the first load.
     */
    var ids: IntArray? = null
    var storeProjectItemAdapter: StoreProjectItemAdapter? = null

    var cityPopView: CityPopView? = null
    /**
     * Taken from the selected city's cityCode and sent as cityId.
     */
    private var currentCityId = 0
    var sortFiltratePopView: SortFiltratePopView? = null
    /**
     * Code of the chosen sort entry (0 to 7 in the list below), sent as sortType. It starts at 0,
     * which matches the preselected first entry.
     */
    var selectFiltrateCode = 0

    /**
     * Makes sure a Bundle exists, so setDataIds has somewhere to store ids and initView has
     * something to read them from.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        view = layoutInflater.inflate(R.layout.fragment_store_projects, null)
        return view
    }

    override fun initView() {
        // Falls back to an empty array, so the later ids!! cannot throw when no ids were passed
        // in.
        ids = arguments?.getIntArray("ids") ?: intArrayOf()

        val selectCity = LocationUtils.getSelectCityMsg()
        // setSelectCityMsg uses getView()!!, so this must run after the view exists.
        setSelectCityMsg(selectCity)

        val layoutManager = PersistentStaggeredGridLayoutManager(2)
        // With no gap handling, items are not moved between columns to fill gaps.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        // 16dp spacing for 2 columns, which matches the span count given to the layout manager.
        val mItemDecoration = GridSpacingItemDecorationFalls(QMUIDisplayHelper.dp2px(activity, 16), 2)
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.addItemDecoration(
            mItemDecoration
        )

        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.layoutManager = layoutManager
        // Turns off item animations, so replacing or appending data is not animated.
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.itemAnimator = null

        storeProjectItemAdapter = StoreProjectItemAdapter(context)
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.adapter = storeProjectItemAdapter

        initFiltrateView()
    }

    /**
     * Lets a caller swap the kind ids. The ids are kept in arguments and the list reloads from
     * page 1, but the reload happens only when the fragment is attached.
     */
    fun setDataIds(ids: IntArray) {
        arguments?.putSerializable("ids", ids)
        this.ids = ids
        refreshData()
    }

    override fun initData() {
        refreshData()
    }

    /**
     * Names longer than 4 characters are cut to their first 4 characters plus "...". A 6-character
     * name, for example, is shown as 7 characters. The !! throws if the view has not been created
     * yet.
     */
    private fun setSelectCityMsg(selectCity: SelectCityModel) {
        currentCityId = selectCity.cityCode

        val cityNameNew = if (selectCity.cityName.length > 4) {
            selectCity.cityName.substring(0, 4) + "..."
        } else {
            selectCity.cityName
        }

        getView()!!.findViewById<TextView>(R.id.filtrateText1).text = cityNameNew
    }

    /**
     * When either popup closes, it resets both buttons and dismisses the other popup. Choosing an
     * option changes the filter state and triggers a fresh load.
     */
    private fun initFiltrateView() {
        cityPopView = CityPopView(requireActivity())
        cityPopView?.cityPopViewCallback = object : CityPopView.CityPopViewCallback {
            override fun onSelectIndex(model: SelectCityModel) {
                setSelectCityMsg(model)
                refreshData()
            }

            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
            }
        }
        cityPopView?.init()

        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.init()
        // The first entry is marked as selected to match selectFiltrateCode's initial 0. The third
        // field of each entry is the code that is passed back as sortType.
        val sortFiltrateList = arrayListOf(
            FiltrateModel(true, "智能排序", 0),
            FiltrateModel(false, "销量最高", 1),
            FiltrateModel(false, "好评优先", 2),
            FiltrateModel(false, "离我最近", 3),
            FiltrateModel(false, "案例最多", 4),
            FiltrateModel(false, "价格最低", 5),
            FiltrateModel(false, "价格最高", 6),
            FiltrateModel(false, "点击最多", 7),
        )
        sortFiltratePopView?.sortFiltrateAdapter?.setData(sortFiltrateList)
        sortFiltratePopView?.sortFiltrateView1Callback = object : SortFiltratePopView.SortFiltrateView1Callback {

            override fun onSelectIndex(title: String, code: Int) {
                getView()?.findViewById<TextView>(R.id.filtrateText3)?.text = title
                selectFiltrateCode = code
                refreshData()
            }

            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
            }
        }
    }

    /**
     * Returns both filter buttons to the unselected look: black text, the sanjiao2 icon and no
     * flip. It runs before one button is highlighted and whenever a popup closes.
     */
    private fun resetFiltrateButton() {
        getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0.0f
        getView()?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 0.0f
    }

    /**
     * Raising the generation invalidates any request still in flight. Setting page 1 makes onNext
     * replace the adapter data instead of appending to it.
     */
    fun refreshData() {
        if (isAttach) {
            loadGeneration++
            pageIndex = 1
            projectGetItemList()
        }
    }

    override fun initClick() {
        // Notifies myFragmentCallback with true, then highlights this button with red text and the
        // sanjiao3 icon flipped 180 degrees on X, and anchors the city popup to it.
        getView()!!.findViewById<LinearLayout>(R.id.filtrateBt1).setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)

            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 180.0f
            cityPopView?.show(getView()!!.findViewById(R.id.filtrateBt1))
        }
        // Same sequence as the city button, but for the sort button and its popup.
        getView()!!.findViewById<LinearLayout>(R.id.filtrateBt3).setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)

            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 180.0f
            sortFiltratePopView?.show(getView()!!.findViewById(R.id.filtrateBt3))
        }

        // Requests the current pageIndex, which was already advanced by the last success.
        // Load-more does not bump the generation, so a refresh during it discards its result.
        getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.setOnLoadMoreListener {
            projectGetItemList()
        }

    }

    private fun projectGetItemList() {
        val generation = loadGeneration
        // Built only for logging. Ids [3, 5], for example, give "3 ,5 ,".
        var idsText = ""
        for (i in ids!!) {
            idsText += "$i ,"
        }

        LogUtils.e("s请求", idsText)

        // Page and size drive paging. The coordinates are sent as strings, with latitude going
        // into the dimensionality field.
        val request1 = Project.GetItemListReq.newBuilder()
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .setReqWhere(4)
            .addAllKindIds(ids?.asList()) //kindId的集合
            .setSortType(selectFiltrateCode)
            .setCityId(currentCityId) //城市Id
            .setLongitude(LocationUtils.longitudeGps.toString()) //经度
            .setDimensionality(LocationUtils.latitudeGps.toString()) //纬度
            .build()

        // The body is the raw serialized protobuf bytes.
        val rBody = RequestBody.create(MediaType.parse("application/octet-stream"), request1.toByteArray())

        val apiCallback = object : ResultCallbackListener<Project.GetItemListResp>() {
            override fun onError(e: Throwable) {
                // Puts the list's load-more into its failed state before the shared error handling
                // runs.
                getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreFail()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss() //隐藏加载框
            }

            override fun onNext(t: Project.GetItemListResp) {
                // Drops stale responses before they can touch the adapter or pageIndex.
                if (generation != loadGeneration) return
                // When the shared result check returns false, no data is applied and load-more is
                // ended.
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    try {
                        val dataList = t.dataList

                        // Page 1 replaces the list and shows the empty view only when nothing came
                        // back. Later pages are appended.
                        if (pageIndex == 1) {
                            storeProjectItemAdapter?.setData(dataList)
                            if (dataList.size == 0) {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                            } else {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                            }
                        } else {
                            storeProjectItemAdapter?.addData(dataList)
                        }

                        // A short page is treated as the last one. With a page size of 20, for
                        // example, 13 items end load-more, while 20 items leave it open for a
                        // further page.
                        if (dataList.size < MyApplication.pageSize) {
                            getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                        } else {
                            getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreComplete()
                        }

                        // Advanced only here, so a failed or stale load retries the same page.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    getView()?.findViewById<ChildRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                }
            }

            override fun onSubscribe(d: Disposable) {
            }
        }

        // The network call runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can update views directly.
        val observable = HttpMethodManger.instances.apiService.projectGetItemList(rBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, apiCallback)

    }

}
