/*
 * Shows one store evaluation with its header view, a paged list of replies, and bottom-bar like
 * and reply controls. A launch by id (type 1) first fetches the evaluation through
 * getitemcommentinfo, while a launch with a model (type 2) uses it directly; both paths end in
 * setData, which fills the header and bottom bar and then loads reply page 1. currentModel is the
 * shared state: like and msgCount rebuild its data and push it to the header, the bottom bar and
 * the static callback. The caller sets that callback before launch, and finish clears it. Reply
 * pages come from getitemcommentreplylist, driven by pageIndex, which a refresh resets to 1 and
 * each successful page advances.
 */
package com.landelia.android.activity.storeEvaluate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapterRefreshCountCallback
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.store.view.storeEvaluateDetailsView.StoreEvaluateDetailsHeadView
import com.landelia.android.activity.storeEvaluate.adapter.StoreEvaluateDetailsAdapter
import com.landelia.android.activity.storeEvaluate.dialog.StoreEvaluateMoreDialog
import com.landelia.android.activity.storeEvaluate.manager.CommentLikeManager
import com.landelia.android.activity.videoDetails.dialog.CommentsInputDialog
import com.landelia.android.activity.videoDetails.dialog.KeyMapDialog
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_store_evaluate_details.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment

class StoreEvaluateDetailsActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {

    /**
     * Holds the reply rows below the header; it is replaced on page 1 and appended to on later
     * pages.
     */
    private var evaluateItemAdapter: StoreEvaluateDetailsAdapter? = null

    /**
     * Set by setData or by the header's like callback; every request takes the evaluation id from
     * its data, falling back to 0 while it is null.
     */
    private var currentModel: StoreEvaluateItemModel? = null

    /**
     * Next reply page to request; the value 1 means the adapter's list is replaced rather than
     * extended.
     */
    private var pageIndex = 1

    private var inputText = ""

    /**
     * How the screen was launched: 1 means by id and 2 means by model; initData branches on it.
     */
    private var type = 0

    //评论详情Head View
    private var storeEvaluateDetailsHeadView: StoreEvaluateDetailsHeadView? = null

    private var keyMapDialog: KeyMapDialog? = null

    /**
     * Created on the first reply click and reused after that.
     */
    private var storeEvaluateMoreDialog: StoreEvaluateMoreDialog? = null

