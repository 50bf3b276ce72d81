/*
 * Shows a paged list of received likes with pull-to-refresh and load-more. refreshData runs from
 * initData, from the refresh listener and on a RefreshUnreadMsgCount event; it resets pageIndex to
 * 1 and calls querymessagepraise, while load-more calls querymessagepraise directly with the
 * current page. Every request takes a new requestSeq number, and its callbacks update the list
 * only while that number is still the latest issued. The first page replaces the adapter data and
 * turns load-more on or off; later pages are appended.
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
import com.landelia.android.activity.message.adapter.PraiseItemAdapter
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

// 消息 - 点赞
class PraiseActivity : BaseActivity() {
    private var praiseItemAdapter: PraiseItemAdapter? = null
    /**
     * Page the next request asks for. It is reset to 1 by refreshData and advanced in onNext only
     * after a full page arrives.
     */
    private var pageIndex = 1
    /**
     * Number of the most recently issued request, whether it was a refresh or a load-more.
     */
    private var requestSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)    //状态栏字体颜色
        init(this, R.layout.activity_praise)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText)!!.text = "点赞"

        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setLayoutManager(LinearLayoutManager(this))

        praiseItemAdapter = PraiseItemAdapter(context)

        // Load-more stays off until a non-empty first page arrives, so the list cannot ask for
        // page 2 before page 1 has loaded.
        findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled = false
        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshHeaderView(MyRefreshHeaderView(context))

        // 设置 Adapter
        findViewById<ByRecyclerView>(R.id.recyclerView)!!.setAdapter(praiseItemAdapter)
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
            querymessagepraise()
        }
    }

    // 接收事件处理
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "RefreshUnreadMsgCount") {
            refreshData()
        }
    }

    fun refreshData() {
        pageIndex = 1
        querymessagepraise()
    }

    private fun querymessagepraise() {
        // Pre-incrementing gives each call its own number. For example, if a refresh is sent as 3
        // and a load-more is then sent as 4, only the callbacks for request 4 change the list and
        // the answer to 3 is dropped.
        val seq = ++requestSeq
        val request = Message.QueryMessagePraiseRequest.newBuilder()
            .setPage(pageIndex)
            .setAccountId(UserTokenManager.getAccountMessage()?.accountId.toString())
            .setSize(MyApplication.pageSize)
            .build()
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        HttpMethodManger.getInstances()
            .start(HttpMethodManger.getInstances().apiService.querymessagepraise(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), object :
                ResultCallbackListener<Message.QueryMessagePraiseResponse>() {
                override fun onError(e: Throwable) {
                    // The stale check comes before the shared error handler, so an outdated
                    // request's error is neither reported nor shown. For the latest request,
                    // load-more is marked failed and the refresh spinner stops.
                    if (seq != requestSeq) return
                    HttpResultCallback.onError(e)

                    findViewById<ByRecyclerView>(R.id.recyclerView)!!.loadMoreFail()
                    findViewById<ByRecyclerView>(R.id.recyclerView)!!.isRefreshing = false
                }

                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Message.QueryMessagePraiseResponse) {
                    if (seq != requestSeq) return
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg

                    // 请求是否成功（公共模块进行处理）
                    if (!HttpResultCallback.onNext(
                            errCode,
                            errMsg
                        )
                    ) {
                        // A non-success code from the common handler stops the spinner and ends
                        // load-more, so no further pages are requested.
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
                            praiseItemAdapter?.setData(result)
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
                            // Later pages are appended to what the adapter already holds.
                            praiseItemAdapter?.addData(result)
                        }

                        // 只在允许加载更多的情况下处理
                        if (findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled) {
                            // Fewer items than the page size means this is the last page. With a
                            // page size of 20, 12 items calls loadMoreEnd and keeps pageIndex,
                            // while 20 items calls loadMoreComplete and moves pageIndex from 1 to
                            // 2.
                            if (result.size < MyApplication.pageSize) {
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                            } else {
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                                pageIndex++
                            }
                        }
                    } catch (e: Exception) {
                        // A failure while filling the list is only printed, and the list stays as
                        // far as it got.
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                }
            })
    }

    companion object {
        fun Start(context: Context) {
            context.startActivity(Intent(context, PraiseActivity::class.java))
        }
    }
}
