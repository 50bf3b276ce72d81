/*
 * Shows a paged recommendation feed in a RecyclerView under a header view, with one shared
 * VideoView that plays inside whichever video row is fully visible when scrolling stops. initView
 * builds the list and player, and then initData and pull-to-refresh reset to page 1 while
 * load-more asks for the next page. recommendationlist sends a protobuf request and, on the main
 * thread, replaces or appends adapter data and advances pageIndex. startPlay moves the single
 * VideoView into a row's container and records mCurPos; releaseVideoView and the idle-state
 * listener clear it, and onPause and onResume stop and restore playback through mLastPos.
 */
package com.landelia.android.activity.mainFragment.homeFragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.HomeRecommendItemAdapter3
import com.landelia.android.activity.mainFragment.view.homeView.HomeRecommendHeadView
import com.landelia.android.activity.videoDetails.VideoDetailsActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.MyRefreshHeaderView
import com.landelia.android.view.ViewAttr
import com.landelia.android.view.skeleton.HomeRecommendFragmentSkeleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_home_recommend2.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videocontroller.component.TitleView
import xyz.doikki.videocontroller.component.VodControlView
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager
import xyz.doikki.videoplayer.util.L

class HomeRecommendFragment3 : BaseFragment() {

    /**
     * Page sent with the next request. refreshData resets it to 1 and each handled response
     * increments it, so page 1 means replace the list and any later page means append.
     */
    private var pageIndex = 1

    /**
     * Collects the subscription of each request; clearing it in onDestroyView disposes pending
     * requests so late responses never touch the destroyed views.
     */
    private val listDisposables = CompositeDisposable()



