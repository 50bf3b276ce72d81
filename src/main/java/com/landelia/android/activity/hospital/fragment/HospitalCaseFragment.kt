/*
 * Shows one hospital's case list in a two-column staggered grid and loads it page by page from a
 * protobuf endpoint. initView reads the hospital id and sets up the grid and adapter. initData
 * loads the first page through refreshData, and initClick makes the list's load-more hook fetch
 * the next page. realcaselist builds the request from hospitalId and pageIndex, and its
 * main-thread callback either replaces or appends the adapter data, toggles the empty-state view
 * and tells the list whether more pages remain.
 */
package com.landelia.android.activity.hospital.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.doctor.adapter.OrganizationCaseItemAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentStaggeredGridLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.jingbin.library.ByRecyclerView
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Community

class HospitalCaseFragment : BaseFragment() {

    /**
     * Page the next request asks for. At 1 the response replaces the list instead of being
     * appended, and onNext only raises it after a page has been handled.
     */
    var pageIndex = 1
    var hospitalId: Int = 0
    var organizationCaseItemAdapter: OrganizationCaseItemAdapter? = null

    /**
     * Ensures arguments is a non-null Bundle from construction on, so initView can read
     * "hospitalId" from it, falling back to 0.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_hospital_case, null)
        return view
    }

    @SuppressLint("WrongConstant")
    override fun initView() {
        hospitalId = arguments?.getInt("hospitalId") ?: 0

        val mLayoutManager = PersistentStaggeredGridLayoutManager(2)
        // With GAP_HANDLING_NONE the staggered grid does not move items between columns to close
        // gaps.
        mLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        // 16dp is converted to pixels for the screen density, and the column count of 2 given to
        // the decoration matches the layout manager's span count.
        val spacingPx = QMUIDisplayHelper.dp2px(activity, 16)
        val itemDecoration = GridSpacingItemDecorationFalls(spacingPx, 2)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.addItemDecoration(itemDecoration)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.layoutManager = mLayoutManager
        // With no item animator, changes to the list are not animated.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.itemAnimator = null

        // Adapter
        organizationCaseItemAdapter = OrganizationCaseItemAdapter(context)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.adapter = organizationCaseItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    private fun refreshData() {
        // Resetting to 1 makes the next response replace the adapter data rather than append to
        // it.
        pageIndex = 1
        realcaselist()
    }

    override fun initClick() {
        //上拉加载更多
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.setOnLoadMoreListener { realcaselist() }
    }

    /**
     * 获取机构案例列表
     */
    private fun realcaselist() {
        // MyApplication.pageSize is sent as the page size, and onNext compares against the same
        // value to detect the last page.
        val REQ = Community.RealCaseListReq.newBuilder()
            .setHospitalId(hospitalId.toString())
            .setType(2)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()

        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), REQ.toByteArray())
        val RespCall = object : ResultCallbackListener<Community.RealCaseListResp>() {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                // pageIndex is left unchanged, so the next load-more asks for the same page again.
                getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreFail()
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Community.RealCaseListResp) {
                // When the response's error check returns false, load-more is ended and both the
                // adapter and pageIndex stay untouched.
                val flag = HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                if (!flag) {
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                    return
                }
                try {
                    val dataList = t.dataList
                    if (pageIndex == 1) {
                        organizationCaseItemAdapter?.setData(dataList)
                        if (dataList.size == 0) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                        }
                    } else {
                        organizationCaseItemAdapter?.addData(dataList)
                    }
                    // A short page means nothing follows. With a page size of 10, a page of 7
                    // items calls loadMoreEnd, while a full page of 10 calls loadMoreComplete so
                    // scrolling can fetch page 2.
                    if (dataList.size < MyApplication.pageSize) {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                    } else {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreComplete()
                    }
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The request runs on the IO scheduler and its callbacks arrive on the main thread, so
        // onNext and onError can update views directly.
        val observable: Observable<Community.RealCaseListResp> = HttpMethodManger.getInstances()
            .getApiService()
            .realcaselist(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, RespCall)
    }
}
