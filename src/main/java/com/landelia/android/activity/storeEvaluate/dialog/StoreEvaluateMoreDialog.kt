/*
 * Shows a bottom-sheet dialog that lists, page by page, the child replies under one reply of a
 * store evaluation comment, and lets the user post a new reply to it. init() must run before
 * show(): it builds the loading dialog, sizes the window, creates the header, list and adapter,
 * and wires the clicks. show() stores the comment id and reply, fills the header and loads page 1.
 * Load-more gestures fetch the next page. A reply typed into CommentsInputDialog is posted by
 * replyitemcomment(), which reloads page 1 on success. pageIndex is the shared paging state:
 * refreshData() resets it to 1, and each successful page moves it on by one.
 */
package com.landelia.android.activity.storeEvaluate.dialog

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.storeEvaluate.adapter.StoreEvaluateDetailsAdapter
import com.landelia.android.activity.videoDetails.dialog.CommentsInputDialog
import com.landelia.android.activity.videoDetails.view.EvaluateMoreHeadView
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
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

import wellalia.Comment

//回复更多
class StoreEvaluateMoreDialog(
    var activity: Activity
) : OnLoadMoreListener {


    /**
     * Assigned in the init block from the activity, so it is ready before init() inflates the
     * layout.
     */
    var layoutInflater: LayoutInflater
    var view: View? = null//内容view
    var dialog: Dialog? = null
    var closeBt: ImageView? = null
    var commentsInputDialog: CommentsInputDialog? = null

    var smartRefreshLayout: SmartRefreshLayout? = null
    var recyclerView: XCRecyclerView? = null
    var commentsBt: TextView? = null
    var evaluateMoreHeadView: EvaluateMoreHeadView? = null

    var storeEvaluateDetailsAdapter: StoreEvaluateDetailsAdapter? = null

    /**
     * Its id is sent as replyId by both the list request and the reply request, falling back to 0
     * when no reply has been set.
     */
    var currentModel: Comment.ReplyInfo? = null //当前回复谁
    var loadingDialog: LoadingForCommonDialog? = null

    /**
     * Sent as itemCommentId when posting a reply.
     */
    var id: Long = 0// 商城的评论id
    /**
     * The next page to request. When it is 1, the adapter's data is replaced rather than appended
     * to.
     */
    var pageIndex: Int = 1

    var evaluateMoreDialogCallback: EvaluateMoreDialogCallback? = null

    interface EvaluateMoreDialogCallback {

    }

    init {
        this.layoutInflater = LayoutInflater.from(activity)
    }

    fun init() {
        loadingDialog = LoadingForCommonDialog(activity)
        loadingDialog!!.init()

        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)

        view = layoutInflater.inflate(R.layout.dialog_store_evaluate_more_layout, null)

        dialog?.setContentView(view!!)

        // If the dialog has no window, init() returns here before initView(), so the views,
        // adapter and click handlers stay null.
        var dialogWindow = dialog!!.window ?: return

        dialogWindow.setGravity(Gravity.BOTTOM)

        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // The sheet fills the screen height minus 60dp. For example, on a 2000px screen where 60dp
        // is 180px, the sheet is 1820px tall and sits at the bottom, leaving a strip of the
        // activity visible above it.
        lp.height = (QMUIDisplayHelper.getScreenHeight(activity) -  QMUIDisplayHelper.dpToPx(60))
        dialogWindow.attributes = lp
        initView()
    }

    fun initView() {
        //初始化页面
        this.closeBt = view?.findViewById(R.id.closeBt)

        this.smartRefreshLayout = view?.findViewById(R.id.smartRefreshLayout)
        // Pull-to-refresh is off, so only load-more triggers fetches. Page 1 is reloaded in code
        // through refreshData().
        this.smartRefreshLayout?.setEnableRefresh(false)
        this.smartRefreshLayout?.setOnLoadMoreListener(this)


        evaluateMoreHeadView = EvaluateMoreHeadView(activity)
        evaluateMoreHeadView!!.init()

        this.recyclerView = view?.findViewById(R.id.recyclerView)

        this.recyclerView?.layoutManager = LinearLayoutManager(activity)
        //添加head
        recyclerView?.addHeaderView(this.evaluateMoreHeadView?.view)


        storeEvaluateDetailsAdapter = StoreEvaluateDetailsAdapter(activity,2)

        this.recyclerView?.adapter = storeEvaluateDetailsAdapter


        this.commentsBt = view?.findViewById(R.id.commentsBt)

        initClick()
    }


    private fun initClick() {
        closeBt?.setOnClickListener { dismiss() }

        commentsBt?.setOnClickListener {

            // The input dialog is created on the first tap and then reused, so its callback is
            // registered only once.
            if (commentsInputDialog ==null){
                commentsInputDialog = CommentsInputDialog(activity)
                commentsInputDialog?.init()
                commentsInputDialog!!.commentsInputDialogCallback = (object : CommentsInputDialog.CommentsInputDialogCallback{
                    override fun onClickCallback(content: String) {
                        // Empty input only shows a warning and leaves the input dialog open.
                        // Otherwise the input dialog closes and the text is posted.
                        if (TextUtils.isEmpty(content)){
                            ToastManager.imageToastWarn("输入的内容为空~")
                        }else{
                            commentsInputDialog?.dismiss()
                            replyitemcomment(content)
                        }
                    }

                })
            }

            commentsInputDialog?.show()
        }
    }

    /**
     * Each load-more requests whatever page pageIndex currently holds.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        getitemcommentreplychildrenlist()
    }

    /**
     * Does nothing while the activity is finishing. Otherwise it stores the ids and header data
     * before reloading, because the request reads currentModel.
     */
    fun show(idTemp:Long,model: Comment.ReplyInfo) {
        if (!activity.isFinishing) {
            dialog?.show()
            id = idTemp
            currentModel = model
            evaluateMoreHeadView?.setData(model)
            refreshData()
        }
    }


    private fun refreshData(){
        pageIndex=1
        getitemcommentreplychildrenlist()
    }

    private fun dismiss() {
        if (!activity.isFinishing) {
            dialog?.dismiss()
        }
    }


    private fun getitemcommentreplychildrenlist() {
        // The request carries the page, the current reply id and MyApplication.pageSize. It is
        // serialized to protobuf bytes and sent as an octet-stream body.
        val req = Comment.GetItemCommentReplyChildrenListReq.newBuilder()
                .setPage(pageIndex)
                .setReplyId(currentModel?.id?:0)
                .setSize(MyApplication.pageSize)
                .build()
        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observerListener = object :
            ResultCallbackListener<Comment.GetItemCommentReplyChildrenListResp>() {

            // Both indicators are stopped so the list does not stay stuck in a loading state after
            // a failure.
            override fun onError(e: Throwable) {
                smartRefreshLayout?.finishRefresh()
                smartRefreshLayout?.finishLoadMore()

                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(payload: Comment.GetItemCommentReplyChildrenListResp) {
                // When HttpResultCallback.onNext reports a failed result, the indicators are
                // stopped and pageIndex is left unchanged, so the next load-more retries the same
                // page.
                if (!HttpResultCallback.onNext(payload.base.errCode, payload.base.errMsg)) {
                    smartRefreshLayout?.finishRefresh()
                    smartRefreshLayout?.finishLoadMore()
                    return
                }
                try {

                    var dataList = payload.dataList

                    // After show(), page 1 replaces the list and pageIndex becomes 2. The next
                    // load-more then requests page 2 and appends its items.
                    if (pageIndex==1){
                        storeEvaluateDetailsAdapter?.setData(dataList)
                    }else{
                        storeEvaluateDetailsAdapter?.addData(dataList)
                    }

                    // Receives the page number before it is incremented.
                    CommonRefreshDataMake.refreshData(smartRefreshLayout, null, dataList, pageIndex)
                    pageIndex++

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }
        // The request runs on the io scheduler and is observed on the main thread, so the adapter
        // and view calls in the callbacks run on the UI thread.
        val observable = HttpMethodManger.getInstances()
            .apiService
            .getitemcommentreplychildrenlist(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observerListener)
    }


    ///回复
    internal fun replyitemcomment(content: String) {
        // The reply targets the current reply through replyId and the store comment through
        // itemCommentId.
        val req = Comment.ReplyItemCommentReq.newBuilder()
                .setContent(content)
                .setReplyId(currentModel?.id ?: 0)
                .setItemCommentId(id)
                .build()

        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observerListener = object : ResultCallbackListener<Comment.ReplyItemCommentResp>() {
            override fun onSubscribe(d: Disposable) {
                // The loading dialog shows on subscribe and is dismissed on every outcome: server
                // error, success, error or completion.
                loadingDialog?.show()
            }

            override fun onNext(t: Comment.ReplyItemCommentResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    loadingDialog?.dismiss()
                    return
                }
                try {
                    loadingDialog?.dismiss()

                    // Reloading from page 1 makes the new reply appear in the list. The string
                    // event is then posted so that EventBus subscribers can refresh their own
                    // data.
                    refreshData()

                    EventBus.getDefault().post(MessageEvent("CommentSuccessAndRefreshData"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }
        val observable = HttpMethodManger.getInstances()
            .apiService
            .replyitemcomment(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            )
        HttpMethodManger.getInstances().start(observable, observerListener)
    }


}
