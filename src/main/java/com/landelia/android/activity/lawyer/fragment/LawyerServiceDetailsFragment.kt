/*
 * Shows a paged list of service records for one serverBillId in a recycler view with load-more.
 * initData or setData supplies the id, refreshData resets to page 1 and cancels any pending
 * request, and getlawserverrecord sends a protobuf request whose response either replaces the list
 * (page 1) or appends to it. The pageIndex and recordDisposable fields are shared by refresh,
 * load-more and teardown. The reply button opens the reply screen, and a "LawyerReplySuccess"
 * event reloads the list.
 */
package com.landelia.android.activity.lawyer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.lawyer.LawyerServiceReplyActivity
import com.landelia.android.activity.lawyer.adapter.LSFragmentDetailsAdapter
import com.landelia.android.activity.mainFragment.callback.ScrollStateCallback
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.recyclerview.stickyrv.ChildRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Law

class LawyerServiceDetailsFragment : BaseFragment() {

    var lawyerServiceDetailsAdapter: LSFragmentDetailsAdapter? = null
    private var kindIdList = ArrayList<String>()

    /**
     * Next page to request. It starts at 1, is reset by refreshData, and advances only after a
     * successful response has been applied.
     */
    private var pageIndex = 1
    /**
     * Subscription of the latest request, kept so refreshData and onDestroyView can cancel it.
     */
    private var recordDisposable: Disposable? = null
    /**
     * A value of 0 means no bill has been set, and initData then skips loading.
     */
    var serverBillId = 0
    private var currentCityId = 0
    var scrollStateCallback: ScrollStateCallback? = null
    var myFragmentCallback: MyFragmentCallback? = null

    /**
     * Creates an empty arguments Bundle up front so setData always has a bundle to write the id
     * into for initData to read later.
     */
    init {
        arguments = Bundle()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_lawyer_service_details, null)
        return view
    }

    override fun initView() {
        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.layoutManager = PersistentLayoutManager(context)
        lawyerServiceDetailsAdapter = LSFragmentDetailsAdapter(context)
        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.adapter = lawyerServiceDetailsAdapter
    }

    override fun initData() {

        // Bundle.getInt returns 0 for a missing key, so an absent id falls into the no-load case.
        serverBillId = arguments?.getInt("serverBillId") ?: 0
        if (serverBillId != 0)
            refreshData()
    }


    /**
     * 刷新数据
     */
    fun refreshData() {
        // Calls made before attach do nothing. setData still stores the id, so initData can load
        // it later.
        if (isAttach) {
            // Cancelling first stops an older page response from arriving after pageIndex is reset
            // and being appended to the fresh list.
            recordDisposable?.dispose()
            pageIndex = 1
            getlawserverrecord()
        }
    }


    fun setData(serverBillId: Int) {
        // The field is qualified because the parameter shadows it.
        this@LawyerServiceDetailsFragment.serverBillId = serverBillId
        arguments?.putInt("serverBillId", serverBillId)
        refreshData()
    }


    override fun initClick() {
        // Load-more reuses the same request. pageIndex already points at the next page because the
        // previous success incremented it.
        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.setOnLoadMoreListener {
            getlawserverrecord()
        }
        requireView().findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).addOnScrollListener(scrollListener)

        requireView().findViewById<TextView>(R.id.replyBt).setOnClickListener {
            LawyerServiceReplyActivity.Start(context, serverBillId)
        }
    }



    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // Reloads from page 1 after a reply so the new record appears.
        if (messageEvent?.code == "LawyerReplySuccess") {
            refreshData()
        }
    }

    /**
     * 监听RecyclerView滑动
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // RecyclerView滑动状态
            scrollStateCallback?.onState(newState == RecyclerView.SCROLL_STATE_IDLE)
        }
    }

    /**
     * 获取服务列表
     */
    private fun getlawserverrecord() {
        val build = Law.GetLawServerRecordReq.newBuilder()
                .setPage(pageIndex)
                .setServerBillId(serverBillId)
                .setSize(MyApplication.pageSize)
                .build()
        // Sends the serialized protobuf bytes as a raw octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), build.toByteArray())
        val resultCallbackListener = object : ResultCallbackListener<Law.GetLawServerRecordResp>() {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onError(e: Throwable) {
                getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.loadMoreFail()
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {
                recordDisposable = d
            }

            override fun onNext(t: Law.GetLawServerRecordResp) {

                // When the shared handler rejects the error code, load-more is ended so no further
                // page is requested.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    requireView().findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).loadMoreEnd()
                    return
                }
                try {
                    val lawyerServiceList = t.dataList

                    // The first page replaces the adapter data, shows the total and scrolls to the
                    // top. The empty placeholder shows only when that page is empty.
                    if (pageIndex == 1) {
                        requireView().findViewById<TextView>(R.id.totalText).text = "共 ${t.total} 条"
                        lawyerServiceDetailsAdapter?.setData(lawyerServiceList)
                        requireView().findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).scrollToPosition(0)
                        if (lawyerServiceList.size == 0) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                        }
                    } else {
                        lawyerServiceDetailsAdapter?.addData(lawyerServiceList)
                    }
                    // A short page means there is no more data. For example, with pageSize 10, 7
                    // items ends load-more while 10 items allows another request. If the total is
                    // an exact multiple of the page size, one extra request returns 0 items and
                    // then ends load-more.
                    if (lawyerServiceList.size < MyApplication.pageSize) {
                        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.loadMoreEnd()
                    } else {
                        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.loadMoreComplete()
                    }
                    // Incremented only after the page has been applied, so a failed request
                    // retries the same page.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The request runs on the io scheduler, and results are delivered on the main thread
        // because onNext updates views.
        val observable = HttpMethodManger.getInstances().apiService.
        getlawserverrecord(body).
        subscribeOn(Schedulers.io()).
        unsubscribeOn(Schedulers.io()).
        observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }


    override fun onDestroyView() {
        // Cancels any in-flight request before the view is torn down, so its callbacks do not run
        // against a destroyed view.
        recordDisposable?.dispose()
        super.onDestroyView()
        requireView().findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).removeOnScrollListener(scrollListener)
    }
}
