/*
 * Shows a video player page that grows out of a tapped view and shrinks back into it, with a
 * scrolling test list under the player. startActivityOver records the tapped view's window
 * rectangle as the "attrIn" extra. On the first pre-draw, onViewCreated moves the shared player's
 * render view into the container and records the container's rectangle as "attrOut". It then
 * animates from attrIn to attrOut and only afterwards adds both controllers. onBackPress runs that
 * animation in reverse, and requestedOrientation swaps between the portrait and the fullscreen
 * landscape layouts.
 */
package com.landelia.android.player.test

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.CJPlayerFactory
import com.landelia.android.player.over.ActivityOver
import com.landelia.android.player.utils.TransitionAnimation
import com.landelia.android.view.ViewAttr
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * The overlay is itself a View, because onBackPress can remove it from its parent ViewGroup.
 */
class PlayerTestActivityOver(context: FragmentActivity) : ActivityOver(context) {

    /**
     * Both controllers are assigned in onViewCreated. If activity() is null there, they stay
     * uninitialized and any access throws UninitializedPropertyAccessException.
     */
    private lateinit var mHorizontalControl: PlayerController.HorizontalController
    private lateinit var mVerticalControl: PlayerController.VerticalController

    /**
     * The player is created lazily on first use and is nullable, so every call on it goes through
     * a safe call.
     */
    private val mPlayer: CJBasePlayer? by lazy {
        CJPlayerFactory.instance()
    }

    override fun onCreateView(): Int {
        return R.layout.activity_cover_player_test
    }

