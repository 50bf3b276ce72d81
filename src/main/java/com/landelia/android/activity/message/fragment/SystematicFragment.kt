/*
 * Lists system notifications, requested as kind 2, in a ByRecyclerView with pull-to-refresh and
 * paging. pageIndex and requestSerial are the shared state: a refresh sets the page back to 1 and
 * starts a new generation, and each query captures that generation so late replies are discarded.
 * Replies are decoded through SystematicItemAdapter.convert, with page 1 replacing the list and
 * showing the noData view when it is empty, and later pages appending. The page counter only moves
 * forward when a reply holds a full pageSize of rows.
 */
package com.landelia.android.activity.message.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.message.adapter.SystematicItemAdapter
import com.landelia.android.activity.message.model.SystematicModel
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.view.MyRefreshHeaderView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Message

class SystematicFragment : BaseFragment() {
    /**
     * Index sent with each query; kept at the current page until a full page arrives.
     */
    private var pageIndex = 1
    /**
     * Incremented only by refreshData; compared against the value captured per request.
     */
    private var requestSerial = 0
    private var systematicItemAdapter: SystematicItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_systematic, null)
        return view
    }

    override fun initView() {
        // Paging stays disabled until the first page proves there is data.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled = false
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshHeaderView(
            MyRefreshHeaderView(
                context
            )
        )
        // Requires an attached context, or the non-null assertion throws.
        systematicItemAdapter = SystematicItemAdapter(context!!)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = systematicItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setOnRefreshListener { refreshData() }
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setOnLoadMoreListener { querymessagenotify() }
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // Reloads from page 1 whenever the unread-count event is posted.
        if (messageEvent?.code.equals("RefreshUnreadMsgCount")) {
            refreshData()
        }
    }

    fun refreshData() {
        pageIndex = 1
        // Starting a new generation invalidates any reply still pending from an earlier refresh or
        // load-more.
        requestSerial++
        querymessagenotify()
    }

    private fun querymessagenotify() {
        // Captured now so the callback can compare it once the reply arrives.
        val serial = requestSerial
        val request = Message.QueryMessageNotifyRequest
            .newBuilder()
            .setPage(pageIndex)
            .setKind(2)
            .setAccountId(UserTokenManager.getAccountMessage()?.accountId.toString())
            .setSize(MyApplication.pageSize)
            .build()

        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )

        val callBack = object : ResultCallbackListener<Message.QueryMessageNotifyResponse>() {
            override fun onNext(t: Message.QueryMessageNotifyResponse) {
                if (serial != requestSerial) return
                // A false return stops the refresh spinner and marks paging ended without touching
                // the current rows.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                    return
                }
                try {
                    val mDatas: List<SystematicModel> = SystematicItemAdapter.convert(t.dataList)

                    // Page 1 means a refresh, so its rows replace the adapter contents rather than
                    // extending them.
                    if (pageIndex == 1) {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshing(false)
                        systematicItemAdapter?.setData(mDatas)
                        if (mDatas.isEmpty()) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled = false
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled = true
                        }
                    } else {
                        systematicItemAdapter?.addData(mDatas)
                    }

                    // Load-more is disabled after an empty first page, so this paging bookkeeping
                    // is skipped in that case.
                    if (getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled) {
                        // A short page means the server has no more rows; example: with a pageSize
                        // of 20, 20 rows moves pageIndex to the next page, 12 rows ends paging.
                        if (mDatas.size < MyApplication.pageSize) {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                        } else {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                            pageIndex += 1
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Errors are always forwarded to HttpResultCallback, but the list is only updated
                // if no newer refresh has begun.
                if (serial != requestSerial) return

                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
            }
        }

        // Runs the request on the IO scheduler and hands results to the main thread, where the
        // callback updates the views.
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().apiService.querymessagenotify(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            callBack
        )
    }

}
