/*
 * Shows one community video with its player, title, author, like and comment counts, recommended
 * items, related videos and a paged comment list. The companion Start variants put a type (1 to 4)
 * and the video id into the Intent. initView reads them, picks the player and builds the lists,
 * and initData then requests the video detail and the first comment page. Type 1 animates the
 * container from the geometry in the "attr" extra, types 2 and 3 load "vPath" at once, and type 4
 * waits for the detail reply to supply the path. currentModel holds the latest detail that like()
 * and msgCount() rebuild locally, while pageIndex and requestSeq keep paging replies in order.
 */
package com.landelia.android.activity.videoDetails

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.activity.videoDetails.adapter.VideoDetailsEvaluateAdapter
import com.landelia.android.activity.videoDetails.adapter.VideoDetailsRecommendProjectAdapter
import com.landelia.android.activity.videoDetails.adapter.VideoDetailsRecommendVideoAdapter
import com.landelia.android.activity.videoDetails.dialog.CommentsInputDialog
import com.landelia.android.activity.videoDetails.dialog.EvaluateMoreDialog
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.CJPlayerFactory
import com.landelia.android.player.test.PlayerController
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.ViewMoveHelper
import com.landelia.android.view.ViewAttr
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

class VideoDetailsActivity : BaseActivity() {