    override fun onViewCreated(view: View) {
        setBackgroundColor(Color.WHITE)
        // Both controllers get the same callback, so tapping the rotate control on either one
        // calls requestedOrientation.
        activity()?.let { activity ->
            mVerticalControl = PlayerController.vertical(activity, lifecycle, mPlayer) {
                requestedOrientation()
            }
        } ?: return
        activity()?.let { activity ->
            mHorizontalControl = PlayerController.horizontal(activity, lifecycle, mPlayer) {
                requestedOrientation()
            }
        } ?: return

        // The listener waits until the container has been measured, so its window position and
        // size are real values. It removes itself first so it runs only once.
        findViewById<FrameLayout>(R.id.fl_cover_container)
                .viewTreeObserver
                .addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        findViewById<FrameLayout>(R.id.fl_cover_container)
                                .viewTreeObserver
                                .removeOnPreDrawListener(this)
                        (mPlayer?.render()?.let { render ->
                            if (render.parent != null) {
                                (render.parent as ViewGroup).removeView(render)
                            }
                            findViewById<FrameLayout>(R.id.fl_cover_container)
                                    ?.addView(render, 0)

                            val viewAttrIn =
                                    intent()?.getParcelableExtra<ViewAttr>(mAttrInKey)!!
                            // The target rectangle is the container's window position and measured
                            // size at this first pre-draw.
                            val viewAttrOut = ViewAttr().apply {
                                IntArray(2).let {
                                    findViewById<FrameLayout>(R.id.fl_cover_container)
                                            .getLocationInWindow(it)
                                    x = it[0]
                                    y = it[1]
                                }
                                width = findViewById<FrameLayout>(R.id.fl_cover_container)
                                        .measuredWidth
                                height = findViewById<FrameLayout>(R.id.fl_cover_container)
                                        .measuredHeight
                            }

                            // attrOut is stored so onBackPress can animate back. If back comes
                            // before this point, there is no attrOut and the page finishes without
                            // animation.
                            intent()?.putExtra(mAttrOutKey, viewAttrOut)
                            // The container animates over 250 ms from the tapped view's rectangle
                            // to its own. The controllers are added only when the animation ends,
                            // with the horizontal one hidden until the first rotation.
                            TransitionAnimation(
                                    findViewById<FrameLayout>(R.id.fl_cover_container),
                                    viewAttrIn,
                                    viewAttrOut,
                                    250L
                            ).startAnim {
                                findViewById<FrameLayout>(R.id.fl_cover_container)
                                        .addView(mVerticalControl.root)
                                findViewById<FrameLayout>(R.id.fl_cover_container)
                                        .addView(mHorizontalControl.root)
                                mHorizontalControl.root.visibility = View.GONE
                            }
                        }) ?: return true
                        return true
                    }
                })

        findViewById<RecyclerView>(R.id.rv_cover_content).run {
            layoutManager = LinearLayoutManager(this@PlayerTestActivityOver.context)
            adapter = mAdapter
        }
        findViewById<SmartRefreshLayout>(R.id.srl_cover_content).run {
            setOnRefreshListener {
                // The old size is captured before clearing so exactly that range is reported as
                // removed. Then 21 items (0..20 inclusive) are inserted; for example, 42 items
                // become 21.
                mList.size.let { size ->
                    mList.clear()
                    mAdapter.notifyItemRangeRemoved(0, size)
                    for (i in 0..20) {
                        mList.add(i)
                    }
                    mAdapter.notifyItemRangeInserted(0, mList.size)
                    findViewById<SmartRefreshLayout>(R.id.srl_cover_content).finishRefresh()
                }
            }
            setOnLoadMoreListener {
                // Appends another 21 items after the old end. For example, size 21 notifies an
                // insert at 21 with count 21. It then marks that there is no more data to load.
                mList.size.let { size ->
                    for (i in 0..20) {
                        mList.add(i)
                    }
                    mAdapter.notifyItemRangeInserted(size, mList.size - size)
                    findViewById<SmartRefreshLayout>(R.id.srl_cover_content).finishLoadMoreWithNoMoreData()
                }
            }
            // autoRefresh fires the refresh listener above, which fills the first page.
            autoRefresh()
        }
    }

    override fun onActivityResumed() {
        // Volume is set to full before playback resumes.
        mPlayer?.volume(1.0f)
        mPlayer?.play()
    }

    override fun onActivityPaused() {
        mPlayer?.pause()
    }

    override fun onActivityStopped() {

    }

    override fun onActivityDestroyed() {

    }

    /**
     * Checks run in order. Without attrIn, the overlay just removes itself from its parent. In
     * landscape, back only returns to portrait. Without attrOut, it reports the result and
     * finishes. Otherwise it plays the reverse animation and finishes when it ends.
     */
    override fun onBackPress() {
        intent()?.getParcelableExtra<ViewAttr>(mAttrInKey) ?: apply {
            parent?.let { (it as ViewGroup).removeView(this@PlayerTestActivityOver) }
            return
        }
        activity()?.requestedOrientation?.let {
            if (it == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                requestedOrientation()
                return
            }
        }
        val attrOutOrNull = intent()?.getParcelableExtra<ViewAttr>(mAttrOutKey)
        if (attrOutOrNull == null) {
            onResult()?.run()
            finish()
            return
        }
        // The arguments are swapped relative to the entry animation, so the container shrinks from
        // its own rectangle back to the tapped view's.
        intent()?.getParcelableExtra<ViewAttr>(mAttrInKey)!!.let { attrIn ->
            attrOutOrNull.let { attrOut ->
                TransitionAnimation(findViewById<FrameLayout>(R.id.fl_cover_container),
                        attrOut, attrIn, 250L).startAnim {
                    onResult()?.run()
                    finish()
                }
            }
        }
    }

    // Toggles between the portrait player and the fullscreen landscape player.
    private fun requestedOrientation() {
        // The changed layout params are assigned back to the container so the new size is applied.
        // The toggle reads the requested orientation, not the actual one. Any other value, such as
        // unspecified, matches neither branch and changes nothing.
        findViewById<FrameLayout>(R.id.fl_cover_container).layoutParams.let { lp ->
            when {
                activity()?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                    mVerticalControl.root.visibility = View.VISIBLE
                    mHorizontalControl.root.visibility = View.GONE
                    lp.run {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        // Portrait height is 260 dp converted to pixels for the screen density.
                        height = QMUIDisplayHelper.dpToPx(260)
                    }
                    findViewById<FrameLayout>(R.id.fl_cover_container).layoutParams = lp
                    activity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    activity()?.window?.clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
                activity()?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                    mVerticalControl.root.visibility = View.GONE
                    mHorizontalControl.root.visibility = View.VISIBLE
                    lp.run {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    findViewById<FrameLayout>(R.id.fl_cover_container).layoutParams = lp
                    activity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    activity()?.window?.setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * The list holds the test rows. Its values are never read, because onBindViewHolder binds
     * nothing.
     */
    private val mList = arrayListOf<Any>()

    private val mAdapter by lazy {
        object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @SuppressLint("InflateParams")
            override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
            ): RecyclerView.ViewHolder {
                // The view type is the layout resource ID itself. It is inflated with a null
                // parent, so the item root's layout params are not applied.
                return object : RecyclerView.ViewHolder(
                        LayoutInflater.from(context).inflate(viewType, null) as View
                ) {}
            }

            override fun getItemCount(): Int {
                return mList.size
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.item_home_recommend_item0
            }

            override fun onBindViewHolder(
                    holder: RecyclerView.ViewHolder,
                    position: Int
            ) {
            }

        }
    }

    companion object {

        /**
         * These are the intent extra keys for the tapped view's rectangle (in) and the container's
         * rectangle (out).
         */
        private const val mAttrInKey = "attrIn"
        private const val mAttrOutKey = "attrOut"

        /**
         * The share view must already be laid out, or its measured size is 0 and the animation
         * starts from a zero-size rectangle. The intent and result callback are set before
         * startActivityOver so onViewCreated and onBackPress can read them.
         */
        fun startActivityOver(context: FragmentActivity, share: View, onResult: Runnable) {
            val attrInt = ViewAttr().apply {
                with(IntArray(2)) {
                    share.getLocationInWindow(this)
                    x = this[0]
                    y = this[1]
                }

                width = share.measuredWidth
                height = share.measuredHeight
            }
            Intent().apply {
                putExtra(mAttrInKey, attrInt)
            }.let {
                PlayerTestActivityOver(context).apply {
                    setIntent(it)
                    setOnResult(onResult)
                }.startActivityOver()
            }
        }
    }
}
