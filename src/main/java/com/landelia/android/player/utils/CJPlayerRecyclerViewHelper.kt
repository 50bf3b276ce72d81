/*
 * Keeps one shared player view moving between the rows of a RecyclerView, so video plays in a
 * fully visible row whose container view is a FrameLayout. init wraps the player's render and the
 * controller view in one FrameLayout and adds a scroll listener. While a scroll is under way,
 * swaps are held back. When scrolling settles, exchangePlayer picks a row, moves the player view
 * into it and loads that row's cover, url and saved position from the map. The position of the row
 * being left is written back into its Data first.
 */
package com.landelia.android.player.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.render.CJRender

class CJPlayerRecyclerViewHelper {

    private var mRecyclerView: RecyclerView? = null
    private var mPlayer: CJBasePlayer? = null
    private var mGlide: RequestManager? = null
    /**
     * Keyed by layout position; when a position has no entry, the player view is moved but no new
     * source is loaded.
     */
    private var mDataMap = HashMap<Int, Data>()  // 视频数据组
    private var mData: Data? = null // 当前要播放的视频数据
    private lateinit var mControllerView: View
    private var mContainerID = 0
    private var mContainer: ViewGroup? = null
    private var mPlayerView: FrameLayout? = null
    private var mRender: CJRender? = null
    /**
     * Set by any non-idle scroll state and cleared on idle; while true, onBindViewHolder does not
     * swap.
     */
    private var mScrolling = false
    private var mScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * Shows the render's cover while the player is idle and hides it once ready, so the poster
     * loaded by Glide hides the surface between sources.
     */
    private val mEventListener: CJBasePlayer.EventListener =
        object : CJBasePlayer.EventListener {

            override fun onIdle() {
                mRender?.cover()?.visibility = View.VISIBLE
            }

            override fun onReady() {
                mRender?.cover()?.visibility = View.GONE
            }
        }

    /**
     * The RecyclerView's layoutManager must be a LinearLayoutManager, or the cast in
     * exchangePlayer throws.
     */
    fun init(context: Context,
             recyclerView: RecyclerView,
             controllerView: View,
             player: CJBasePlayer?,
             map: HashMap<Int, Data>) {
        mRecyclerView = recyclerView
        mControllerView = controllerView
        mPlayer = player
        mDataMap = map
        initPlayer(context)
        initScroller(mRecyclerView ?: return)
    }

    fun onBindViewHolder(container: View?) {
        if (container != null) {
            mContainerID = container.id
        }
        // The swap is left to the idle state in onScrollStateChanged.
        if (mScrolling) return  // 如果是滑动中则不处理（此状态一般由onScrollStateChanged调用）
        exchangePlayer(mRecyclerView ?: return)
    }