    /**
     * Created on the first tap of commentsBt and reused, so its callback is attached only once.
     */
    var commentsInputDialog: CommentsInputDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //透明状态栏并改变文字颜色
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_store_evaluate_details)
    }

    override fun initView() {
        titleText.text = "评价详情"

        // A missing extra defaults to 1, so the screen then loads by id, and that id in turn
        // defaults to 0.
        type = intent.getIntExtra("type", 1)

        smartRefreshLayout.setOnRefreshListener(this)
        smartRefreshLayout.setOnLoadMoreListener(this)

        recyclerView.layoutManager = LinearLayoutManager(context)
        evaluateItemAdapter = StoreEvaluateDetailsAdapter(context, 1)

        // The head view must be initialised before its view is taken and added as the list header.
        storeEvaluateDetailsHeadView = StoreEvaluateDetailsHeadView(context)
        storeEvaluateDetailsHeadView?.init()

        recyclerView.addHeaderView(storeEvaluateDetailsHeadView?.view)

        recyclerView.setAdapter(evaluateItemAdapter)

    }

    override fun initData() {
        // Type 1 fetches the evaluation before anything is shown. Type 2 casts the extra directly,
        // so the "model" extra must be a StoreEvaluateItemModel or the cast throws. Any other type
        // leaves the screen empty.
        when (type) {
            1 -> {
                val id = intent.getLongExtra("id", 0)
                getitemcommentinfo(id)
            }
            2 -> {
                val model = intent.getSerializableExtra("model")
                setData(model as StoreEvaluateItemModel)
            }
            else -> {

            }
        }

    }


    /**
     * currentModel must be assigned before refreshData, because the reply request reads the
     * evaluation id from it.
     */
    private fun setData(model: StoreEvaluateItemModel) {
        currentModel = model

        //表头数据
        storeEvaluateDetailsHeadView?.setData(model)

        //回复数量
        bmessageCountText.text = currentModel?.data?.replyCount.toString()

        //点赞数量
        val isLiked = currentModel?.data?.isLike == 1
        // isLike is compared with 1, so any other value, or a missing model, shows the not-liked
        // style with a count of 0.
        setPraiseStyle(isLiked, currentModel?.data?.likeCount ?: 0)

        refreshData()
    }


    /*********************************自定义********************************/


    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // A successful comment elsewhere reloads replies from page 1 and adds one to the local
        // reply count.
        when (messageEvent?.code) {
            "CommentSuccessAndRefreshData" -> {
                refreshData()

                msgCount()
            }
        }
    }

    /**
     * Toggles the like state locally before the server call. For example, isLike 1 with likeCount
     * 5 becomes isLike 0 and 4, while isLike 0 with 5 becomes 1 and 6. The new state is then sent,
     * mirrored into the header and reported to the previous page; no rollback is shown.
     */
    private fun like() {

        //点赞数量
        val likeCount = currentModel?.data?.likeCount ?: 0

        val wasLiked = currentModel?.data?.isLike == 1    //是否已点赞
        if (wasLiked) {
            // The data is rebuilt through its builder rather than mutated, so the model holds a
            // new object afterwards; if data is null it stays null.
            currentModel?.data = currentModel?.data?.toBuilder()?.setIsLike(0)?.setLikeCount(likeCount - 1)?.build()
            setPraiseStyle(false, currentModel?.data?.likeCount ?: 0)
        } else {
            currentModel?.data = currentModel?.data?.toBuilder()?.setIsLike(1)?.setLikeCount(likeCount + 1)?.build()
            setPraiseStyle(true, currentModel?.data?.likeCount ?: 0)
        }

        val commentId = currentModel?.data?.id?.toInt() ?: 0

        // Read again after the rebuild, so it carries the new state: true means the user now likes
        // the evaluation.
        val isLiked = currentModel?.data?.isLike == 1    //是否已点赞
        CommentLikeManager.addorcancellike(commentId, isLiked)

        //评论数据更新(表头)
        storeEvaluateDetailsHeadView?.setLikeCount(isLiked, currentModel?.data?.likeCount ?: 0)

        //回调给前一页，更新前一页数据
        callback?.onRefreshData(currentModel)
    }


    /**
     * Increments the reply count only on the client, for example from 3 to 4, without refetching
     * it. It then updates the bottom bar, the header and the previous page.
     */
    private fun msgCount() {
        val count = (currentModel?.data?.replyCount ?: 0) + 1   //回复数量

        currentModel?.data = currentModel?.data?.toBuilder()?.setReplyCount(count)?.build()
        setMessageCountStyle(count)

        //评论数据更新(表头)
        storeEvaluateDetailsHeadView?.setMessageCount(count)

        //回调给前一页，更新前一页数据
        callback?.onRefreshData(currentModel)
    }


    /*********************************控件监听********************************/


    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        // The header has its own like control and hands back an already updated model. Here the
        // bottom bar and the previous page are only synced; no like request is sent from this
        // point.
        storeEvaluateDetailsHeadView?.storeEvaluateDetailsHeadViewCallback = (object : StoreEvaluateDetailsHeadView.StoreEvaluateDetailsHeadViewCallback {
            override fun onHeadItemLikeClickCallback(model: StoreEvaluateItemModel) {
                currentModel = model

                //点赞数量
                val isLiked = currentModel?.data?.isLike == 1    //是否已点赞
                setPraiseStyle(isLiked, currentModel?.data?.likeCount ?: 0)

                //回调给前一页，更新前一页数据
                callback?.onRefreshData(currentModel)
            }

            override fun onGotoCommentView() {
                // Reuses the bottom comment button's handler so both entry points open the same
                // input dialog.
                commentsBt.performClick()
            }

        })

        bmessageCountText.setOnClickListener {
            // Scrolls toward the first reply row after the header.
            recyclerView.smoothScrollToPosition(1)
        }

        likeCountText.setOnClickListener {
            like()
        }

        evaluateItemAdapter?.setStoreEvaluateDetailsAdapterCallback(object : StoreEvaluateDetailsAdapter.StoreEvaluateDetailsAdapterCallback {
            override fun onClickCallback(model: Comment.ReplyInfo, p: Int) {
                if (storeEvaluateMoreDialog == null) {
                    storeEvaluateMoreDialog = StoreEvaluateMoreDialog(activity)
                    storeEvaluateMoreDialog?.init()
                }
                // Passes the evaluation id, or 0 when there is no model, along with the tapped
                // reply.
                storeEvaluateMoreDialog?.show(currentModel?.data?.id ?: 0, model)
            }

            override fun onMoreEvaluateClickCallback(model: Comment.ReplyInfo) {

            }
        })


        commentsBt.setOnClickListener {
            if (commentsInputDialog == null) {
                commentsInputDialog = CommentsInputDialog(activity)
                commentsInputDialog?.init()
                commentsInputDialog?.commentsInputDialogCallback = (object : CommentsInputDialog.CommentsInputDialogCallback {
                    override fun onClickCallback(text: String) {
                        // Empty input only shows a warning and leaves the dialog open. Non-empty
                        // input closes the dialog and posts the text as a reply.
                        if (TextUtils.isEmpty(text)) {
                            ToastManager.imageToastWarn("输入的内容为空~")
                        } else {
                            commentsInputDialog?.dismiss()
                            additemcomment(text)
                        }
                    }

                })
            }

            commentsInputDialog?.show()
        }

    }


    /**********************************评论区相关**********************************/


    private fun refreshData() {
        // Resetting to page 1 makes the next response replace the list instead of appending to it.
        pageIndex = 1
        getitemcommentreplylist()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Uses the current pageIndex, which the last successful page has already advanced.
        getitemcommentreplylist()
    }

    /**
     * Builds the request and sends it as an octet-stream body. The call runs on the io scheduler
     * and its result is delivered on the main thread, so the views can be updated directly in the
     * observer.
     */
    private fun getitemcommentreplylist() {
        val req = Comment.GetItemCommentReplyListReq.newBuilder()
                .setPage(pageIndex)
                .setItemCommentId(currentModel?.data?.id ?: 0)
                .setSize(MyApplication.pageSize)
                .build()

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observable = HttpMethodManger.instances.apiService.getitemcommentreplylist(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val observer = object : ResultCallbackListener<Comment.GetItemCommentReplyListResp>(){
            override fun onComplete() {
                // This request never shows the loading dialog, but dismissing it here still closes
                // one that another request left open.
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
            }

            // Both indicators are stopped so the refresh layout is not left spinning after a
            // failed page.
            override fun onError(e: Throwable) {
                smartRefreshLayout?.finishRefresh()
                smartRefreshLayout?.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Comment.GetItemCommentReplyListResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // A false result from the shared check means the server reported an error; the
                // indicators are stopped and the list is left unchanged.
                if(!HttpResultCallback.onNext(errCode, errMsg)) {
                    smartRefreshLayout?.finishRefresh()
                    smartRefreshLayout?.finishLoadMore()
                    return
                }
                try {
                    val mList = t.dataList

                    //刷新组件
                    if (pageIndex == 1) {
                        evaluateItemAdapter?.setData(mList)
                    } else {
                        evaluateItemAdapter?.addData(mList)
                    }

                    // Receives the list and the page index it was loaded for, so it is called
                    // before the index moves on.
                    CommonRefreshDataMake.refreshData(smartRefreshLayout, null, mList, pageIndex)

                    // Advances only after a successful page. For example, once page 1 loads the
                    // index becomes 2, so load-more asks for page 2; a failure leaves the index
                    // unchanged, so a retry requests the same page.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            }

        }

        HttpMethodManger.instances.start(observable, observer)
    }

    /**
     * Posts a reply to the evaluation shown. On success it jumps to the replies, reloads them from
     * page 1, and bumps the local reply count.
     */
    fun additemcomment(content: String?) {
        val req = Comment.AddItemCommentReq.newBuilder()
            .setContent(content)
            .setItemCommentId(currentModel?.data?.id ?: 0)
            .build()

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observable = HttpMethodManger.instances.apiService.additemcomment(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val observer = object : ResultCallbackListener<Comment.AddItemCommentResp>(){
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
                // Unlike the reply-list request, posting shows the loading dialog until a result
                // or an error arrives.
                loadingDialog?.show()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Comment.AddItemCommentResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                if(!HttpResultCallback.onNext(errCode, errMsg)) {
                    loadingDialog?.dismiss()
                    return
                }
                try {
                    //成功回掉
                    loadingDialog?.dismiss()
                    recyclerView.smoothScrollToPosition(1)

                    //刷新列表
                    refreshData()

                    //评论数量+1
                    msgCount()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

        HttpMethodManger.instances.start(observable, observer)

    }

    private fun setMessageCountStyle(count: Int) {
        bmessageCountText.text = count.toString()
    }

    /**
     * Liked uses the black2 colour with icon message_icon1ss, otherwise gray2 with message_icon1.
     * Bounds are set from the drawable's minimum size because setCompoundDrawables draws only
     * within the given bounds. The icon goes in the left slot.
     */
    private fun setPraiseStyle(isLiked: Boolean, count: Int) {
        likeCountText.text = count.toString()
        if (isLiked) {
            likeCountText.setTextColor(ContextCompat.getColor(likeCountText.context, R.color.black2))

            val right = ContextCompat.getDrawable(context, R.mipmap.message_icon1ss)
            if (right != null) {
                right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
            }
            likeCountText.setCompoundDrawables(right, null, null, null)
        } else {
            likeCountText.setTextColor(ContextCompat.getColor(likeCountText.context, R.color.gray2))

            val right = ContextCompat.getDrawable(context, R.mipmap.message_icon1)
            if (right != null) {
                right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
            }
            likeCountText.setCompoundDrawables(right, null, null, null)
        }
    }


    /**
     * 关闭页面时清除回调
     */
    override fun finish() {
        // Clears the static callback so a closed screen no longer reports to the page that opened
        // it.
        super.finish()

        try {
            callback = null
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * callback is a single static slot shared by all instances. Each Start overwrites it before
     * launching, so the most recent launch wins.
     */
    companion object {
        /**
         * Stores the callback and launches by model through the private overload, which sets type
         * 2.
         */
        fun Start(context: Context, model: StoreEvaluateItemModel, callbackTemp: StoreEvaluateItemAdapterRefreshCountCallback?) {
            callback = callbackTemp
            Start(context, model)
        }

        /**
         * Stores the callback and launches by id with type 1, which makes initData fetch the
         * evaluation.
         */
        fun Start(context: Context, id: Long, callbackTemp: StoreEvaluateItemAdapterRefreshCountCallback?) {
            callback = callbackTemp

            val intent = Intent(context, StoreEvaluateDetailsActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }

        var callback: StoreEvaluateItemAdapterRefreshCountCallback? = null

        /**
         * The model travels as a Serializable extra and is read back with getSerializableExtra in
         * initData.
         */
        private fun Start(context: Context?, model: StoreEvaluateItemModel?) {
            val intent = Intent(context, StoreEvaluateDetailsActivity::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("model", model)
            context?.startActivity(intent)
        }
    }


    /**
     * Sends the logged-in account id as a string, or an empty string when no one is logged in,
     * together with the evaluation id. The response infos are converted through the adapter's
     * convert and passed to setData, which then loads the replies.
     */
    private fun getitemcommentinfo(id: Long) {
        val accountId = if(UserTokenManager.isLogin()) UserTokenManager.getAccountMessage()?.accountId.toString() else ""
        val req = Comment.GetItemCommentInfoReq.newBuilder()
            .setAccountId(accountId)
            .setId(id)
            .build()

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observable = HttpMethodManger.instances.apiService.getitemcommentinfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val observer = object : ResultCallbackListener<Comment.GetItemCommentInfoResp>(){
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: Comment.GetItemCommentInfoResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                if(!HttpResultCallback.onNext(errCode, errMsg)) {
                    loadingDialog?.dismiss()
                    return
                }
                try {
                    loadingDialog?.dismiss()

                    // The loading dialog is dismissed before setData, so it is not left open while
                    // the reply list starts loading.
                    setData(StoreEvaluateItemAdapter.convert(t.infos))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }

        HttpMethodManger.instances.start(observable, observer)

    }


}