    var homeRecommendHeadView: HomeRecommendHeadView? = null




    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var homeRecommendItemAdapter: HomeRecommendItemAdapter3

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_home_recommend2, null)
        return view
    }


    /**
     * The player is built first so the attach and scroll callbacks registered in initClick find
     * it. The skeleton stays until the first response hides it or swaps in an empty or error view.
     */
    override fun initView() {
        initVideoView()
        baseEmptyView.showSkeletonView(HomeRecommendFragmentSkeleton(context))
        homeRecommendHeadView = HomeRecommendHeadView(context)
        homeRecommendHeadView?.initView()
        recyclerView?.addHeaderView(homeRecommendHeadView?.homeHeadView)
        recyclerView?.setRefreshHeaderView(MyRefreshHeaderView(context))
        linearLayoutManager = LinearLayoutManager(context)
        // Load-more stays off until page 1 returns a non-empty list, which keeps an empty feed
        // from requesting page 2.
        recyclerView.setLoadMoreEnabled(false)
        recyclerView.layoutManager = linearLayoutManager
        homeRecommendItemAdapter = HomeRecommendItemAdapter3( context, "HomeRecommendFragment")
        recyclerView?.adapter = homeRecommendItemAdapter

    }

    override fun initData() {
        homeRecommendHeadView?.refreshData()
        refreshData()
        recyclerView.post{
        }
    }

    override fun initClick() {
        // Pull-to-refresh reloads the header and restarts the list from page 1.
        recyclerView.setOnRefreshListener {
            homeRecommendHeadView?.refreshData()
            refreshData()
        }
        // pageIndex was already advanced past the last loaded page, so this requests the next one.
        recyclerView.setOnLoadMoreListener {
            recommendationlist()
        }
        homeRecommendItemAdapter.setHomeRecommendItemAdapterCallback(object : HomeRecommendItemAdapter3.HomeRecommendItemAdapterCallback {
            override fun onClickCallback(model: Community.RecommendationInfo) {
            }

            // Opens the details screen for the item's video id, passing the view attributes from
            // the adapter; overridePendingTransition(0, 0) turns off the default window animation.
            override fun videoClick(viewAttr: ViewAttr?,position: Int,  model: Community.RecommendationInfo) {
                val videoId =  model.video.videoId
                VideoDetailsActivity.Start(this@HomeRecommendFragment3.activity, viewAttr, videoId, null);
                this@HomeRecommendFragment3.activity?.overridePendingTransition(0, 0)
            }

        })
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener{
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // When a row leaves the window and its player container holds the shared VideoView at
            // index 0 (where startPlay puts it), playback is released, except in fullscreen, so
            // audio does not continue from an off-screen row.
            override fun onChildViewDetachedFromWindow(view: View) {
                try {
                    val mPlayerContainer: FrameLayout? = view.findViewById(R.id.player_container)
                    if (mPlayerContainer==null){
                        return
                    }

                    val v = mPlayerContainer.getChildAt(0)
                    if (v != null && v == mVideoView) {
                        if (!mVideoView.isFullScreen) {
                            releaseVideoView()
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Autoplay is checked only once scrolling settles, not during drags or flings.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    autoPlayVideo(recyclerView)
                }
            }
        })
    }
    /**
     * 自动播放视频
     */
    private fun autoPlayVideo(view: RecyclerView?) {
        // Plays the first attached VideoHolder row, from the top, whose player container is fully
        // visible. getLocalVisibleRect reports the visible part in the container's own
        // coordinates. For example, a 600-pixel container clipped by 100 at the top gives top 100
        // and is skipped, while an unclipped one gives top 0 and bottom 600.
        if (view == null) return
        val childCount: Int = view.getChildCount()
        L.d("ChildCount:$childCount")
        for (i in 0 until childCount) {
            val itemView: View = view.getChildAt(i) ?: continue
            if (itemView.tag is HomeRecommendItemAdapter3.VideoHolder) {
                val holder: HomeRecommendItemAdapter3.VideoHolder = itemView.tag as HomeRecommendItemAdapter3.VideoHolder
                val rect = Rect()
                holder.mPlayerContainer.getLocalVisibleRect(rect)
                val height: Int =  holder.mPlayerContainer.getHeight()
                if (rect.top == 0 && rect.bottom == height) {
                     startPlay(holder.mPosition)
                    break
                }
            }
        }
    }


    private lateinit var mVideoView: VideoView
    private lateinit var mController: StandardVideoController
    private lateinit var mErrorView: ErrorView
    private lateinit var mCompleteView: CompleteView
    private lateinit var mTitleView: TitleView
    /**
     * Adapter-list index of the item now playing, or -1 when nothing plays; mLastPos keeps the
     * previous one so onResume can restart it.
     */
    private var mCurPos = -1
    private var mLastPos = mCurPos


    protected fun initVideoView() {
        mVideoView = VideoView(context)
        mVideoView.setOnStateChangeListener(object : xyz.doikki.videoplayer.player.BaseVideoView.SimpleOnStateChangeListener() {
            // On return to idle, the player is detached from its row and the current position
            // moves into mLastPos for a later resume.
            override fun onPlayStateChanged(playState: Int) {
                //监听VideoViewManager释放，重置状态
                if (playState == VideoView.STATE_IDLE) {
                    Utils.removeViewFormParent(mVideoView)
                    mLastPos = mCurPos
                    mCurPos = -1
                }
            }
        })
        // The controller layers error, completion, title, on-demand controls and gesture
        // components, and reacts to device orientation.
        mController = StandardVideoController(context)
        mErrorView = ErrorView(activity)
        mController.addControlComponent(mErrorView)
        mCompleteView = CompleteView(context)
        mController.addControlComponent(mCompleteView)
        mTitleView = TitleView(context)
        mController.addControlComponent(mTitleView)
        mController.addControlComponent(VodControlView(context))
        mController.addControlComponent(GestureView(context))
        mController.setEnableOrientation(true)
        mVideoView.setVideoController(mController)
    }

     /**
      * A repeat call for the playing position does nothing; otherwise any other playing item is
      * released first. The URL is the file base URL, "/" and the item's relative video path.
      */
     protected fun startPlay(position: Int): Unit {
        if (mCurPos == position) return
        if (mCurPos != -1) {
            releaseVideoView()
        }
        val model = homeRecommendItemAdapter.list[position]
        mVideoView.setUrl(HttpMethodManger.getFileUrl() + "/" + model.video.url)
        mTitleView.setTitle("11")

        // Layout positions are the list index plus 2, matching the rows ahead of the items, so
        // list index 0 is looked up at position 2. If that row is not laid out, nothing starts and
        // mCurPos is unchanged.
        val itemView: View = linearLayoutManager.findViewByPosition(position+2)?:return
        if (itemView.tag !is HomeRecommendItemAdapter3.VideoHolder) {
            return
        }
        val tag: HomeRecommendItemAdapter3.VideoHolder = itemView.tag as HomeRecommendItemAdapter3.VideoHolder
        /*把列表中预置的PrepareView添加到控制器中，注意isPrivate此处只能为true。*/mController.addControlComponent(tag.mPrepareView, true)

        // A view can have only one parent, so the player is taken from its previous row before
        // being inserted at index 0 of this row's container.
        Utils.removeViewFormParent(mVideoView)
        tag.mPlayerContainer.addView(mVideoView, 0)

        /*播放之前将VideoView添加到VideoViewManager以便在别的页面也能操作它*/
        VideoViewManager.instance().add(mVideoView, "list")
        // mCurPos is set only after start, so the early returns above leave it as it was.
        mVideoView.start()
        mCurPos = position
    }

     /**
      * Resetting mCurPos lets a later startPlay for the same position run instead of being
      * ignored.
      */
     private fun releaseVideoView() {
        mVideoView.release()
        if (mVideoView.isFullScreen) {
            mVideoView.stopFullScreen()
        }
        mCurPos = -1
    }




    /**
     * This event only redraws the current items; no data is fetched again.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "GoToHomeRecommendFragment"){
            homeRecommendItemAdapter.notifyDataSetChanged()
        }
    }
    fun refreshData() {
        pageIndex = 1
        recommendationlist()
    }


    override fun onPause() {
        super.onPause()
        // Stops playback when the fragment leaves the foreground; onResume restarts mLastPos if
        // one was recorded.
        releaseVideoView()
    }

    override fun onResume() {
        super.onResume()
        if (mLastPos == -1) return
        //恢复之前播放的位置
        startPlay(mLastPos)
    }

    override fun onDestroyView() {
        // Pending requests are disposed before the base class tears down the view.
        listDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player registered under the "list" tag, including the one added in
        // startPlay.
        VideoViewManager.instance().releaseByTag("list")
    }







    /**
     * Builds a protobuf request from pageIndex and the app page size and posts its bytes as
     * application/octet-stream. The network runs on the io scheduler, and callbacks run on the
     * main thread so they can update views.
     */
    private fun recommendationlist() {
        val recommendationlistReq = Community.RecommendationListReq.newBuilder()
                .setPage(pageIndex)
                .setSize(MyApplication.pageSize)
                .build()

        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), recommendationlistReq.toByteArray())

        val observable = HttpMethodManger.getInstances().apiService.recommendationlist(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Community.RecommendationListResp>(){
            override fun onNext(t: Community.RecommendationListResp) {
                val retCode = t.base.errCode
                val errMsg = t.base.errMsg
                // HttpResultCallback.onNext decides whether the response's error code counts as
                // success. On failure the refresh spinner stops and load-more is ended.
                val isNext = HttpResultCallback.onNext(retCode, errMsg)
                if (!isNext) {
                    recyclerView.setRefreshing(false)
                    recyclerView?.loadMoreEnd()
                    return
                }
                try {
                    val dataList: List<Community.RecommendationInfo> = t.dataList
                    // Page 1 replaces the adapter data. An empty first page shows the empty view
                    // and leaves load-more disabled.
                    if (pageIndex == 1){
                        recyclerView.setRefreshing(false)
                        homeRecommendItemAdapter.setData(dataList)
                        if (dataList.size != 0) {
                            baseEmptyView.hide()
                            recyclerView?.setLoadMoreEnabled(true)
                        } else {
                            baseEmptyView.showNullDataView()
                        }
                    }else{
                        homeRecommendItemAdapter.addData(dataList)
                    }
                    // A short page means the feed is exhausted. With a page size of 10, seven
                    // items end load-more, while exactly ten keep it open even if the next page
                    // turns out empty.
                    if (dataList.size < MyApplication.pageSize) {
                        recyclerView?.loadMoreEnd()
                    } else {
                        recyclerView?.loadMoreComplete()
                    }
                    // Advanced after every handled response, including an empty or short one.
                    pageIndex++

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Any failed request, a later page included, ends the spinners and shows the network
            // error view, whose retry reloads the header and page 1.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                recyclerView.loadMoreFail()
                recyclerView.setRefreshing(false)
                baseEmptyView?.showNetworkErrorView(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        homeRecommendHeadView?.refreshData()
                        refreshData()
                    }
                })

            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                // Registering the subscription lets onDestroyView dispose it.
                listDisposables.add(d)
            }

        })
    }
}
