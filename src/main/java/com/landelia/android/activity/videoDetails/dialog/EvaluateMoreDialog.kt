/*
 * Shows a bottom-sheet dialog listing the replies under one video comment and lets the user post a
 * new reply to it. init must run first: it builds the dialog window, binds the views and registers
 * this object as the load-more listener. show then stores the video id and parent comment, fills
 * the header and loads page 1. pageIndex is shared by that first load, load-more paging and the
 * reload after a reply. A reply posted from CommentsInputDialog triggers that reload and an
 * EventBus MessageEvent.
 */
package com.landelia.android.activity.videoDetails.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.videoDetails.adapter.VideoDetailsEvaluateAdapter
import com.landelia.android.activity.videoDetails.view.EvaluateMoreHeadView2
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.LoadingForCommonDialog
import com.landelia.android.view.XCRecyclerView
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import wellalia.Community

class EvaluateMoreDialog(val activity: Activity) : OnLoadMoreListener {
    var dialog: Dialog? = null
    var view: View? = null

    var closeBt: ImageView? = null
    var commentsBt: TextView? = null

    var smartRefreshLayout: SmartRefreshLayout? = null
    var recyclerView: XCRecyclerView? = null
    var videoDetailsEvaluateAdapter: VideoDetailsEvaluateAdapter? = null
    var evaluateMoreHeadView: EvaluateMoreHeadView2? = null

    /**
     * Next page to request, 1-based. For example, once show has loaded page 1 it holds 2, so the
     * first load-more asks for page 2.
     */
    var pageIndex = 1
    /**
     * Video id from show. It is sent as the reply's videoId and stays empty until show runs.
     */
    var id = ""
    /**
     * Parent comment from show. Its commentId keys both the reply-list request and any reply
     * posted here.
     */
    var currentModel: Community.VideoCommentInfo? = null


    /**
     * Only dismissed when a list fetch completes. On error it is left as it is.
     */
    var loadingDialog: LoadingForCommonDialog? = null

    var layoutInflater = LayoutInflater.from(activity)

    interface EvaluateMoreDialogCallback {

    }


    /**
     * Created on the first tap of commentsBt and then reused, so its callback is registered once.
     */
    private var commentsInputDialog: CommentsInputDialog? = null


    var evaluateMoreDialogCallback: EvaluateMoreDialogCallback? = null

