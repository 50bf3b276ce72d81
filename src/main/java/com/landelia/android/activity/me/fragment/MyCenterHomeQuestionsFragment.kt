/*
 * Shows a paged list of one account's home page questions and opens a question's details when an
 * entry is tapped. initView sets up the refresh layout with pull-to-refresh off and load-more on,
 * and attaches the adapter. initData reads the account id and loads the first page. Every load
 * goes through gethomepagequestionlist, which serializes a protobuf request with the current
 * pageIndex, sends it on the io scheduler and handles the reply on the main thread. A reply either
 * replaces the adapter's data (page 1) or is appended to it, then pageIndex advances, so pageIndex
 * is the state shared by the refresh, load-more and reply paths.
 */
package com.landelia.android.activity.me.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.me.adapter.MyCenterHomeQuestionsAdapter
import com.landelia.android.activity.questionsDetails.QuestionsDetailsActivity2
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer

class MyCenterHomeQuestionsFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    private var myCenterHomeQuestionsAdapter: MyCenterHomeQuestionsAdapter? = null
    /**
     * Next page to request, counting from 1. refreshData resets it to 1, and it advances only
     * after an accepted reply, so a failed load-more asks for the same page again.
     */
    private var pageIndex: Int = 1
    /**
     * Account whose questions are listed. initData sets it from the arguments before the first
     * request reads it.
     */
    private var userId = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        view = layoutInflater.inflate(R.layout.fragment_me_center_home_questions, null)
        return view
    }

    override fun initView() {
        // Pull-to-refresh is off, so in practice only load-more gestures reach this fragment from
        // the layout; the first page is still loaded by refreshData from initData.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(this)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadMoreListener(this)

        view!!.findViewById<RecyclerView>(R.id.recyclerView)
            .layoutManager = LinearLayoutManager(activity)

        view!!.findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false

        // The adapter is created here. initClick uses a ?. call on it, so the tap callback is
        // attached only if this has already run.
        myCenterHomeQuestionsAdapter = MyCenterHomeQuestionsAdapter(context)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter =
            myCenterHomeQuestionsAdapter
    }

    override fun initData() {
        // If the arguments or the key are missing, calling toString on the null value gives the
        // text "null", and that text becomes the account id sent in requests.
        userId = arguments?.getString("userId").toString()

        refreshData()
    }

    override fun initClick() {
        // Tapping a question opens its detail screen and passes the question id as a string.
        myCenterHomeQuestionsAdapter?.myCenterHomeQuestionsAdapterCallback = (object :
            MyCenterHomeQuestionsAdapter.MyCenterHomeQuestionsAdapterCallback {
            override fun onClickCallback(model: Customer.HomePageQuestion) {
                QuestionsDetailsActivity2.Start(
                    context,
                    model.id.toString()
                )
            }

        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more requests pageIndex as it stands, which already points past the last page
        // shown.
        gethomepagequestionlist()
    }

    private fun refreshData() {
        // Resetting to 1 makes the next reply replace the list instead of being appended to it.
        pageIndex = 1

        gethomepagequestionlist()
    }

    private fun gethomepagequestionlist() {
        // 获取ta的问诊列表
        val gethomepagequestionlistReq =
            Customer.GetHomePageQuestionListReq.newBuilder().setPage(pageIndex)
                .setAccountId(userId).setSize(MyApplication.pageSize).build()
        // The body is the raw protobuf bytes, sent with a binary media type.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            gethomepagequestionlistReq.toByteArray()
        )

        val getHomePageQuestionListObserver =
            object : ResultCallbackListener<Customer.GetHomePageQuestionListResp>() {
                override fun onNext(gethomepagequestionlistResp: Customer.GetHomePageQuestionListResp) {
                    // When the shared result check rejects the error code, both the refresh and
                    // load-more indicators are stopped so the layout does not stay busy, and
                    // pageIndex is left unchanged.
                    if (!HttpResultCallback.onNext(
                            gethomepagequestionlistResp.base.errCode,
                            gethomepagequestionlistResp.base.errMsg
                        )
                    ) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            ?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            ?.finishLoadMore()
                        return
                    }

                    try {
                        val list = gethomepagequestionlistResp.dataList

                        // Example: the first reply arrives with pageIndex 1 and replaces the list,
                        // so pageIndex becomes 2. The next load-more sends page 2, its items are
                        // appended, and pageIndex becomes 3.
                        if (pageIndex == 1) {
                            myCenterHomeQuestionsAdapter?.setData(list)
                        } else {
                            myCenterHomeQuestionsAdapter?.addData(list)
                        }

                        // Passes the layout, the empty-state view, this page's items and its index
                        // to the shared helper. This happens before the increment, so the helper
                        // receives the index of the page just loaded.
                        CommonRefreshDataMake.refreshData(
                            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                            view?.findViewById<View>(R.id.noData),
                            list, pageIndex
                        )

                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    // On a transport error both indicators are stopped and pageIndex stays as it
                    // is, then the shared error handler runs.
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        ?.finishLoadMore()
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    // Dismisses the base class's loading dialog if there is one; nothing in this
                    // fragment shows it.
                    loadingDialog?.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                }
            }

        // The network call runs on the io scheduler, and the callbacks run on the main thread
        // because they update views.
        val observableGetHomePageQuestionList: Observable<Customer.GetHomePageQuestionListResp> =
            HttpMethodManger.getInstances()!!.apiService.gethomepagequestionlist(
                body
            )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances()!!
            .start(observableGetHomePageQuestionList, getHomePageQuestionListObserver)
    }
}