    /**
     * Places the player by hand. The identity check avoids restarting in the same container.
     * Unlike exchangeResource, it neither saves the old position nor loads a cover.
     */
    fun fillPlayer(position: Int, containerView: FrameLayout) {
        if (mContainer === containerView) return
        mPlayer?.stop()
        if (mContainer != null) {
            if (mPlayerView?.parent != null) mContainer?.removeView(mPlayerView)
        }
        mContainer = containerView
        containerView.addView(mPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mData = mDataMap[position] ?: return
        mPlayer?.resource(mData?.url ?: return)
        mPlayer?.seekTo(mData?.current ?: return)
    }

    /**
     * Plays muted. If the player still returns the original render, that render is detached and
     * re-added at index 0, beneath the controller. Otherwise the original render is handed back to
     * the player.
     */
    fun onResume() {
        mPlayer?.volume(0f)
        mPlayer?.play()
        val render = mPlayer?.render()
        if ((render?.parent != null) && (mRender === render)) {
            (render.parent as ViewGroup).removeView(render)
        }
        if (mRender === render) {
            mPlayerView?.addView(render, 0)
        } else {
            mPlayer?.render(mRender ?: return)
        }
    }

    fun onPause() {
        mPlayer?.pause()
    }

    /**
     * Views and the listener are dropped here, so init must run again before reuse.
     */
    fun onDestroy() {
        mScrollListener?.let { mRecyclerView?.removeOnScrollListener(it) }
        mRecyclerView = null
        mContainer = null
        mPlayerView = null
        mScrollListener = null
        mPlayer?.removeEventListener(mEventListener)
        mPlayer?.stop()
    }

    private fun initPlayer(context: Context) {
        mGlide = Glide.with(context)
        mRender = mPlayer?.render()
        mPlayerView = FrameLayout(context)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // A view can have only one parent, so addView would throw if the render were still
        // attached elsewhere.
        if (mRender?.parent != null) {
            (mRender?.parent as ViewGroup).removeView(mRender)
        }
        // Index 0 keeps the render beneath the controller view added next.
        mPlayerView?.addView(mRender, 0)
        mPlayerView?.addView(mControllerView, params)
        mPlayer?.addEventListener(mEventListener)
    }

    private fun initScroller(view: RecyclerView) {
        if (mScrollListener != null) return
        mScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) mScrolling = false
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    exchangePlayer(view)
                } else {
                    mScrolling = true
                }
            }

            // While scrolling with no container, looks for one. Once the current container leaves
            // the window, playback pauses and the player view is taken out, so a recycled row does
            // not carry it.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!mScrolling) return
                if (mContainer == null) {
                    exchangePlayer(view)
                } else {
                    if ((mPlayerView?.parent != null) && (mContainer?.isAttachedToWindow == false)) {
                        mPlayer?.pause()
                        mContainer?.removeView(mPlayerView)
                    }
                }
            }
        }
        view.addOnScrollListener(mScrollListener ?: return)
    }

    private fun exchangePlayer(view: RecyclerView) {
        var temp: RecyclerView.ViewHolder? = null
        var tempParentView: View? = null
        var tempPosition = 0
        var result: RecyclerView.ViewHolder? = null
        var parentView: View? = null
        var result_position = 0
        val manager = view.layoutManager as LinearLayoutManager
        // When nothing is completely visible, both are -1 and no holder is found.
        var firstPos = manager.findFirstCompletelyVisibleItemPosition()
        var lastPos = manager.findLastCompletelyVisibleItemPosition()
        // At the bottom the bounds swap, so the scan runs upward. For rows 3 to 6 it becomes 6
        // down to 3, and the last row is preferred.
        if (!view.canScrollVertically(1)) {
            val temp = firstPos
            firstPos = lastPos
            lastPos = temp
        }
        var j = firstPos
        while (if (firstPos <= lastPos) j <= lastPos else j >= lastPos) {
            val viewHolder = view.findViewHolderForLayoutPosition(j)
            if (viewHolder != null) {
                // The first match that is a FrameLayout ends the scan; other matches are kept as a
                // fallback.
                val layout = viewHolder.itemView.findViewById<View>(mContainerID)
                if (layout != null) {
                    if (layout is FrameLayout) {
                        result = viewHolder
                        parentView = layout
                        result_position = j
                        break
                    }
                    temp = viewHolder
                    tempParentView = layout
                    tempPosition = j
                }
            }
            j += if (firstPos <= lastPos) 1 else -1
        }
        if (result == null) {
            result = temp
            parentView = tempParentView
            result_position = tempPosition
        }
        if ((result ?: return) == null || parentView == null) return
        // Same container means the player is already in place, so nothing is reloaded.
        if (mContainer === parentView) return
        if (parentView !is FrameLayout) return

        // Stops the holder that hosts the player view from being recycled.
        result?.setIsRecyclable(false)
        if (mContainer != null) {
            if (mPlayerView?.parent != null) {
                mContainer?.removeView(mPlayerView)
            }
        }
        mContainer = parentView
        parentView.addView(mPlayerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        exchangeResource(result_position)
    }

    /**
     * Stops playback and stores its time in the outgoing Data. A negative time such as -1 is
     * stored as 0.
     */
    private fun exchangeResource(position: Int) {
        mPlayer?.stop()
        if (mData != null) {
            val current = if ((mPlayer?.currentTimeMs() ?: 0L) < 0L) 0L else mPlayer?.currentTimeMs()
            mData?.current = current ?: 0L
        }
        mData = mDataMap[position] ?: return
        // The cover is loaded before the source, so it shows until onReady hides it.
        mGlide?.load(mData?.cover)?.centerCrop()?.into(mRender?.cover() ?: return)
        mPlayer?.resource(mData?.url ?: return)
        mPlayer?.seekTo(mData?.current ?: return)
    }

    /**
     * current is the time in milliseconds to seek to when this row plays again.
     */
    class Data(var cover: String, var url: String, var current: Long)
}
