/*
 * Shows the user's service bills in a list with pull-to-refresh and paged loading. refreshData
 * resets pageIndex to 1 and calls diagnoseList, which posts a protobuf page request and handles
 * the reply on the main thread. The first page replaces the adapter's data and either shows the
 * empty view or turns load more on. Later pages are appended. pageIndex moves forward only after a
 * full page arrives, so a short page ends loading and a failed request can be repeated for the
 * same page.
 */
package com.landelia.android.activity.lawyer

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
import com.landelia.android.activity.lawyer.adapter.LawyerServiceTicketAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.MyRefreshHeaderView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Law

class LawyerServiceTicketActivity : BaseActivity() {
    var lawyerServiceTicketAdapter: LawyerServiceTicketAdapter? = null
    /**
     * Next page to request, starting at 1; only a full page advances it, and refreshData puts it
     * back to 1.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        //设置状态栏文字颜色及图标为深色
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_lawyer_service_ticket)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "服务单"

        findViewById<ByRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)

        lawyerServiceTicketAdapter = LawyerServiceTicketAdapter(context)
        findViewById<ByRecyclerView>(R.id.recyclerView)
            .refreshHeaderView =
            MyRefreshHeaderView(context)
        // Load more starts off and is turned on only after a non-empty first page, so an empty
        // list never asks for page 2.
        findViewById<ByRecyclerView>(R.id.recyclerView).isLoadMoreEnabled = false
        findViewById<ByRecyclerView>(R.id.recyclerView).setAdapter(
            lawyerServiceTicketAdapter
        )
    }

    override fun initData() {
        refreshData()
    }

    private fun refreshData() {
        pageIndex = 1
        diagnoseList()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        // Pull-to-refresh restarts from page 1, while load more requests whatever pageIndex holds
        // at that moment.
        findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener {
            refreshData()
        }

        findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener {
            diagnoseList()
        }
    }

    private fun diagnoseList() {
        // The page is captured now because a refresh or a completed page may change pageIndex
        // while this request is still running.
        val requestPage = pageIndex
        val req: Law.GetMyServerBillListReq =
            Law.GetMyServerBillListReq.newBuilder().setPage(pageIndex)
                .setSize(MyApplication.pageSize).build()
        val body: RequestBody = RequestBody
            .create(
                MediaType.parse("application/octet-stream"),
                req.toByteArray()
            )


        val observer: ResultCallbackListener<Law.GetMyServerBillListResp> =
            object : ResultCallbackListener<Law.GetMyServerBillListResp>() {
                override fun onSubscribe(d: Disposable) {}
                // The same method serves both refresh and load more, so an error stops both
                // indicators; pageIndex is unchanged, so the next attempt asks for the same page.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
                    findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
                }

                override fun onNext(t: Law.GetMyServerBillListResp) {
                    // A reply for a page other than the one now expected is out of date.
                    if (requestPage != pageIndex) return
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        // A rejected errCode stops refreshing and marks loading as ended, so no
                        // further page is requested until the next refresh.
                        findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
                        findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                        return
                    }
                    try {
                        val lawList = t.dataList
                        // Page 1 replaces the adapter's contents, so a refresh drops the pages
                        // loaded before it.
                        if (pageIndex == 1) {
                            findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
                            lawyerServiceTicketAdapter?.setData(lawList)
                            if (lawList.size == 0) {
                                findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled =
                                    false
                            } else {
                                findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.isLoadMoreEnabled =
                                    true
                            }
                        } else {
                            // Later pages are appended after the rows already shown.
                            lawyerServiceTicketAdapter?.addData(lawList)
                        }

                        if (findViewById<ByRecyclerView>(R.id.recyclerView).isLoadMoreEnabled) {
                            // With a page size of 10, a full page of 10 calls loadMoreComplete and
                            // moves pageIndex from 1 to 2; a following page of 4 calls loadMoreEnd
                            // and leaves pageIndex at 2.
                            if (lawList.size < MyApplication.pageSize) { //最后一页
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                            } else {
                                findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                                pageIndex++
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while applying the page is printed and swallowed, so the
                        // indicators may keep whatever state they had before the exception.
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {}
            }
        val observable =
            HttpMethodManger.getInstances().getApiService()
                .getmyserverbilllist(
                    body
                )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable, observer)
    }

    companion object {
        fun Start(activity: Context?) {
            // A null context returns without starting anything.
            val intent = Intent(activity ?: return, LawyerServiceTicketActivity::class.java)
            activity?.startActivity(intent)
        }
    }

}