    companion object {
        /**
         * Type 1 launch: passes the ViewAttr that initPlayer uses as the start geometry of the
         * opening animation; no vPath is sent, so the player keeps whatever it already has loaded.
         * The "$vid" and "$vCover" templates always store a String, so a null cover arrives as the
         * text "null".
         */
        fun Start(activity: Activity?, viewAttr: ViewAttr?, vid: String, vCover: String?) {
            val intent = Intent(activity, VideoDetailsActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("attr", viewAttr)
            intent.putExtra("vId", "$vid")
            intent.putExtra("vCover", "$vCover")
            activity?.startActivity(intent)
        }

        /**
         * Type 2 launch: carries a ready play path, so initPlayer calls resource() with it and
         * attaches the surface without animation.
         */
        fun Start(activity: Activity?, vPath: String, vid: String, vCover: String?) {
            val intent = Intent(activity, VideoDetailsActivity::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("vId", "$vid")
            intent.putExtra("vPath", vPath)
            intent.putExtra("vCover", "$vCover")
            activity?.startActivity(intent)
        }

        /**
         * Type 3 launch, used from a Context; related-video clicks in initVideoInfo open another
         * detail page through this variant with the file base URL already prefixed to the path.
         */
        fun Start(activity: Context?, vid: String, vPath: String) {
            val intent = Intent(activity, VideoDetailsActivity::class.java)
            intent.putExtra("type", 3)
            intent.putExtra("vId", "$vid")
            intent.putExtra("vPath", vPath)
            intent.putExtra("vCover", "null")
            activity?.startActivity(intent)
        }

        /**
         * Type 4 launch: sets vNotification and sends no path or cover, so initView skips
         * initPlayer and initVideoInfo builds the path from the detail reply before starting the
         * player.
         */
        fun Start(activity: Context?, vid: String) {
            val intent = Intent(activity, VideoDetailsActivity::class.java)
            intent.putExtra("type", 4)
            intent.putExtra("vId", "$vid")
            intent.putExtra("vNotification", true)
            activity?.startActivity(intent)
        }
    }


    private var videoDetailsRecommendProjectAdapter: VideoDetailsRecommendProjectAdapter? = null

    private var videoDetailsRecommendVideoAdapter: VideoDetailsRecommendVideoAdapter? = null

    private var videoDetailsEvaluateAdapter: VideoDetailsEvaluateAdapter? = null

    private var evaluateMoreDialog: EvaluateMoreDialog? = null

    private var commentsInputDialog: CommentsInputDialog? = null

    /**
     * Start geometry read from the "attr" extra; only set on the type 1 path.
     */
    private var mAttr: ViewAttr? = null
    /**
     * End geometry: the container's window position and measured size, taken in the pre-draw pass
     * once layout has run.
     */
    private var mCurrentAttr: ViewAttr? = null

    /**
     * Null only when type 1 finds no player from CJPlayerFactory.instance(); every later call uses
     * ?. on it.
     */
    private var mPlayer: CJBasePlayer? = null
    private lateinit var mVerticalControl: PlayerController.VerticalController
    private lateinit var mHorizontalControl: PlayerController.HorizontalController

    /**
     * Rebuilt through toBuilder() by like() and msgCount(), so the shown counts follow local
     * changes without a new request.
     */
    private var currentModel: Community.VideoInfo? = null// 当前展示的数据

    /**
     * Launch type 1 to 4 from the Intent; 0 if the extra is missing, which initPlayer and
     * pressPlayer treat like any non-1 type.
     */
    private var mType = 1

    private var mVid = ""

    private var mCover: String? = null

    /**
     * Next comment page to request; reset to 1 by refreshData and raised only after a page reply
     * is applied.
     */
    private var pageIndex = 1
    /**
     * Raised on each comment request; a reply is applied only if its captured number still equals
     * this value.
     */
    private var requestSeq = 0

    /**
     * True for the type 4 launch; delays initPlayer until the detail reply gives the video URL.
     */
    private var mFromNotification = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent here, which is why initView pushes headTopView down
        // by the status bar height.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_video_details)
    }

    override fun initView() {
        // Intent extras are read before the player is chosen, since mType decides which factory
        // call is used.
        mFromNotification = intent.getBooleanExtra("vNotification", false)

        mType = intent.getIntExtra("type", 0)
        mVid = intent.getStringExtra("vId") ?: ""

        // The cover URL is the file base URL, a slash and the vCover extra, in that order.
        mCover = HttpMethodManger.getFileUrl() + "/" + intent.getStringExtra("vCover")
        // Type 1 uses CJPlayerFactory.instance() and every other type gets newInstance(context);
        // if instance() returns null, initView returns here and nothing below is set up.
        mPlayer = when (mType) {
            1 -> CJPlayerFactory.instance() ?: return
            else -> CJPlayerFactory.newInstance(context)
        }
        // Both controllers get the same player and the lifecycle, and each gets
        // requestedOrientation() as its callback, so a control in either one toggles between
        // portrait and landscape.
        mVerticalControl = PlayerController.vertical(
            this@VideoDetailsActivity,
            lifecycle,
            mPlayer
        ) { requestedOrientation() }
        mHorizontalControl = PlayerController.horizontal(
            this@VideoDetailsActivity,
            lifecycle,
            mPlayer
        ) { requestedOrientation() }
        // The cover is loaded into the render view's cover before any video frame; if the render
        // or cover is null, initView returns and the lists are not built.
        GlideLoadUtils.loadImage(mCover, mPlayer?.render()?.cover() ?: return, RequestOptions().centerCrop())// 先设置封面

        val statusbarHeight = QMUIStatusBarHelper.getStatusbarHeight(context)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The top margin equals the status bar height, so the header starts below the translucent
        // status bar.
        params.setMargins(0, statusbarHeight, 0, 0)
        findViewById<RelativeLayout>(R.id.headTopView).layoutParams = params

        /*--------------------------  上方项目推荐  ---------------------------*/
        val mLayoutManager = LinearLayoutManager(context)
        // A horizontal LinearLayoutManager lays the recommended items out in one scrolling row.
        mLayoutManager.orientation = RecyclerView.HORIZONTAL
        findViewById<RecyclerView>(R.id.recommendProjectRecyclerView).layoutManager = mLayoutManager
        videoDetailsRecommendProjectAdapter = VideoDetailsRecommendProjectAdapter(context)
        findViewById<RecyclerView>(R.id.recommendProjectRecyclerView).adapter =
            videoDetailsRecommendProjectAdapter


        /*--------------------------  下方推荐视频  ---------------------------*/
        findViewById<RecyclerView>(R.id.recommendVideoRecyclerView).layoutManager =
            LinearLayoutManager(context)
        videoDetailsRecommendVideoAdapter = VideoDetailsRecommendVideoAdapter(context)
        findViewById<RecyclerView>(R.id.recommendVideoRecyclerView).adapter =
            videoDetailsRecommendVideoAdapter

        /*--------------------------  下方评论  ---------------------------*/
        findViewById<RecyclerView>(R.id.evaluateRecyclerView).layoutManager =
            LinearLayoutManager(context)
        videoDetailsEvaluateAdapter = VideoDetailsEvaluateAdapter(context, 1)
        findViewById<RecyclerView>(R.id.evaluateRecyclerView).adapter = videoDetailsEvaluateAdapter

        // Pull-to-refresh is off; the layout only pages through load-more, and refreshData resets
        // paging in code.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)

        /**
         * 从通知跳转过来，需要请求播放地址再进行初始化
         */
        if (mFromNotification) return
        // For types 1 to 3 the player is attached now; type 4 returned above and attaches in
        // initVideoInfo.
        initPlayer(mType)
    }

    override fun initData() {
        // The detail request and the first comment page run in parallel; neither waits for the
        // other.
        requestVideoDetail()
        refreshData()
    }


    override fun initClick() {
        // 返回按钮
        findViewById<ImageView>(R.id.backBt).setOnClickListener {
            // The on-screen back button goes through the same path as the hardware back key in
            // onKeyDown.
            pressPlayer(mType)
        }

        // 点击了发表评论
        findViewById<TextView>(R.id.commentsBt).setOnClickListener {
            // A top-level comment: obj is 1, the parent id is the video id and the commentator is
            // the signed-in account id as text.
            showInputDialog(1, mVid, UserTokenManager.getAccountMessage()?.accountId.toString())
        }

        // LoadMore
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Each load-more requests the page in pageIndex, which the previous successful reply
            // already advanced.
            requestVideoComment()
        }

        // Adapter 二次评论弹框回调
        videoDetailsEvaluateAdapter?.storeEvaluateDetailsAdapterCallback = (object :
            VideoDetailsEvaluateAdapter.StoreEvaluateDetailsAdapterCallback {
            // A tap on a comment and a tap on its "more" entry both open the same reply dialog for
            // that comment.
            override fun onClickCallback(model: Community.VideoCommentInfo, p: Int) {
                showEvaluateMoreDialog(model)
            }

            override fun onMoreEvaluateClickCallback(model: Community.VideoCommentInfo) {
                showEvaluateMoreDialog(model)
            }
        })
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // Another screen posting this event code gets the same result as a local successful
        // comment: page 1 is reloaded and the shown count goes up by one.
        when (messageEvent?.code) {
            "CommentVideoSuccessAndRefreshData" -> {
                refreshData()
                msgCount()
            }
        }
    }

