/*
 * Loads the user's order comment items page by page into a pull-to-refresh list, and is open so
 * HaveEvaluateFragment can swap in its own layout, request type and adapter. initData reads the
 * arguments and calls refreshData, which resets pageIndex to 1 and sends
 * GetMyOrderCommentItemListReq; load-more sends the same request for the current pageIndex. On
 * success, showPage replaces the list for page 1 or appends for later pages, CommonRefreshDataMake
 * updates the refresh layout and the no-data view, and pageIndex moves on. The event code
 * "CommentSuccessAndRefreshData" restarts the list from page 1.
 */
package com.landelia.android.activity.storeEvaluate.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.storeEvaluate.adapter.StoreNoEvaluateItemAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Comment

/**
 * 待评价: the user's order items to review, one page at a time. Arguments: "orderId" and "type"
 * (1: every order's items still to review, 0: the items of the one order, reviewed or not).
 * HaveEvaluateFragment shows the reviewed ones the same way.
 */
open class NoEvaluateFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {

    var storeNoEvaluateItemAdapter: StoreNoEvaluateItemAdapter? = null
    /**
     * The next page to request. It is raised only after a page has been handled without error, so
     * a failed load-more asks for the same page again.
     */
    var pageIndex = 1
    private var orderId = ""
    private var type = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // layoutId is read here, so a subclass's override decides which layout is inflated; there
        // is no parent, so root layout parameters from XML are not applied.
        this.view = layoutInflater.inflate(layoutId, null)
        return view
    }

    override fun initView() {
        // This fragment is both the refresh listener and the load-more listener.
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnRefreshListener(this)
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener(this)

        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity as Context)
        // createAdapter runs once here; each version also keeps the adapter in its own field so
        // showPage can reach it.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = createAdapter()
    }

    /**
     * The four open members below, layoutId, requestType, createAdapter and showPage, are the
     * hooks HaveEvaluateFragment overrides.
     */
    protected open val layoutId = R.layout.fragment_store_no_evaluate

    /**
     * The default request type is the one read from the arguments; HaveEvaluateFragment always
     * returns 2 instead.
     */
    protected open fun requestType() = type

    protected open fun createAdapter(): RecyclerView.Adapter<*> =
        StoreNoEvaluateItemAdapter(requireContext()).also { storeNoEvaluateItemAdapter = it }

    protected open fun showPage(data: List<Comment.ItemCommentInfo>, first: Boolean) {
        if (first) storeNoEvaluateItemAdapter?.setData(data) else storeNoEvaluateItemAdapter?.addData(data)
    }

    override fun initData() {
        // A missing "orderId" is sent as an empty string.
        orderId = arguments?.getString("orderId") ?: ""
        // A missing "type", or one that is not an Int, falls back to 0.
        type = arguments?.getSerializable("type") as? Int ?: 0
        refreshData()
    }

    override fun initClick() {
    }

    /**
     * A review written on StoreWriteEvaluateActivity moves its item from to-review to reviewed.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // Codes other than "CommentSuccessAndRefreshData" leave the list unchanged.
        when (messageEvent?.code) {
            "CommentSuccessAndRefreshData" -> refreshData()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more does not touch pageIndex, so it requests whatever page the last success left
        // it at.
        getmyordercommentitemlist()
    }

    private fun refreshData() {
        // The page is reset before the request, so the response is treated as the first page and
        // replaces the list.
        pageIndex = 1
        getmyordercommentitemlist()
    }

    private fun getmyordercommentitemlist() {
        val req = Comment.GetMyOrderCommentItemListReq.newBuilder()
            .setOrderId(orderId)
            .setType(requestType())
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()
        // The protobuf request is sent as raw bytes in an application/octet-stream body.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        HttpMethodManger.instances.start(
            HttpMethodManger.instances.apiService.getmyordercommentitemlist(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            object : ResultCallbackListener<Comment.GetMyOrderCommentItemListResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    // Both the refresh and the load-more spinners are stopped, since either one
                    // may be in progress.
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    HttpResultCallback.onError(e)
                }

                override fun onNext(t: Comment.GetMyOrderCommentItemListResp) {
                    // When HttpResultCallback.onNext rejects the base code and message, the
                    // spinners stop and no page is shown.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                        return
                    }
                    try {
                        val data = t.infosList
                        // Page 1 replaces the list and later pages are appended: after a refresh,
                        // page 1 replaces the list, pageIndex becomes 2, and the next load-more
                        // appends page 2.
                        showPage(data, pageIndex == 1)
                        CommonRefreshDataMake.refreshData(view?.findViewById(R.id.smartRefreshLayout), view?.findViewById(R.id.noData), data, pageIndex)
                        // The index moves on only after showPage and CommonRefreshDataMake have
                        // both returned without throwing.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            })
    }
}