    /**
     * show depends on this running first. Without it, dialog and the views stay null, and the ?.
     * calls in show do nothing visible.
     */
    fun init() {
        loadingDialog = LoadingForCommonDialog(activity)
        loadingDialog?.init()

        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_store_evaluate_more_layout, null)
        dialog?.setContentView(view!!)
        // If the dialog has no window, init returns here before initView, and no view gets bound.
        val window = dialog!!.window ?: return
        window.setGravity(Gravity.BOTTOM)
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Full screen height minus 60dp. For example, a 2000px screen at density 3 gives 2000 -
        // 180 = 1820px.
        layoutParams.height =
            QMUIDisplayHelper.getScreenHeight(activity) - QMUIDisplayHelper.dpToPx(60)
        window.attributes = layoutParams
        initView()
    }

    fun initView() {
        closeBt = view?.findViewById(R.id.closeBt)

        smartRefreshLayout = view?.findViewById(R.id.smartRefreshLayout)
        // Pull-to-refresh is off, so paging happens only through load-more.
        smartRefreshLayout?.setEnableRefresh(false)
        smartRefreshLayout?.setOnLoadMoreListener(this)

        evaluateMoreHeadView = EvaluateMoreHeadView2(activity)
        evaluateMoreHeadView?.init()
        recyclerView = view?.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.addHeaderView(evaluateMoreHeadView?.view)
        videoDetailsEvaluateAdapter = VideoDetailsEvaluateAdapter(activity, 2)
        recyclerView?.adapter = videoDetailsEvaluateAdapter

        commentsBt = view?.findViewById(R.id.commentsBt)

        initClick()
    }

    private fun initClick() {
        closeBt?.setOnClickListener { dismiss() }
        commentsBt?.setOnClickListener {
            // Builds the input dialog lazily and attaches the submit callback.
            if (commentsInputDialog == null) {
                commentsInputDialog = CommentsInputDialog(activity)
                commentsInputDialog?.init()
                commentsInputDialog?.commentsInputDialogCallback = (object :
                    CommentsInputDialog.CommentsInputDialogCallback {
                    override fun onClickCallback(text: String) {
                        // Empty text only shows a warning toast, and the input dialog stays open.
                        if (TextUtils.isEmpty(text)) {
                            ToastManager.imageToastWarn("输入的内容为空~")
                        } else {
                            commentsInputDialog?.dismiss()
                            // If there is no current comment or no logged-in account, the elvis
                            // returns from onClickCallback and nothing is posted. The input dialog
                            // has already been closed by then.
                            replyitemcomment(
                                id,
                                text,
                                2,
                                currentModel?.commentId ?: return,
                                UserTokenManager.getAccountMessage()?.accountId ?: return
                            )
                        }
                    }
                })
            }
            commentsInputDialog?.show()
        }
    }

    /**
     * Requests whatever page pageIndex points at.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getitemcommentreplychildrenlist()
    }

    fun show(idTemp: String, model: Community.VideoCommentInfo) {
        // While the activity is finishing, neither the id nor the model is updated and nothing
        // loads.
        if (activity.isFinishing) return
        // The dialog appears before the data arrives, and the list is filled asynchronously.
        dialog?.show()
        id = idTemp
        currentModel = model
        evaluateMoreHeadView?.setData(model)
        refreshData()
    }

    /**
     * Resetting to 1 makes the next response replace the adapter's contents instead of appending.
     */
    private fun refreshData() {
        pageIndex = 1
        getitemcommentreplychildrenlist()
    }

    private fun dismiss() {
        if (activity.isFinishing) return
        dialog?.dismiss()
    }

    private fun getitemcommentreplychildrenlist() {
        val req = Community.VideoSubCommentListReq.newBuilder()
            .setCommentId(currentModel?.commentId)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()
        // The protobuf request is serialized and sent as a raw octet-stream body.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can touch views directly.
        val observable = HttpMethodManger.getInstances().apiService
            .videoCommentSecondListCommunity(body)
            .subscribeOn(
                Schedulers.io()
            )
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable,
            object : ResultCallbackListener<Community.VideoSubCommentListResp>() {
                override fun onSubscribe(d: Disposable) {}
                // Both indicators are finished so the load-more footer does not keep spinning
                // after a failure.
                override fun onError(e: Throwable) {
                    smartRefreshLayout?.finishRefresh()
                    smartRefreshLayout?.finishLoadMore()
                    HttpResultCallback.onError(e)
                }

                override fun onNext(value: Community.VideoSubCommentListResp) {
                    val errCode = value.base.errCode
                    val errMsg = value.base.errMsg
                    // When the server's error code is rejected, the page is dropped and pageIndex
                    // is unchanged, so the next load-more asks for the same page again.
                    if (!HttpResultCallback.onNext(errCode, errMsg)) {
                        smartRefreshLayout?.finishRefresh()
                        smartRefreshLayout?.finishLoadMore()
                        return
                    }
                    try {
                        val dataList = value.dataList
                        // Page 1 replaces the list, and later pages append to it.
                        if (pageIndex == 1) {
                            videoDetailsEvaluateAdapter?.setData(dataList)
                        } else {
                            videoDetailsEvaluateAdapter?.addData(dataList)
                        }
                        // Receives the page number just loaded, before the increment below.
                        CommonRefreshDataMake.refreshData(
                            smartRefreshLayout,
                            null,
                            dataList,
                            pageIndex
                        )
                        // Advanced only after the page has been applied. If an exception is thrown
                        // earlier, the same page is requested next time.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            })
    }

    /**
     * 回复id所对应的评论
     */
    private fun replyitemcomment(
        vid: String,
        content: String,
        obj: Int,
        parent: String,
        commentator: String
    ) {
        // Builds the reply to the current comment, using the video id, content, object type,
        // parent id and commenter id passed by the caller.
        val req = Community.AddVideoCommentReq.newBuilder()
            .setVideoId(vid)
            .setContent(content)
            .setCommentObject(obj)
            .setParentId(parent)
            .setCommentatorId(commentator)
            .build()
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        val observable = HttpMethodManger.getInstances().apiService.videoCommentAppend(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable,
            object : ResultCallbackListener<Community.AddVideoCommentResp>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
                // If the server rejects the reply, the list is neither scrolled nor reloaded.
                override fun onNext(value: Community.AddVideoCommentResp) {
                    val errCode = value.base.errCode
                    val errMsg = value.base.errMsg
                    if (!HttpResultCallback.onNext(errCode, errMsg)) return
                    recyclerView?.smoothScrollToPosition(1)
                    // Reloads from page 1 so the new reply shows up, then broadcasts the event
                    // string to any EventBus subscribers.
                    refreshData()
                    /**
                     * 发送自定义通知
                     * 自定义广播消息，刷新评论列表
                     */
                    EventBus.getDefault().post(MessageEvent("CommentVideoSuccessAndRefreshData"))
                }
            })
    }
}