    private fun refreshData() {
        // Starting over at page 1 makes the next reply replace the adapter data instead of
        // appending to it.
        pageIndex = 1
        requestVideoComment()
    }

    /**
     * 初始化视频播放器
     * @param type
     */
    private fun initPlayer(type: Int) {
        // Type 1 uses the "attr" extra and animates; any other type loads vPath and attaches the
        // views at once.
        if (type == 1) {
            mAttr = intent.getParcelableExtra("attr")
            // The work waits for the pre-draw pass so that getLocationInWindow and
            // measuredWidth/Height hold the laid-out values.
            findViewById<FrameLayout>(R.id.container).viewTreeObserver.addOnPreDrawListener(object :
                ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // The listener removes itself first, so the attach and animation run only once
                    // even though pre-draw fires on each frame.
                    findViewById<FrameLayout>(R.id.container).viewTreeObserver.removeOnPreDrawListener(
                        this
                    )

                    val surfaceView = mPlayer?.render() ?: return true
                    // A View can only have one parent, so the render view is detached from any
                    // earlier parent before it is added here; addView would throw otherwise.
                    if (surfaceView.parent != null) {
                        (surfaceView.parent as ViewGroup).removeView(surfaceView)
                    }
                    findViewById<FrameLayout>(R.id.container).addView(
                        surfaceView,
                        FrameLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    // Controllers are added after the surface, and a FrameLayout draws later
                    // children on top, so the controls sit over the video; the horizontal one
                    // stays hidden until landscape.
                    findViewById<FrameLayout>(R.id.container).addView(mVerticalControl.root)
                    findViewById<FrameLayout>(R.id.container).addView(mHorizontalControl.root)
                    mHorizontalControl.root.visibility = View.GONE

                    // Example: a container at window position (0, 96) sized 1080 by 630 gives
                    // those four values, and the helper moves it from mAttr to them.
                    mCurrentAttr = ViewAttr()
                    val location = IntArray(2)
                    findViewById<FrameLayout>(R.id.container).getLocationInWindow(location)
                    mCurrentAttr?.x = location[0]
                    mCurrentAttr?.y = location[1]
                    mCurrentAttr?.width = findViewById<FrameLayout>(R.id.container).measuredWidth
                    mCurrentAttr?.height = findViewById<FrameLayout>(R.id.container).measuredHeight
                    // The last argument is passed as 250 and startAnim() runs once the geometry is
                    // in place.
                    val viewMoveHelper = ViewMoveHelper(
                        findViewById(R.id.container),
                        mAttr,
                        mCurrentAttr,
                        250
                    )
                    viewMoveHelper.startAnim()
                    return true
                }
            })
        } else {
            // For type 4 this extra was written by initVideoInfo just before this call, so it
            // holds the URL from the detail reply.
            val vpath = intent.getStringExtra("vPath")
            // The player is stopped before resource() so that the new path replaces whatever it
            // had loaded.
            mPlayer?.stop()
            mPlayer?.resource("$vpath")
            val surfaceView = mPlayer?.render() ?: return
            if (surfaceView.parent != null) {
                (surfaceView.parent as ViewGroup).removeView(surfaceView)
            }
            findViewById<FrameLayout>(R.id.container).addView(
                surfaceView,
                FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
            findViewById<FrameLayout>(R.id.container).addView(mVerticalControl.root)
            findViewById<FrameLayout>(R.id.container).addView(mHorizontalControl.root)
            mHorizontalControl.root.visibility = View.GONE
        }
    }


