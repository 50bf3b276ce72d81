/*
 * Shows a paged list of comments fetched for the user id passed in the fragment's arguments,
 * growing through the refresh layout's load-more gesture. initView builds the adapter that
 * initData, initClick and the response handler all go through through the nullable
 * storeEvaluateItemAdapter field. initData stores userId and requests page 1. Each response is
 * converted by the adapter, replaces the list on page 1 or is appended otherwise, and then
 * advances pageIndex. The shared pageIndex field is the only link between successive requests.
 */
package com.landelia.android.activity.me.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.HintDialog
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

class MyCenterHomeEvaluateFragment: BaseFragment(),
    OnRefreshListener, OnLoadMoreListener {

    var storeEvaluateItemAdapter: StoreEvaluateItemAdapter? = null
    private var hintDialog: HintDialog? = null
    /**
     * Next page to request: set to 1 by refreshData and incremented only after a successful
     * response has been applied, so a failed load-more retries the same page.
     */
    var pageIndex = 1
    private var userId = ""

    override fun onCreateView(

        inflater:  LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent and stored in the base fragment's view, which
        // every later findViewById call reads.
        this.view = layoutInflater.inflate(R.layout.fragment_me_center_home_evaluate,null)
        return view
    }

    override fun initView() {
        // Pull-to-refresh is turned off, so in practice only load-more calls back into this
        // fragment, even though onRefresh is still registered.
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(false)
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnRefreshListener(this)
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener(this)

        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity as Context)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.isFocusableInTouchMode = false
        storeEvaluateItemAdapter = StoreEvaluateItemAdapter(context)
        storeEvaluateItemAdapter?.isEdit = true
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = storeEvaluateItemAdapter
    }

    override fun initData() {
        // Kotlin's toString on a null String? gives the text "null", so a missing argument becomes
        // that text rather than an empty value.
        userId = arguments?.getString("userId").toString()
        refreshData()
    }

    override fun initClick() {
        storeEvaluateItemAdapter?.storeEvaluateItemAdapterCallback = (object: StoreEvaluateItemAdapter.StoreEvaluateItemAdapterCallback {
            override fun onClickCallback(model: StoreEvaluateItemModel) {

            }
        })

        storeEvaluateItemAdapter?.evaluateItemEditCallback = (object: StoreEvaluateItemAdapter.EvaluateItemEditCallback {
            override fun onEdit() {

            }

            override fun onDelete() {

            }
        })
    }

    /**
     * The dialog is created and configured on the first call only; later calls reuse the same
     * instance and just show it again.
     */
    fun showHintDialog() {
        if ( hintDialog == null ) {
            hintDialog = HintDialog(requireActivity())
            hintDialog?.init()
            hintDialog?.setData("提示","您确定要删除评价吗？","取消","确定")
            hintDialog?.setHintDialogCallback(object: HintDialog.HintDialogCallback {
                override fun onLeftClickCallback() {

                }

                override fun onRightClickCallback() {

                }
            })
        }
        hintDialog?.show()
    }

    /**
     * Restarts from page 1, so the next response replaces the list instead of appending.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getitemcommentlist()
    }

    private fun refreshData() {
        pageIndex = 1
        getitemcommentlist()
    }

    private fun getitemcommentlist() {
        // The request carries the current pageIndex and the app-wide page size; both are read when
        // this runs, not when the response arrives.
        val req = Comment.GetItemCommentListReq.newBuilder()
            .setPage(pageIndex)
            .setType(3)
            .setTargetId(userId)
            .setSize(MyApplication.pageSize)
            .build()
        // The protobuf message is sent as raw serialized bytes in the request body.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        // The call runs on the IO scheduler and results are delivered on the main thread, so the
        // adapter and views below are touched only on the UI thread.
        HttpMethodManger.instances.start(
            HttpMethodManger.instances.apiService.getitemcommentlist(requestBody)
            .subscribeOn( Schedulers.io() )
            .unsubscribeOn( Schedulers.io() )
            .observeOn( AndroidSchedulers.mainThread() ),
            object : ResultCallbackListener<Comment.GetItemCommentListResp>( ) {
                override fun onSubscribe(d: Disposable) {
                }
                override fun onError(e: Throwable) {
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    HttpResultCallback.onError(e)
                }
                override fun onNext(t: Comment.GetItemCommentListResp) {
                    // When the base result check returns false, both refresh indicators are
                    // stopped and the page is neither applied nor counted.
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                        return
                    }
                    try {
                        val data = storeEvaluateItemAdapter?.convertData(t.infosList) ?: ArrayList<StoreEvaluateItemModel>()
                        // Example: the first response arrives with pageIndex 1 and replaces the
                        // list, then pageIndex becomes 2; the next load-more requests page 2,
                        // appends it, and leaves pageIndex at 3.
                        if ( pageIndex == 1 ) {
                            storeEvaluateItemAdapter?.setData(data)
                        } else {
                            storeEvaluateItemAdapter?.addData(data)
                        }
                        // Receives the converted page and the page number before it is advanced,
                        // together with the refresh layout and the empty-state view.
                        CommonRefreshDataMake.refreshData(view?.findViewById(R.id.smartRefreshLayout),view?.findViewById(R.id.noData),data,pageIndex)
                        pageIndex++
                    } catch (e: Exception) { e.printStackTrace() }
                }
                override fun onComplete() {
                    // The loading dialog is dismissed only on completion; the error path above
                    // stops the refresh indicators but does not dismiss it.
                    loadingDialog?.dismiss()
                }
            })
    }

}
