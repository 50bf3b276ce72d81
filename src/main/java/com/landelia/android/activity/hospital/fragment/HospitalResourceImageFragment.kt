/*
 * Shows a hospital's image URLs in a two-column staggered grid with pull-to-refresh, loaded from a
 * protobuf endpoint. initView wires the refresh layout, grid and adapter, initData runs the first
 * load, and initClick opens a preview of the adapter's whole list at the tapped position. Each
 * load sends a serialized request for hospitalId and type, runs the call on the IO scheduler and
 * handles the reply on the main thread. There, the comma-separated URL string is split and either
 * replaces or extends the adapter list. pageIndex is shared between loads: refreshData resets it
 * to 1 and a successful reply advances it.
 */
package com.landelia.android.activity.hospital.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.hospital.adapter.HospitalResourceImageAdapter
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Hospital

class HospitalResourceImageFragment : BaseFragment(), OnLoadMoreListener, OnRefreshListener {

    /**
     * Read each time a request is built, so hospitalId and type should be assigned before initData
     * triggers the first load; both default to 0.
     */
    var hospitalId: Int = 0
    var type: Int = 0
    var hospitalResourceImageAdapter: HospitalResourceImageAdapter? = null
    /**
     * Next page to load; it decides in onNext whether the adapter list is replaced or appended to,
     * and is set to requestedPage + 1 only after a successful reply.
     */
    var pageIndex = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the root element's layout attributes are not resolved
        // against container.
        view = layoutInflater.inflate(R.layout.fragment_hospital_resource_image, null)
        return view
    }

    override fun initView() {
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(this)
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(this)

        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true) //是否启用下拉刷新功能
        getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false) //是否启用上拉加载功能

        //瀑布流
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = manager
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.isFocusableInTouchMode = false
        // 16dp converted to pixels for the screen density, for example 48px at density 3, and
        // passed with a span count of 2 to match the manager's two columns.
        val spaceHeight: Int = QMUIDisplayHelper.dp2px(activity, 16)
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(GridSpacingItemDecorationFalls(spaceHeight, 2))
        hospitalResourceImageAdapter =
            HospitalResourceImageAdapter(context)
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = hospitalResourceImageAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        hospitalResourceImageAdapter?.hospitalResourceImageAdapterCallback =
            object : HospitalResourceImageAdapter.HospitalResourceImageAdapterCallback {
                override fun onClickCallback(data: String, position: Int) {
                    // The full adapter list is passed rather than the clicked string, so the
                    // preview can page through every image starting at position; if the list is
                    // null, the elvis return leaves the callback without opening anything.
                    PreviewMainActivity.StartForAllImage(
                        context,
                        position,
                        hospitalResourceImageAdapter?.list ?: return
                    )
                }
            }
    }

    /**
     * Left empty; load-more is switched off in initView, so the layout is not expected to call
     * this.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        pageIndex = 1
        getImgSorMvs()
    }

    /**
     * 获取图片或mv
     */
    private fun getImgSorMvs() {
        val getHospitalImgsOrMvsReq =
            Hospital.GetHospitalImgsOrMvsReq.newBuilder()
                .setHospitalId(hospitalId)
                .setType(type)
                .setFileType(1)
                .build()
        // The protobuf bytes are sent raw with an octet-stream type, and the reply is read as
        // GetHospitalImgsOrMvsResp.
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            getHospitalImgsOrMvsReq.toByteArray()
        )

        val requestedPage = pageIndex
        val observer = object : ResultCallbackListener<Hospital.GetHospitalImgsOrMvsResp>() {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Both finish calls are made because this path does not track whether a refresh or
                // a load-more started the request, so whichever indicator is running stops.
                getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Hospital.GetHospitalImgsOrMvsResp) {
                // errCode and errMsg are checked first; on false the adapter keeps its current
                // items and only the indicators are stopped.
                val result = HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                if (!result) {
                    getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    getView()?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    return
                }
                val mData = arrayListOf<String>()
                // An empty or null imgUrls leaves mData empty instead of splitting into a single
                // blank entry; "a.jpg,b.jpg" yields two URLs.
                if (!t.imgUrls.isNullOrEmpty()) {
                    mData.addAll(t.imgUrls.split(","))
                }
                try {
                    // Page 1 replaces the adapter list and later pages append to it, using the
                    // page that was requested when this request started.
                    if (requestedPage == 1) {
                        hospitalResourceImageAdapter?.setData(mData)
                    } else {
                        hospitalResourceImageAdapter?.addData(mData)
                    }
                    //刷新
                    CommonRefreshDataMake.refreshData(
                        getView()?.findViewById(R.id.refreshLayout),
                        getView()?.findViewById(R.id.noData),
                        mData,
                        requestedPage
                    )
                    // Reached only if the adapter and refresh updates above did not throw, so a
                    // failed update leaves pageIndex unchanged.
                    pageIndex = requestedPage + 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onSubscribe(d: Disposable) {
            }
        }
        // subscribeOn moves the network call to the IO pool, and observeOn delivers onNext and
        // onError on the main thread, where the observer touches views.
        val observable = HttpMethodManger.getInstances().apiService
            .getImgSorMvs(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

}