    private fun pressPlayer(type: Int) {
        // In landscape, back first returns to portrait; only a press in portrait leaves the
        // screen.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            requestedOrientation()
        else {
            if (type == 1) {
                // Type 1 hides the header and bottom bar and finishes without stopping or
                // releasing the player; other types stop and release it first.
                findViewById<RelativeLayout>(R.id.linearLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.headTopView).visibility = View.GONE
                finish()
            } else {
                mPlayer?.stop()
                mPlayer?.release()
                finish()
            }
        }
    }

    /**
     * Each resume sets volume to 1 and plays, which also starts playback after the player is first
     * attached.
     */
    override fun onResume() {
        super.onResume()
        mPlayer?.volume(1f)
        mPlayer?.play()
    }

    /**
     * Playback pauses whenever the activity leaves the foreground and resumes in onResume.
     */
    override fun onPause() {
        super.onPause()
        mPlayer?.pause()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Returning true consumes the back key, so the default finish never runs and pressPlayer
        // decides what happens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pressPlayer(mType)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun requestedOrientation() {
        val layoutParams = findViewById<FrameLayout>(R.id.container).layoutParams
        // Only LANDSCAPE and PORTRAIT switch; any other requested orientation leaves the screen
        // and controllers unchanged.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // 刷新title visible
            findViewById<ImageView>(R.id.backBt).visibility = View.VISIBLE
            mVerticalControl.root.visibility = View.VISIBLE
            mHorizontalControl.root.visibility = View.GONE

            // Portrait restores full width and a fixed 210 dp height, converted to pixels with
            // QMUIDisplayHelper.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = QMUIDisplayHelper.dpToPx(210)
            findViewById<FrameLayout>(R.id.container).layoutParams = layoutParams
            // Both directions pause the player, and onResume plays it again if the rotation
            // recreates or resumes the activity.
            mPlayer?.pause()

            // Every controller view is made visible again in both controllers, whichever root is
            // showing.
            mVerticalControl.controller.forEach {
                it.visibility = View.VISIBLE
            }
            mHorizontalControl.controller.forEach {
                it.visibility = View.VISIBLE
            }
        } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Going to landscape also sets FLAG_FULLSCREEN, hides the back button and lets the
            // container fill the window.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            findViewById<ImageView>(R.id.backBt).visibility = View.INVISIBLE
            mVerticalControl.root.visibility = View.GONE
            mHorizontalControl.root.visibility = View.VISIBLE

            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            findViewById<FrameLayout>(R.id.container).layoutParams = layoutParams
            mPlayer?.pause()

