/*
 * Shows a paged list of reviews for a project, a doctor or a hospital, picked by the "openType"
 * extra that one of the companion starters puts into the Intent. initData turns the extras into
 * targetId, searchType and searchTag. For projects it also loads tag statistics, and tapping one
 * of those labels feeds a new searchTag back into the list query. Every list load goes through
 * getitemcommentlist, which sends a protobuf request and, on the main thread, either replaces the
 * list when pageIndex is 1 or appends to it, then advances pageIndex. requestSeq is shared across
 * calls so only the newest reply is applied.
 */
package com.landelia.android.activity.storeEvaluate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.MyRefreshHeaderView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_store_evaluate_main.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment

class StoreEvaluateMainActivity : BaseActivity() {

    companion object {

        /**
         * Project-mode starter that passes searchTag 0, so the list starts unfiltered.
         */
        fun Start(context: Context?, projectId: String, type: Int) {
            Start(context, projectId, type, 0)
        }

        /**
         * Hospital mode (openType 3) carries only the hospital id, so type and searchTag keep
         * their defaults.
         */
        fun StartForHospital(context: Context?, hospitalId: String) {
            val intentStoreEvaluateMainActivity = Intent(context, StoreEvaluateMainActivity::class.java)
            intentStoreEvaluateMainActivity.putExtra("hospitalId", hospitalId)
            intentStoreEvaluateMainActivity.putExtra("openType", 3)
            context?.startActivity(intentStoreEvaluateMainActivity)
        }

        fun StartForDoctor(context: Context?, doctorId: String) {
            val intentStoreEvaluateMainActivity = Intent(context, StoreEvaluateMainActivity::class.java)
            intentStoreEvaluateMainActivity.putExtra("doctorId", doctorId)
            intentStoreEvaluateMainActivity.putExtra("openType", 2)
            context?.startActivity(intentStoreEvaluateMainActivity)
        }

        /**
         * Fills every extra that the project branch of initData reads.
         */
        fun Start(context: Context?, projectId: String, type: Int, searchTag: Int) {
            val intentStoreEvaluateMainActivity = Intent(context, StoreEvaluateMainActivity::class.java)
            intentStoreEvaluateMainActivity.putExtra("projectId", projectId)
            intentStoreEvaluateMainActivity.putExtra("searchTag", searchTag)
            intentStoreEvaluateMainActivity.putExtra("type", type)
            intentStoreEvaluateMainActivity.putExtra("openType", 1)
            context?.startActivity(intentStoreEvaluateMainActivity)
        }
    }

