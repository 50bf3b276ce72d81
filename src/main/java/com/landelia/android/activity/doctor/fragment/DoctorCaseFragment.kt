/*
 * Shows a paged two-column staggered grid of real cases for one employee, whose id comes from the
 * doctorId argument. initView sets up the grid, spacing and adapter, initData loads page 1, and
 * the load-more listener fetches later pages. Each request is a protobuf RealCaseListReq sent as
 * an octet-stream body. The reply handler replaces or appends data depending on pageIndex, toggles
 * the empty view, and ends or completes load-more. pageIndex is advanced only after a reply is
 * handled without error, so a failed page is requested again with the same index.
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
import com.landelia.android.activity.doctor.adapter.OrganizationCaseItemAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentStaggeredGridLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

/**
 * 实拍案例
 */
class DoctorCaseFragment : BaseFragment() {
    /**
     * Employee id sent in every request; stays 0 when the argument is absent.
     */
    var doctorId: Int = 0
    var organizationCaseItemAdapter: OrganizationCaseItemAdapter? = null


    /**
     * 刷新页码
     */
    var pageIndex: Int = 1


    /**
     * Creates an empty Bundle when none was set, so arguments is non-null from construction
     * onward.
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

        // The returned view becomes what getView() gives, which every findViewById lookup below
        // depends on.
        view = layoutInflater.inflate(R.layout.fragment_doctor_case, null)

        return view
    }


    override fun initView() {


        // getInt returns 0 for a missing key, the same result as a missing bundle.
        doctorId = arguments?.getInt("doctorId") ?: 0


        // Two spans; GAP_HANDLING_NONE stops the manager from moving items between columns to fill
        // gaps.
        val layoutManager = PersistentStaggeredGridLayoutManager(2)
        layoutManager.gapStrategy =
            StaggeredGridLayoutManager.GAP_HANDLING_NONE
        // 16 dp spacing converted to pixels, for a 2-column grid.
        val gridSpacingItemDecoration = GridSpacingItemDecorationFalls(
            QMUIDisplayHelper.dp2px(
                activity,
                16
            ), 2
        )


        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.addItemDecoration(
            gridSpacingItemDecoration
        );


        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.setLayoutManager(
            layoutManager
        );


        // With no item animator, the full-list notifications from the adapter redraw without
        // change animations.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.setItemAnimator(null);


        organizationCaseItemAdapter =
            OrganizationCaseItemAdapter(context)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.setAdapter(
            organizationCaseItemAdapter
        );


    }

    override fun initData() {

        refreshData()
    }

    /**
     * Resetting to page 1 makes the reply handler replace the list instead of appending.
     */
    private fun refreshData() {
        pageIndex = 1
        realcaselist()
    }

    override fun initClick() {


        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.run {

            // Each load-more uses the current pageIndex, which the previous handled reply already
            // advanced.
            setOnLoadMoreListener {
        realcaselist()

            }
        }


    }

    private fun realcaselist() {

        // Type is fixed at 1, and the page size from MyApplication.pageSize is the same value the
        // reply handler uses to detect the last page.
        val request =
            Community.RealCaseListReq.newBuilder().setEmployeeId(doctorId.toString())
                .setType(1)
                .setPage(pageIndex).setSize(MyApplication.pageSize).build()

        // The serialized protobuf bytes are sent as a raw octet-stream body.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )

        val observer: ResultCallbackListener<Community.RealCaseListResp> =
            object : ResultCallbackListener<Community.RealCaseListResp>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(data: Community.RealCaseListResp) {
                    // When HttpResultCallback.onNext rejects the error code, load-more is ended
                    // and pageIndex is not advanced.
                    if (!HttpResultCallback.onNext(data.base.errCode, data.base.errMsg)) {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                        return
                    }
                    try {
                        val list = data.dataList

                        // Page 1 replaces the list and shows noData only when it is empty; later
                        // pages only append.
                        if (pageIndex == 1) {
                            organizationCaseItemAdapter?.setData(list)


                            if (list.size == 0) {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility =
                                    View.VISIBLE
                            } else {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility =
                                    View.GONE
                            }
                        } else {
                            organizationCaseItemAdapter?.addData(list)
                        }
                        // A short page means no more data. For example, with a page size of 10, a
                        // reply of 7 items ends load-more, while 10 items allows another request.
                        if (list.size < MyApplication.pageSize) {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreEnd()
                        } else {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreComplete()
                        }

                        // Skipped if anything above throws, in which case the next load-more asks
                        // for the same page again.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(t: Throwable) {
                    // pageIndex is left unchanged here, so a retried load-more repeats the same
                    // page.
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerViews)?.loadMoreFail()
                    HttpResultCallback.onError(t)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        // The request runs on the io scheduler, and the observer callbacks run on the main thread,
        // where the view updates above must happen.
        val observable = HttpMethodManger.getInstances()!!.apiService
            .realcaselist(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances()!!
            .start(observable, observer)
    }

}
