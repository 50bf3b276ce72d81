/*
 * Shows a paged list of new followers with pull-to-refresh and load-more. refreshData runs from
 * initData, from the refresh listener and on a RefreshUnreadMsgCount event; it resets pageIndex to
 * 1 and bumps requestSerial before calling querymessagefans. querymessagefans sends a protobuf
 * request for the current page and applies the response on the main thread. The first page
 * replaces the adapter data and decides whether load-more is on, later pages are appended, and
 * pageIndex only moves forward after a full page arrives.
 */
package com.landelia.android.activity.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.message.adapter.NewFansItemAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.view.MyRefreshHeaderView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Message

// 消息 - 新增粉丝
class NewFansActivity : BaseActivity() {
    private var newFansItemAdapter: NewFansItemAdapter? = null
    /**
     * Page number the next request asks for. It starts at 1, is reset by refreshData and is
     * advanced in onNext only after a full page.
     */
    private var pageIndex = 1
    /**
     * Generation counter for refreshes. A response whose captured serial no longer matches was
     * sent before the latest refresh, so its list changes are dropped.
     */
    private var requestSerial = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)    //状态栏字体颜色
        init(this, R.layout.activity_new_fans)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText)!!.text = "新增粉丝"

        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setLayoutManager(LinearLayoutManager(this))

        newFansItemAdapter = NewFansItemAdapter(context)

        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshHeaderView(MyRefreshHeaderView(context))
        // Load-more starts off and is switched on only once a non-empty first page arrives, so an
        // empty or not yet loaded list cannot ask for page 2.
        findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled = false

        // 设置 Adapter
        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setAdapter(newFansItemAdapter)
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            finish()
        }

        // 刷新、加载更多监听
        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setOnRefreshListener {
            refreshData()
        }
        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setOnLoadMoreListener {
            // Load-more reuses the current pageIndex and does not bump requestSerial, so it shares
            // the generation of the last refresh.
            querymessagefans()
        }
    }

    fun refreshData() {
        pageIndex = 1
        requestSerial++
        querymessagefans()
    }

    // 接收事件处理
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "RefreshUnreadMsgCount") {
            refreshData()
        }
    }

    private fun querymessagefans() {
        // The serial is captured when the request is sent and compared in each callback. For
        // example, a page-2 load sent under serial 1 whose answer arrives after a refresh has
        // moved the counter to 2 is ignored, so it cannot append to the fresh first page.
        val serial = requestSerial
        val request = Message.QueryMessageFansRequest.newBuilder()
            .setPage(pageIndex)
            .setAccountId(UserTokenManager.getAccountMessage()?.accountId.toString())
            .setSize(MyApplication.pageSize)
            .build()
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        HttpMethodManger.getInstances()
            .start(HttpMethodManger.getInstances().apiService.querymessagefans(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), object :
                ResultCallbackListener<Message.QueryMessageFansResponse>() {
                override fun onError(e: Throwable) {
                    // The shared error handler runs even for stale requests; only the list updates
                    // below are skipped for them.
                    HttpResultCallback.onError(e)
                    if (serial != requestSerial) return

                    findViewById<ByRecyclerView>(R.id.recyclerView)!!.loadMoreFail()
                    findViewById<ByRecyclerView>(R.id.recyclerView)!!.isRefreshing = false
                }

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Message.QueryMessageFansResponse) {
                    if (serial != requestSerial) return
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg

                    // 请求是否成功（公共模块进行处理）
                    if (!HttpResultCallback.onNext(
                            errCode,
                            errMsg
                        )
                    ) {
                        // When the common handler rejects the error code, refreshing stops and
                        // load-more is marked finished, so the list stops asking for more pages.
                        findViewById<ByRecyclerView>(R.id.recyclerView)!!.isRefreshing = false
                        findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                        return
                    }

                    // 请求成功
                    try {
                        val result = t.dataList
                        // 设置 Adapter 数据
                        if (pageIndex == 1) {
                            findViewById<ByRecyclerView>(R.id.recyclerView)!!.isRefreshing = false
                            newFansItemAdapter?.setData(result)
                            // 处理数据为空的情况
                            if (result.isEmpty()) {
                                findViewById<RelativeLayout>(R.id.noData)?.visibility =
                                    View.VISIBLE
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled =
                                    false
                            } else {
                                findViewById<RelativeLayout>(R.id.noData)?.visibility =
                                    View.GONE
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled =
                                    true
                            }
                        } else {
                            newFansItemAdapter?.addData(result)
                        }

                        // 只在允许加载更多的情况下处理
                        if (findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled) {
                            // A short page means there is nothing more. With a page size of 10, 7
                            // items ends load-more and leaves pageIndex alone, while 10 items
                            // completes this load and moves pageIndex from 1 to 2 for the next
                            // request.
                            if (result.size < MyApplication.pageSize) {
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                            } else {
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                                pageIndex++
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                }
            })
    }

    companion object {
        fun Start(context: Context) {
            context.startActivity(Intent(context, NewFansActivity::class.java))
        }
    }
}
