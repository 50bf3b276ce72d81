/*
 * Shows message notifications of kind 1 as a paged, pull-to-refresh list. refreshData resets to
 * page 1 and bumps requestSerial, then querymessagenotify posts a protobuf
 * QueryMessageNotifyRequest as an octet-stream body, runs it on the IO scheduler and handles the
 * reply on the main thread. The callback replaces the adapter's rows for page 1 or appends them
 * for later pages, toggles the empty view, and advances pageIndex only after a full page.
 * Pull-to-refresh, load-more and the "RefreshUnreadMsgCount" event all go through this one path.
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
import com.landelia.android.activity.message.adapter.NewsItemAdapter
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

class NewsFragment : BaseFragment() {
    /**
     * Page to request next; starts at 1, is reset by refreshData, and rises only when a reply
     * fills a whole page.
     */
    private var pageIndex = 1
    /**
     * Generation counter for refreshes; each callback captures its value and drops its result if a
     * newer refresh has started since.
     */
    private var requestSerial = 0
    private var newsItemAdapter: NewsItemAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_news, null)
        return view
    }

    override fun initView() {
        // Load-more starts off and is switched on only after a non-empty first page arrives.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled = false
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshHeaderView(
            MyRefreshHeaderView(
                context
            )
        )
        // Throws if the fragment has no context at this point.
        newsItemAdapter = NewsItemAdapter(context!!)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = newsItemAdapter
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
        // A null event gives a null code, which never equals the key, so nothing reloads.
        if (messageEvent?.code.equals("RefreshUnreadMsgCount")) {
            refreshData()
        }
    }

    fun refreshData() {
        pageIndex = 1
        // Bumping the serial makes replies still in flight from before this refresh be ignored, so
        // old pages cannot mix into the new list.
        requestSerial++
        querymessagenotify()
    }

    private fun querymessagenotify() {
        // Load-more calls reach here without bumping the serial, so they share the generation of
        // the last refresh.
        val serial = requestSerial
        val request = Message.QueryMessageNotifyRequest
            .newBuilder()
            .setPage(pageIndex)
            .setKind(1)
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
                // When the server error check returns false, the spinner stops and paging ends for
                // this list.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                    return
                }
                try {
                    val mDatas: List<SystematicModel> = NewsItemAdapter.convert(t.dataList)

                    // pageIndex is only changed further down, so here it still names the page that
                    // was requested.
                    if (pageIndex == 1) {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshing(false)
                        newsItemAdapter?.setData(mDatas)
                        if (mDatas.isEmpty()) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled = false
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled = true
                        }
                    } else {
                        newsItemAdapter?.addData(mDatas)
                    }

                    // Skipped when page 1 came back empty, because load-more was just turned off.
                    if (getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled) {
                        // Example: with a pageSize of 10, a page of 10 rows calls loadMoreComplete
                        // and moves pageIndex from 1 to 2, while a page of 7 ends paging and
                        // leaves pageIndex as it is.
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
                // HttpResultCallback.onError runs even for stale requests; only the list state is
                // guarded by the serial.
                if (serial != requestSerial) return

                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
            }
        }

        // Because the work is subscribed on IO and observed on the main thread, the callbacks can
        // touch views directly.
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().apiService.querymessagenotify(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            callBack
        )
    }

}