            mVerticalControl.controller.forEach {
                it.visibility = View.VISIBLE
            }
            mHorizontalControl.controller.forEach {
                it.visibility = View.VISIBLE
            }
        }
    }


    /*-------------------------------  Http Start ---------------------------------* */


    private fun requestVideoDetail() {
        // Each request body is a protobuf message serialised to bytes and sent as
        // application/octet-stream.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Community.VideoInfoReq.newBuilder().setVideoId(mVid).build().toByteArray()
        )
        // The call runs on the io scheduler and its callbacks run on the main thread, so they may
        // touch views directly.
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().apiService.videoDetailCommunity(requestBody)
                .subscribeOn(
                    Schedulers.io()
                ).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
            object : ResultCallbackListener<Community.VideoInfoResp>() {
                // The loading dialog opens when the request starts and closes in onNext or
                // onError.
                override fun onSubscribe(d: Disposable) {
                    loadingDialog.show()
                }

                override fun onNext(t: Community.VideoInfoResp) {
                    loadingDialog.dismiss()
                    // HttpResultCallback.onNext decides from errCode and errMsg whether the reply
                    // counts as success; on false the method stops without touching the views.
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) return
                    initVideoInfo(t.data)
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onComplete() {}
            })
    }

    /**
     * 获取评论
     */
    private fun requestVideoComment() {
        // Example: a load-more for page 3 takes seq 5; if refreshData then sends page 1 with seq
        // 6, the page 3 reply is ignored and pageIndex is not changed by it.
        val seq = ++requestSeq
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Community.VideoCommentListReq.newBuilder().setVideoId(mVid).setPage(pageIndex).setSize(
                MyApplication.pageSize
            ).build().toByteArray()
        )
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().apiService.videoCommentListCommunity(requestBody)
                .subscribeOn(
                    Schedulers.io()
                ).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
            object : ResultCallbackListener<Community.VideoCommentListResp>() {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Community.VideoCommentListResp) {
                    // A reply to an older request (a newer refresh or load-more came since) is dropped.
                    if (seq != requestSeq) return
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        // On a failed reply both spinners are closed so the layout can take
                        // another load-more.
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                        return
                    }

                    try {
                        val list = t.dataList
                        // Page 1 replaces the whole list and later pages append, so a reload after
                        // a new comment shows it without duplicates.
                        if (pageIndex == 1) {
                            videoDetailsEvaluateAdapter?.setData(t.dataList)
                        } else {
                            videoDetailsEvaluateAdapter?.addData(t.dataList)
                        }
                        CommonRefreshDataMake.refreshData(
                            findViewById(R.id.smartRefreshLayout),
                            null,
                            list,
                            pageIndex
                        )

                        // pageIndex only moves on after a page is applied; if an exception is
                        // thrown before this line, the same page is requested again next time.
                        pageIndex++
                    } catch (e: Exception) {
                        // Exceptions while applying the page are printed and not passed on, so
                        // onError does not run for them.
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            })
    }

    /**
     * 添加评论
     */
    private fun requestVideoCommentAppend(videoId: String, content: String, obj: Int, parentId: String, commentatorId: String) {
        // The caller sets obj, parentId and commentatorId; the top-level comment button sends 1,
        // the video id and the account id.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Community.AddVideoCommentReq.newBuilder().setVideoId(videoId).setContent(content)
                .setCommentObject(obj)
                .setParentId(parentId).setCommentatorId(commentatorId).build()
                .toByteArray()
        )
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().apiService.videoCommentAppend(requestBody)
                .subscribeOn(
                    Schedulers.io()
                ).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
            object : ResultCallbackListener<Community.AddVideoCommentResp>() {
                override fun onSubscribe(d: Disposable) {
                    loadingDialog.show()
                }

                override fun onNext(t: Community.AddVideoCommentResp) {
                    loadingDialog.dismiss()
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) return
                    // On success the list scrolls toward the top, the count goes up locally by one
                    // and page 1 is reloaded.
                    findViewById<RecyclerView>(R.id.evaluateRecyclerView).smoothScrollToPosition(1)
                    msgCount()
                    refreshData()

                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onComplete() {}
            })
    }

    /**
     * 喜欢
     */
    private fun requestVideoLike(videoId: String, isLike: Int) {
        // isLike carries the state like() just set, 1 for liked and 2 for removed; the reply is
        // only checked for an error, and the local state is not rolled back on failure.
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Community.LikeVideoReq.newBuilder().setVideoId(videoId).setIsLike(isLike).build().toByteArray()
        )
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().apiService.videoLike(requestBody).subscribeOn(
                Schedulers.io()
            ).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()),
            object : ResultCallbackListener<Community.LikeVideoResp>() {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: Community.LikeVideoResp) {
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) return

                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
            })
    }
    /*-------------------------------  Http End ---------------------------------* */

    /**
     * 初始化视频详情
     * @param data
     */
    private fun initVideoInfo(data: Community.VideoInfo) {
        // currentModel is replaced by each detail reply, so local like and comment changes made
        // before it are overwritten.
        currentModel = data
        // Only the notification launch builds vPath here; the cover extra is set to an empty
        // string and initPlayer then takes its non-1 branch for type 4.
        if (mFromNotification) {
            intent.putExtra("vPath", HttpMethodManger.getFileUrl() + "/" + data.url)
            intent.putExtra("vCover", "")
            initPlayer(mType)
        }
        findViewById<TextView>(R.id.tv_title).text = data.title
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + data.relevantPersonAvatar,
            findViewById(R.id.userPhoto), RequestOptions().circleCrop()
                .error(R.drawable.circle_gray_24_size)
        )
        findViewById<QMUIRadiusImageView>(R.id.userPhoto).setOnClickListener {

        }
        findViewById<TextView>(R.id.userName).text = data.relevantPersonName
        findViewById<TextView>(R.id.tv_play_num).text = data.hits.toString()

        // Example: commentNum 12 shows "评论（12）" here and "12" in tv_comment_num; msgCount later
        // writes 13 into both.
        findViewById<TextView>(R.id.evaluateCountText).text = "评论（${data.commentNum}）"

        findViewById<TextView>(R.id.tv_comment_num).text = data.commentNum.toString()

        // The liked style is used only when isAgree is 1; 0, 2 and any other value use the unliked
        // style.
        setPraiseStyle(currentModel?.isAgree == 1, currentModel?.likeNum ?: 0)

        // A tap flips the like state locally at once and then sends it to the server.
        findViewById<TextView>(R.id.tv_like_num).setOnClickListener {
            like()
        }

        /**
         * 加载视频关联产品
         */
        videoDetailsRecommendProjectAdapter?.setData(data.recommendedItemsList)
        videoDetailsRecommendProjectAdapter?.callback = (object :
            VideoDetailsRecommendProjectAdapter.VideoDetailsRecommendProjectAdapterCallback {
            override fun onClickCallback(model: Any?, p: Int) {
                // The item is taken from the reply list by position p, not from the model argument
                // the adapter passes.
                val item = data.recommendedItemsList[p]
                StoreDetailsMainActivity.Start(
                    context,
                    item.itemId,
                    item.itemProperty
                )
            }
        })


        /**
         * 加载视频关联
         */
        videoDetailsRecommendVideoAdapter?.setData(data.relatedVideoList)
        videoDetailsRecommendVideoAdapter?.callback = (object :
            VideoDetailsRecommendVideoAdapter.VideoDetailsRecommendVideoAdapterCallback {
            override fun onClickCallback(model: Any, p: Int) {
                // The model is cast to Community.VideoInfo; the new page opens as type 3 with the
                // file base URL prefixed to the item's url.
                val item = model as Community.VideoInfo
                VideoDetailsActivity.Start(
                    activity,
                    item.videoId.toString(),
                    HttpMethodManger.getFileUrl() + "/" + item.url
                )
            }
        })

        /**
         * 指定最多显示前4条
         */
        if (data.relatedVideoList.size > 4) {
            // Example: with 7 related videos, indices 0 to 3 show first and a tap on openBt
            // appends 4 to 6 and hides the button.
            videoDetailsRecommendVideoAdapter?.setData(data.relatedVideoList.subList(0, 4))
            // The listener appends the rest, and hiding the button stops it from being tapped a
            // second time and adding them twice.
            findViewById<TextView>(R.id.openBt).setOnClickListener {
                videoDetailsRecommendVideoAdapter?.addData(
                    data.relatedVideoList.subList(
                        4,
                        data.relatedVideoList.size
                    )
                )
                findViewById<TextView>(R.id.openBt).visibility = View.GONE
            }
            // openBt shows only when there are more than four related videos; with four or fewer
            // the full list set above stays.
            findViewById<TextView>(R.id.openBt).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.openBt).visibility = View.GONE
        }
    }

    /**
     * 评论数量增加
     */
    private fun msgCount() {
        // The count is the current commentNum plus one, so 5 shows as 6.
        // currentModel keeps the new count for the next increase.
        var i: Int = (currentModel?.commentNum ?: 0) + 1 // set评论的总数量
        currentModel = currentModel?.toBuilder()?.setCommentNum(i)?.build()
        findViewById<TextView>(R.id.evaluateCountText).text = "评论（${i}）"
        findViewById<TextView>(R.id.tv_comment_num).text = i.toString()
    }

    /**
     * setCompoundDrawables does not size drawables itself, so each branch sets bounds from the
     * minimum size before attaching the icon on the left.
     */
    private fun setPraiseStyle(isPraised: Boolean, count: Int) {
        findViewById<TextView>(R.id.tv_like_num).text = count.toString()
        if (isPraised) {
            findViewById<TextView>(R.id.tv_like_num).setTextColor(
                ContextCompat.getColor(
                    findViewById<TextView>(R.id.tv_like_num).context,
                    R.color.black2
                )
            )
            val drawable: Drawable? =
                ContextCompat.getDrawable(context, R.mipmap.message_icon1ss)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_like_num).setCompoundDrawables(drawable, null, null, null)

        } else {
            findViewById<TextView>(R.id.tv_like_num).setTextColor(
                ContextCompat.getColor(
                    findViewById<TextView>(R.id.tv_like_num).context,
                    R.color.gray2
                )
            )
            val drawable: Drawable? =
                ContextCompat.getDrawable(context, R.mipmap.message_icon1)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_like_num).setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * isAgree is treated as 1 for liked and 0 or 2 for not liked; each tap flips between them and
     * changes likeNum by one.
     */
    private fun like() {
        val likeNum: Int = currentModel?.likeNum ?: 0
        // Example: isAgree 2 and likeNum 9 becomes isAgree 1 and likeNum 10; a second tap goes
        // back to 2 and 9.
        if (currentModel?.isAgree == 0 || currentModel?.isAgree == 2) {
            currentModel = currentModel?.toBuilder()?.setIsAgree(1)?.setLikeNum(likeNum + 1)?.build()
        } else if (currentModel?.isAgree == 1) {
            currentModel =
                currentModel?.toBuilder()?.setIsAgree(2)?.setLikeNum(likeNum - 1)?.build()
        } else {
            // Any other isAgree becomes 0 with the count unchanged; when currentModel is null
            // every ?. call yields null and it stays null.
            currentModel = currentModel?.toBuilder()?.setIsAgree(0)?.setLikeNum(likeNum)?.build()
        }
        setPraiseStyle(currentModel?.isAgree == 1, currentModel?.likeNum ?: 0)
        // The request carries the new state, so the server gets 1 after a like and 2 after an
        // unlike.
        requestVideoLike(mVid, currentModel?.isAgree ?: 0)
    }


    /**
     * 评论更多弹框显示
     */
    private fun showEvaluateMoreDialog(data: Community.VideoCommentInfo) {
        // The dialog is created and init() is run once; later calls reuse it and only pass new
        // data to show().
        if (evaluateMoreDialog == null) {
            evaluateMoreDialog = EvaluateMoreDialog(activity)
            evaluateMoreDialog?.init()

        }
        // show() gets the video id and the comment that was tapped, so one dialog serves any
        // comment in the list.
        evaluateMoreDialog?.show(
            mVid,
            data
        )

    }

    /**
     * 评论二次评论输入框
     */
    private fun showInputDialog(obj: Int, parentId: String, commentatorId: String) {
        // The dialog is created only on the first call. The callback is set on every call, so it
        // uses obj, parentId and commentatorId from the latest call.
        if (commentsInputDialog == null) {
            commentsInputDialog = CommentsInputDialog(activity)

            commentsInputDialog?.let { dialog ->
                dialog.init()
            }
        }
        commentsInputDialog?.commentsInputDialogCallback = (object :
            CommentsInputDialog.CommentsInputDialogCallback {
            override fun onClickCallback(text: String) {
                commentsInputDialog?.dismiss()
                requestVideoCommentAppend(mVid, text, obj, parentId, commentatorId)
            }
        })
        // The dialog is shown after the callback is set, so a submit uses the arguments of this
        // call.
        commentsInputDialog?.show()
    }
}
