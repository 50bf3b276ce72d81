/*
 * Shows the signed-in user's membership purchase records in a pull-to-refresh list that loads more
 * pages on demand. refreshData resets the page to 1; load-more requests whatever page pageIndex
 * holds. Each request sends a protobuf message as raw bytes, runs on the io scheduler and delivers
 * its result on the main thread. A first-page response replaces the list and toggles the empty
 * view and load-more. A later page is appended, and pageIndex moves forward only after a full page
 * arrives.
 */
package com.landelia.android.activity.vip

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
import com.landelia.android.activity.vip.adapter.VipBuyRecordAdapter
import com.landelia.android.base.BaseActivity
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

import wellalia.Member
import wellalia.Message

class VipBuyRecordActivity : BaseActivity() {
    private var vipBuyRecordAdapter: VipBuyRecordAdapter? = null
    /**
     * This is the 1-based page number for the next request. Because it grows only after a full
     * page, a failed or short page is requested again at the same index.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_vip_buy_record)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "开通记录"
        findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        vipBuyRecordAdapter = VipBuyRecordAdapter(
            context
        )
        // Load-more stays off until a first page comes back non-empty.
        findViewById<ByRecyclerView>(R.id.recyclerView).isLoadMoreEnabled = false
        findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshHeaderView(
            MyRefreshHeaderView(
                context
            )
        )
        findViewById<ByRecyclerView>(R.id.recyclerView).adapter = vipBuyRecordAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<ByRecyclerView>(R.id.recyclerView)
            .setOnRefreshListener { refreshData() }
        findViewById<ByRecyclerView>(R.id.recyclerView)
            .setOnLoadMoreListener { querymessagereply() }
    }

    fun refreshData() {
        // Resetting this before the request makes onNext treat the response as a first page, so it
        // replaces the list rather than appending to it.
        pageIndex = 1
        querymessagereply()
    }

    private fun querymessagereply() {
        val observer: ResultCallbackListener<Member.GetUserBuyMembeRrecordResp> = object : ResultCallbackListener<Member.GetUserBuyMembeRrecordResp>() {
            // Errors stop both the refresh spinner and the load-more footer. pageIndex is left
            // unchanged, so the next load-more retries the same page.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
                findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
            }

            override fun onNext(t: Member.GetUserBuyMembeRrecordResp) {
                // When the errCode/errMsg check returns false, refreshing stops and load-more is
                // ended, so no more pages are requested.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
                    findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                    return
                }
                try {
                    val dataList = t.dataList
                    // pageIndex is 1 only after refreshData, so this branch handles refresh
                    // results.
                    if (pageIndex == 1) {
                        findViewById<ByRecyclerView>(R.id.recyclerView)
                            .isRefreshing = false
                        vipBuyRecordAdapter?.setData(dataList)
                        // An empty first page shows noData and turns load-more off, which also
                        // skips the paging block below.
                        if (dataList.size == 0) {
                            findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                            findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled =
                                false
                        } else {
                            findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                            findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled =
                                true
                        }
                    } else {
                        vipBuyRecordAdapter?.addData(dataList)
                    }
                    // This check runs after the page-1 branch so that it sees the load-more state
                    // just set. With pageSize 10, a page of 7 ends load-more and leaves pageIndex
                    // as it is. A page of 10 completes the load and moves pageIndex to 2. If the
                    // last page holds exactly 10 items, the next request returns 0 and then ends
                    // load-more.
                    if (findViewById<ByRecyclerView>(R.id.recyclerView).isLoadMoreEnabled) {
                        if (dataList.size < MyApplication.pageSize) {
                            //说明是最后一页了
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

            override fun onSubscribe(d: Disposable) {

            }

            override fun onComplete() {

            }
        }
        // If getAccountMessage returns null, the safe call yields null and toString() sends the
        // text "null" as the account id.
        val builder = Message.QueryMessagePraiseRequest.newBuilder().setPage(pageIndex)
                .setAccountId(UserTokenManager.getAccountMessage()?.accountId.toString())
                .setSize(MyApplication.pageSize)

        val build = builder.build()
        // The serialized protobuf bytes are sent unchanged as an application/octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), build.toByteArray())
        // The network call runs on the io scheduler and results return on the main thread, so the
        // observer can update views directly.
        val observable = HttpMethodManger.getInstances().apiService.getuserbuymemberrecord(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    companion object {
        fun Start(context: Context) {
            context.startActivity(Intent(context, VipBuyRecordActivity::class.java))
        }
    }
}
