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
import com.landelia.android.activity.message.adapter.ReplyItemAdapter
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

class ReplyActivity : BaseActivity() {
    private var replyItemAdapter: ReplyItemAdapter? = null
    private var pageIndex = 1
    private var requestSerial = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        QMUIStatusBarHelper.translucent(this) // 沉浸式状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this) // 沉浸式状态栏颜色
        init(this, R.layout.activity_reply)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).setText("回复")

        findViewById<ByRecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(this))
        replyItemAdapter = ReplyItemAdapter(context)
        findViewById<ByRecyclerView>(R.id.recyclerView).setLoadMoreEnabled(false)
        findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshHeaderView(MyRefreshHeaderView(context))
        findViewById<ByRecyclerView>(R.id.recyclerView).setAdapter(replyItemAdapter)
    }

    override fun initData() {
        refreshData()
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "RefreshUnreadMsgCount") {
            refreshData()
        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener {
            refreshData()
        }

        findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener {
            querymessagereply()
        }
    }

    fun refreshData() {
        pageIndex = 1
        requestSerial++
        querymessagereply()
    }

    private fun querymessagereply() {
        val serial = requestSerial
        val request = Message.QueryMessageReplyRequest.newBuilder()
                .setPage(pageIndex)
                .setAccountId(UserTokenManager.getAccountMessage()?.accountId.toString())
                .setSize(MyApplication.pageSize)
                .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())

        val resultCallbackListener= object : ResultCallbackListener<Message.QueryMessageReplyResponse>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                if (serial != requestSerial) return

                findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
                findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
            }

            override fun onNext(t: Message.QueryMessageReplyResponse) {
                if (serial != requestSerial) return
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                    findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                    return
                }

                try {
                    val dataList = t.dataList
                    if (pageIndex == 1) {
                        findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                        replyItemAdapter?.setData(dataList!!)
                        if (dataList!!.size == 0) {
                            findViewById<RelativeLayout>(R.id.noData)?.setVisibility(View.VISIBLE)
                            findViewById<ByRecyclerView>(R.id.recyclerView)?.setLoadMoreEnabled(false)
                        } else {
                            findViewById<RelativeLayout>(R.id.noData)?.setVisibility(View.GONE)
                            findViewById<ByRecyclerView>(R.id.recyclerView)?.setLoadMoreEnabled(true)
                        }
                    } else {
                        replyItemAdapter?.addData(dataList!!)
                    }

                    if (findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled()) {
                        if (dataList!!.size < MyApplication.pageSize) {
                            findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                        } else {
                            findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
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

        }

        val observable = HttpMethodManger.getInstances().getApiService()
                .querymessagereply(
                        body
                )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                // 在主线程处理结果
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }

    companion object {
        fun Start(context: Context) {
            val intent = Intent(context, ReplyActivity::class.java)
            context.startActivity(intent)
        }
    }
}
