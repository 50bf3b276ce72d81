/*
 * A full-screen FrameLayout laid over the activity's content view that is also its own
 * LifecycleOwner. startActivityOver attaches it, records it in overs, moves mLifecycle to CREATED,
 * then registers a back callback and an activity observer; finish undoes each step and ends in
 * ON_DESTROY.
 */
package com.landelia.android.player.over

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.util.WeakHashMap

/**
 * 盖在 Activity 内容之上、像新页面一样使用的全屏 View：
 * startActivityOver 加载 onCreateView 返回的布局并显示，跟随 Activity 的生命周期回调，
 * 返回键交给 onBackPress，finish 移除自己
 */
abstract class ActivityOver(context: FragmentActivity) : FrameLayout(context), LifecycleOwner {

    private val mLifecycle = LifecycleRegistry(this)
    private var mIntent: Intent? = null
    private var mOnResult: Runnable? = null
    private var mStarted = false

    private val mActivityObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> onActivityResumed()
            Lifecycle.Event.ON_PAUSE -> onActivityPaused()
            Lifecycle.Event.ON_STOP -> onActivityStopped()
            // The activity's destroy goes through finish, which sends this view's own ON_DESTROY,
            // so that event is kept out of the mirroring below.
            Lifecycle.Event.ON_DESTROY -> finish()
            else -> {}
        }
        // Adding the observer replays past activity events, so starting over a resumed activity
        // calls onActivityResumed and takes mLifecycle to RESUMED at once.
        if (mStarted && event != Lifecycle.Event.ON_DESTROY) {
            mLifecycle.handleLifecycleEvent(event)
        }
    }

    /**
     * The dispatcher asks the most recently added callback first, so among stacked overs the
     * newest one handles back.
     */
    private val mBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackPress()
        }
    }

    override fun getLifecycle(): Lifecycle = mLifecycle

    /**
     * 页面布局
     */
    @LayoutRes
    abstract fun onCreateView(): Int

    abstract fun onViewCreated(view: View)

    open fun onActivityResumed() {}

    open fun onActivityPaused() {}

    open fun onActivityStopped() {}

    open fun onActivityDestroyed() {}

    /**
     * 返回键，默认关闭
     */
    open fun onBackPress() {
        finish()
    }

    fun activity(): FragmentActivity? = context as? FragmentActivity

    fun intent(): Intent? = mIntent

    fun setIntent(intent: Intent?) {
        mIntent = intent
    }

    fun onResult(): Runnable? = mOnResult

    fun setOnResult(onResult: Runnable?) {
        mOnResult = onResult
    }

    /**
     * 显示到 Activity 的内容区域之上
     */
    fun startActivityOver() {
        val activity = activity() ?: return
        if (mStarted || activity.isFinishing) {
            return
        }
        mStarted = true
        // A clickable view consumes touches, so taps do not fall through to the content
        // underneath.
        isClickable = true
        // Inflating with this as parent without attaching takes layout params from this view and
        // returns the layout root, which onViewCreated receives.
        val view = LayoutInflater.from(context).inflate(onCreateView(), this, false)
        addView(view)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        overs.getOrPut(activity) { ArrayList() }.add(this)
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        onViewCreated(view)
        activity.onBackPressedDispatcher.addCallback(mBackCallback)
        activity.lifecycle.addObserver(mActivityObserver)
    }

    /**
     * 关闭并移除
     */
    fun finish() {
        // Guarding on mStarted makes a second call, such as back followed by activity destroy, do
        // nothing.
        if (!mStarted) {
            return
        }
        mStarted = false
        val activity = activity()
        mBackCallback.remove()
        activity?.lifecycle?.removeObserver(mActivityObserver)
        activity?.let { overs[it]?.remove(this) }
        (parent as? ViewGroup)?.removeView(this)
        onActivityDestroyed()
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    companion object {
        private val overs = WeakHashMap<Activity, ArrayList<ActivityOver>>()

        /**
         * activity 上是否有正在显示的 ActivityOver
         */
        fun living(activity: Activity): Boolean {
            // True while at least one started over is recorded for the activity; finish removes
            // entries and can leave an empty list behind.
            return overs[activity]?.isNotEmpty() == true
        }
    }
}