    /**
     * 打开方式：1-项目，2-医生，3-医院
     */
    private var openType = 0
    /**
     * Project kind from the Intent: it selects searchType and is sent as the item property of the
     * statistics request.
     */
    private var type = 0
    /**
     * 评价标签的搜索条件
     */
    private var searchTag = 0
    private var storeEvaluateItemAdapter: StoreEvaluateItemAdapter? = null
    private var projectId: String = ""
    /**
     * 1-based page for the next list request; refreshData resets it and only a successful reply
     * advances it.
     */
    private var pageIndex: Int = 1
    /**
     * Id of the reviewed project, doctor or hospital; the statistics request parses it with toInt,
     * so in project mode a non-numeric id throws NumberFormatException.
     */
    private var targetId: String = ""
    /**
     * List query kind: 4 for project types 1 and 2, 5 for type 3, 1 for doctors, 2 for hospitals.
     */
    private var searchType: Int = 0
    /**
     * Counter bumped by every list request so callbacks can tell whether they are still the
     * latest.
     */
    private var requestSeq: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        init(this, R.layout.activity_store_evaluate_main)
    }


    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setRefreshHeaderView(MyRefreshHeaderView(context))
        storeEvaluateItemAdapter = StoreEvaluateItemAdapter(context)
        recyclerView.adapter = storeEvaluateItemAdapter

    }

    override fun initData() {
        // An openType outside 1 to 3 matches no branch, so no title is set and nothing is
        // requested.
        openType = intent.getIntExtra("openType", 0)

        when (openType) {
            1 -> {
                titleText.text = "用户评价"
                type = intent.getIntExtra("type", 0)
                // If the extra is missing, toString on the null yields the text "null" rather than
                // throwing.
                projectId = intent.getStringExtra("projectId").toString()
                searchTag = intent.getIntExtra("searchTag", 0)

                filtrateViews.visibility = View.VISIBLE

                targetId = projectId
                // Example: type 2 gives searchType 4; type 7 shows a warning and returns, so
                // neither the statistics nor the list request is sent.
                searchType = when (type) {
                    1, 2 -> 4
                    3 -> 5
                    else -> {
                        ToastManager.imageToastWarn("项目类型出错了~")
                        return
                    }
                }
                // Both requests run concurrently with no ordering, so the list may fill before the
                // labels appear.
                getcommentstatisticsinfo()
                refreshData()
            }
            2 -> {
                titleText.text = "医生评价"
                filtrateViews.visibility = View.GONE
                // Doctor and hospital modes hide the filter and clear the tag so the list is not
                // narrowed.
                searchTag = 0
                targetId = intent.getStringExtra("doctorId").toString()
                searchType = 1
                refreshData()

            }
            3 -> {
                titleText.text = "医院评价"
                filtrateViews.visibility = View.GONE
                searchTag = 0
                targetId = intent.getStringExtra("hospitalId").toString()
                searchType = 2
                refreshData()
            }
        }
    }

    /**
     * Each label reads as name followed by the count in parentheses, e.g. "Good(12)".
     */
    private fun initLabelsView(statisticsInfoList: List<Comment.ItemCommentStatisticsInfo>) {
        labelsView.setLabels(statisticsInfoList) { _, _, data ->
            data?.name + "(" + data?.countNum + ")"
        }

        // Posting waits until layout so the measured height is real; 72 dp is the collapsed cap:
        // equal fits exactly, smaller wraps, and larger is clipped with the expand button shown.
        labelsView.post {
            val dpToPx = QMUIDisplayHelper.dpToPx(72)
            val height = labelsView.height
            if (height == dpToPx) {
                expandedBt.visibility = View.INVISIBLE
                val params = labelsRelativeLayoutView.layoutParams as LinearLayout.LayoutParams
                params.width = LinearLayout.LayoutParams.MATCH_PARENT
                params.height = dpToPx
                labelsRelativeLayoutView.layoutParams = params
            }
            if (height < dpToPx) {
                val params = labelsRelativeLayoutView.layoutParams as LinearLayout.LayoutParams
                params.width = LinearLayout.LayoutParams.MATCH_PARENT
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                labelsRelativeLayoutView.layoutParams = params
                expandedBt.visibility = View.INVISIBLE
            }
            if (height > dpToPx) {
                val params = labelsRelativeLayoutView.layoutParams as LinearLayout.LayoutParams
                params.width = LinearLayout.LayoutParams.MATCH_PARENT
                params.height = dpToPx
                labelsRelativeLayoutView.layoutParams = params
                expandedBt.visibility = View.VISIBLE
            }
        }

        // 选中与当前搜索条件对应的标签，找不到时选中第一个
        var position = 0
        for (i in statisticsInfoList.indices) {
            if (statisticsInfoList[i].searchFlag == searchTag) {
                position = i
                break
            }
        }

        labelsView.setSelects(position)

        // A tap switches the filter and reloads from page 1; the dialog shown here is closed by
        // the list callback.
        labelsView.setOnLabelClickListener { _, data, _ ->
            searchTag = (data as Comment.ItemCommentStatisticsInfo).searchFlag
            loadingDialog?.show()
            refreshData()
        }
    }


    override fun initClick() {
        back.setOnClickListener { finish() }
        // Lifts the 72 dp cap for good; nothing collapses the labels again.
        expandedBt.setOnClickListener {
            val params = labelsRelativeLayoutView.layoutParams as LinearLayout.LayoutParams
            params.width = LinearLayout.LayoutParams.MATCH_PARENT
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
            labelsRelativeLayoutView.layoutParams = params

            expandedBt.visibility = View.INVISIBLE
        }
        // Pull-to-refresh restarts from page 1, while load-more asks for pageIndex, which the last
        // successful reply already advanced.
        recyclerView.setOnRefreshListener { refreshData() }

        recyclerView.setOnLoadMoreListener { getitemcommentlist() }
    }

    private fun refreshData() {
        pageIndex = 1
        getitemcommentlist()
    }


    /**
     * Requests per-tag counts for the project; its result only builds the labels and never touches
     * the list.
     */
    private fun getcommentstatisticsinfo() {
        val req = Comment.GetItemCommentStatisticsInfoReq.newBuilder()
                .setItemId(targetId.toInt())
                .setItemProperty(type)
                .build()
        val body: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.toByteArray())
        val subscriber: ResultCallbackListener<Comment.GetItemCommentStatisticsInfoResp> =
                object : ResultCallbackListener<Comment.GetItemCommentStatisticsInfoResp>() {
                    override fun onNext(response: Comment.GetItemCommentStatisticsInfoResp) {
                        // When the helper reports a business error, no labels are built.
                        if (!HttpResultCallback.onNext(response.base.errCode, response.base.errMsg)) {
                            return
                        }
                        try {
                            // Errors while building labels are printed and swallowed, leaving the
                            // filter area empty.
                            initLabelsView(response.dataList)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)
                    }

                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) {}

                }

        // Network work runs on the IO scheduler and callbacks on the main thread, which they need
        // because they touch views.
        val observable = HttpMethodManger.getInstances().apiService.getcommentstatisticsinfo(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }

    private fun getitemcommentlist() {

        // Example: a refresh sends seq 3, then a tag tap sends seq 4; when reply 3 arrives, 3 !=
        // 4, so it is dropped.
        val seq = ++requestSeq
        val req = Comment.GetItemCommentListReq.newBuilder()
                .setPage(pageIndex)
                .setType(searchType)
                .setTargetId(targetId)
                .setSize(MyApplication.pageSize)
                .setStatisticsSearchFlag(searchTag)
                .build()
        val body: RequestBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.toByteArray())
        val subscriber: ResultCallbackListener<Comment.GetItemCommentListResp> =
                object : ResultCallbackListener<Comment.GetItemCommentListResp>() {
                    override fun onNext(response: Comment.GetItemCommentListResp) {
                        // A reply to an older request (a refresh or tag tap came since) is dropped.
                        if (seq != requestSeq) {
                            return
                        }
                        // A business error returns early after closing the dialog and resetting
                        // the refresh and load-more states.
                        if (!HttpResultCallback.onNext(response.base.errCode, response.base.errMsg)) {
                            recyclerView.setRefreshing(false)
                            loadingDialog?.dismiss()
                            recyclerView.loadMoreFail()
                            return
                        }
                        try {
                            // A missing adapter yields an empty list, which is then treated as an
                            // empty first page or a final page.
                            val dataList = storeEvaluateItemAdapter?.convertData(response.infosList)
                                    ?: ArrayList()

                            // The first page replaces the data and switches the empty-state view;
                            // later pages append.
                            if (pageIndex == 1) {
                                recyclerView.setRefreshing(false)
                                storeEvaluateItemAdapter?.setData(dataList)
                                if (dataList.size == 0) {
                                    noData?.visibility = View.VISIBLE
                                } else {
                                    noData?.visibility = View.GONE
                                }
                            } else {
                                storeEvaluateItemAdapter?.addData(dataList)
                            }
                            // A short page means nothing more to load: with a size of 10, a reply
                            // of 7 items ends load-more, while 10 items keep it enabled.
                            if (dataList.size < MyApplication.pageSize) {
                                recyclerView.loadMoreEnd()
                            } else {
                                recyclerView.loadMoreComplete()
                            }
                            // Advancing only after success means a failed load-more retries the
                            // same page.
                            pageIndex++
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                    }

                    // Transport failures reset both indicators and the dialog but leave pageIndex,
                    // so a retry asks for the same page.
                    override fun onError(e: Throwable) {
                        HttpResultCallback.onError(e)
                        recyclerView.setRefreshing(false)
                        recyclerView.loadMoreFail()
                        loadingDialog?.dismiss()
                    }

                    // Closes the dialog shown by a label tap once the stream finishes normally.
                    override fun onComplete() {
                        loadingDialog?.dismiss()
                    }

                    override fun onSubscribe(d: Disposable) {}

                }

        // Same threading as the statistics call, so the state updates in onNext happen on the main
        // thread.
        val observable = HttpMethodManger.getInstances().apiService.getitemcommentlist(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)


    }
}
