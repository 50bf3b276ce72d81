/*
 * Builds player overlays as plain Android views in three layouts: a minimal one, a portrait one
 * with a bottom bar, and a landscape one with top and bottom bars. Each builder creates its views,
 * registers a CJBasePlayer.EventListener that drives spinner, play icon, bars and progress from
 * player callbacks, and registers a lifecycle observer that undoes this on ON_DESTROY. The
 * landscape builder also starts a clock and battery loop on a worker thread shared by all calls;
 * it posts view updates to the main thread and stops through removeTimer or through a newer
 * landscape call. Each builder returns a holder with the root view and a list of its overlay
 * views.
 */
package com.landelia.android.player.test

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.landelia.android.R
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.CJPlayerFactory
import com.landelia.android.player.utils.CJGesture
import com.landelia.android.player.view.BatteryView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.text.SimpleDateFormat
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A singleton, so the executor, handler, interrupt flag and run number below are shared by every
 * overlay it builds.
 */
object PlayerController {
    /**
     * One worker thread for every clock loop. Its tasks run one after another, so a new loop waits
     * until the previous loop has returned.
     */
    private val mTimerThread: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Main-thread handler used only by the clock loop to reach the views. removeTimer clears
     * everything queued on it, whichever loop posted it.
     */
    private val mTimerHandler = Handler(Looper.getMainLooper())
    /**
     * Set by removeTimer and cleared at the start of each horizontal call. Volatile so the worker
     * thread sees writes made on the main thread.
     */
    @Volatile
    private var interrupt = false
    // Raised by each horizontal call. A clock loop whose number is no longer current ends.
    @Volatile
    private var timerRun = 0

    /**
     * Stops the clock loop at its next check, which is within about one 500 ms sleep. Pending view
     * updates are also dropped. A later horizontal call clears the flag again, so this does not
     * block future loops.
     */
    internal fun removeTimer() {
        interrupt = true
        mTimerHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Uses the player from CJPlayerFactory.instance() and puts the whole overlay in the controller
     * list, so the list holds one view.
     */
    fun simple(context: Context, lifecycle: Lifecycle): SimpleController {
        return SimpleController().apply {
            root = simple(context, lifecycle, CJPlayerFactory.instance())
            controller.add(root)
        }
    }

    /**
     * Builds the minimal overlay: a centred spinner, a centred replay icon that only appears when
     * playback ends, and a 2 dp progress line along the bottom. It has no bars and no touch layer.
     */
    private fun simple(context: Context, lifecycle: Lifecycle, player: CJBasePlayer?): View {
        val loadingIcon = ContextCompat.getDrawable(context, R.drawable.progress_loading)
        val suspendIcon = ContextCompat.getDrawable(context, R.mipmap.play_icon1)
        val progressIcon = ContextCompat.getDrawable(context, R.drawable.progress_progress)

        // INVISIBLE rather than GONE, so the spinner keeps its place until a buffering callback
        // shows it.
        val loading = ProgressBar(context).apply {
            visibility = View.INVISIBLE
            setIndeterminateDrawableTiled(loadingIcon)
        }
        // Hidden until onEnded. A tap only seeks to the start; it does not call play here.
        val suspend = ImageView(context).apply {
            setImageDrawable(suspendIcon)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            visibility = View.GONE
            setOnClickListener { player?.seekTo(0) }
        }
        // A max of 100 lets onCurrent write its whole-number percentage straight into the bar.
        val progress =
            ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                progressDrawable = progressIcon
            }
        val root = FrameLayout(context).apply {
            addView(
                loading,
                FrameLayout.LayoutParams(
                    QMUIDisplayHelper.dpToPx(48),
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.CENTER
                )
            )
            addView(
                suspend,
                FrameLayout.LayoutParams(
                    QMUIDisplayHelper.dpToPx(48),
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.CENTER
                )
            )
            addView(
                progress,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dpToPx(2),
                    Gravity.BOTTOM
                )
            )
        }
        val listener = object : CJBasePlayer.EventListener {
            override fun onBuffering(percent: Int) {
                // Only the value -1 shows the spinner; any other percentage leaves it as it is.
                // The replay icon is hidden either way.
                if (percent == -1) loading.visibility = View.VISIBLE
                suspend.visibility = View.GONE
            }

            override fun onReady() {
                loading.visibility = View.GONE
                suspend.visibility = View.GONE
            }

            override fun onEnded() {
                loading.visibility = View.GONE
                suspend.visibility = View.VISIBLE
            }

            // Multiplies before dividing so integer division keeps precision: 30_000 ms of 120_000
            // ms gives 3_000_000 / 120_000 = 25. A zero duration is swapped for 1 to avoid
            // division by zero.
            override fun onCurrent(current: Long, duration: Long) {
                progress.progress =
                    (current * 100 / (if (duration == 0L) 1L else duration)).toInt()
            }
        }
        player?.addEventListener(listener)
        // On ON_DESTROY the root is detached from its parent, the observer unregisters itself and
        // the player listener is removed. After that the player no longer updates views of a
        // destroyed screen.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    root.parent?.let { (it as ViewGroup).removeView(root) }
                    lifecycle.removeObserver(this)
                    player?.removeEventListener(listener)
                }
            }
        })
        return root
    }

    /**
     * Builds the portrait overlay. A full-size touch layer toggles a bottom bar holding elapsed
     * time, a seek bar, total time and a fullscreen button. Showing the bar pauses playback and
     * hiding it resumes. The orientation runnable is run by the fullscreen button.
     */
    fun vertical(
        context: Context,
        lifecycle: Lifecycle,
        player: CJBasePlayer?,
        orientation: Runnable?
    ): VerticalController {
        val loadingIcon = ContextCompat.getDrawable(context, R.drawable.progress_loading)
        val suspendIcon = ContextCompat.getDrawable(context, R.mipmap.play_icon1)

        val progressIcon = ContextCompat.getDrawable(context, R.drawable.progress_progress)
        val seekIcon = ContextCompat.getDrawable(context, R.drawable.progress_seek)
        val barIcon = ContextCompat.getDrawable(context, R.drawable.circle_seek_bar)
        val fullscreenEnterIcon = ContextCompat.getDrawable(context, R.drawable.exo_ic_fullscreen_enter)

        val bottomBg = ContextCompat.getDrawable(context, R.drawable.shadow_up)

        val loading = ProgressBar(context).apply {
            visibility = View.INVISIBLE
            setIndeterminateDrawableTiled(loadingIcon)
        }
        val suspend = ImageView(context).apply {
            setImageDrawable(suspendIcon)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        // Shows the play icon when position is at or past the duration. With a null player or zero
        // duration both sides are 0, so 0 >= 0 and the icon is shown.
        if ((player?.currentTimeMs() ?: 0) >= (player?.duration() ?: 0)) {
            loading.visibility = View.INVISIBLE
            suspend.visibility = View.VISIBLE
        } else {
            suspend.visibility = View.GONE
        }
        val progress =
            ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
                max = 100
                progressDrawable = progressIcon
            }
        // The bar starts GONE; the first tap on the touch layer shows it and pauses.
        val bottom = LinearLayout(context).apply {
            setPadding(QMUIDisplayHelper.dpToPx(18), 0, QMUIDisplayHelper.dpToPx(18), 0)
            this.orientation = LinearLayout.HORIZONTAL
            visibility = View.GONE
            gravity = Gravity.CENTER_VERTICAL
            background = bottomBg
        }
        val current = TextView(context).apply {
            textSize = 11f
            setTextColor(Color.WHITE)
        }
        val duration = TextView(context).apply {
            textSize = 11f
            setTextColor(Color.WHITE)
        }
        // The progress drawable and the 4 px min and max heights are set only on API 29 (Q) and
        // later, because ProgressBar.setMinHeight and setMaxHeight exist from that level. Older
        // devices get the default track and only the custom thumb.
        val seek = SeekBar(context).apply {
            thumb = barIcon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressDrawable = seekIcon
                minHeight = 4
                maxHeight = 4
            }
        }
        val fullscreen = ImageView(context).apply {
            // The same fixed id is given to the landscape fullscreen button.
            id = -917750635
            setImageDrawable(fullscreenEnterIcon)
            setOnClickListener { orientation?.run() }
        }
        bottom.addView(current, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // The weight lets the seek bar fill the width that the texts and the button leave.
        bottom.addView(seek, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bottom.addView(duration, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        bottom.addView(fullscreen, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        // Plain full-size view whose taps CJGesture turns into callbacks. It is added to the root
        // first, so every later child is drawn above it. The bar's visibility decides the
        // direction of the toggle, and the play icon follows the bar. Double clicks are ignored.
        val gesture = View(context).apply {
            CJGesture().set(this, object : CJGesture.EventListener {
                override fun onSingleClick() {
                    if (bottom.visibility == View.GONE) {
                        bottom.visibility = View.VISIBLE
                        suspend.visibility = View.VISIBLE
                        player?.pause()
                    } else {
                        bottom.visibility = View.GONE
                        suspend.visibility = View.GONE
                        player?.play()
                    }
                }

                override fun onDoubleClick() {}
            })
        }
        // At or past the end (current >= duration) it restarts from 0; otherwise it resumes.
        // Either way the overlay is hidden again.
        suspend.setOnClickListener {
            if ((player?.currentTimeMs() ?: 0) >= (player?.duration() ?: 0)) {
                player?.seekTo(0)
            } else player?.play()
            bottom.visibility = View.GONE
            suspend.visibility = View.GONE
        }
        // Acts only when the thumb is released: the target is duration × progress / 100, so 40 on
        // a 200_000 ms clip seeks to 80_000 ms. It then plays and hides the overlay. Progress set
        // from onCurrent does not seek, because onProgressChanged does nothing.
        seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {}

            override fun onStartTrackingTouch(p0: SeekBar?) {}

            override fun onStopTrackingTouch(p0: SeekBar) {
                player?.seekTo(
                    ((player?.duration() ?: 0) * (p0.progress / 100f)).toLong()
                )
                player?.play()
                bottom.visibility = View.GONE
                suspend.visibility = View.GONE
            }

        })
        // Child order sets drawing order: the touch layer at the bottom, then spinner, play icon,
        // progress line, and the bar on top.
        val root = FrameLayout(context).apply {
            addView(gesture, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            addView(
                loading,
                FrameLayout.LayoutParams(
                    QMUIDisplayHelper.dpToPx(48),
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.CENTER
                )
            )
            addView(
                suspend,
                FrameLayout.LayoutParams(
                    QMUIDisplayHelper.dpToPx(48),
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.CENTER
                )
            )
            addView(
                progress,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dpToPx(2),
                    Gravity.BOTTOM
                )
            )
            addView(
                bottom,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.BOTTOM
                )
            )
        }
        // Each callback first runs the interface's own default, then updates the views. onReady
        // hides spinner, icon and bar; onEnded shows icon and bar so the user can restart.
        val listener = object : CJBasePlayer.EventListener {
            override fun onBuffering(percent: Int) {
                super.onBuffering(percent)
                if (percent == -1) loading.visibility = View.VISIBLE
            }

            override fun onReady() {
                super.onReady()
                loading.visibility = View.GONE
                suspend.visibility = View.GONE
                bottom.visibility = View.GONE
            }

            override fun onEnded() {
                super.onEnded()
                loading.visibility = View.GONE
                suspend.visibility = View.VISIBLE
                bottom.visibility = View.VISIBLE
            }

            override fun onCurrent(cur: Long, dur: Long) {
                super.onCurrent(cur, dur)
                // The same percentage drives the thin progress line and the seek bar. It uses the
                // zero-duration guard shown in the minimal overlay.
                val now = (cur * 100 / (if (dur == 0L) 1L else dur)).toInt()
                progress.progress = now
                seek.progress = now

                current.text = cur.timeMs2Min()
                // The two trailing spaces keep a gap between the total time and the fullscreen
                // button.
                duration.text = "${dur.timeMs2Min()}  "
            }
        }
        player?.addEventListener(listener)
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    root.parent?.let { (it as ViewGroup).removeView(root) }
                    lifecycle.removeObserver(this)
                    player?.removeEventListener(listener)
                }
            }
        })
        // The controller list holds the bar and the play icon, the views the touch layer toggles.
        return VerticalController().apply {
            this.root = root
            this.controller.add(bottom)
            this.controller.add(suspend)
        }
    }

    /**
     * Builds the landscape overlay. Beyond the portrait version it has a top bar with a back
     * button, a clock and a battery indicator, plus horizontal-drag seeking shown in a centred
     * label. Both bars start visible, so the first tap hides them and calls play. Back and
     * fullscreen both run the orientation runnable.
     */
    fun horizontal(
        context: Activity,
        lifecycle: Lifecycle,
        player: CJBasePlayer?,
        orientation: Runnable?
    ): HorizontalController {
        val loadingIcon = ContextCompat.getDrawable(context, R.drawable.progress_loading)
        val suspendIcon = ContextCompat.getDrawable(context, R.mipmap.play_icon1)

        val seekIcon = ContextCompat.getDrawable(context, R.drawable.progress_seek)
        val barIcon = ContextCompat.getDrawable(context, R.drawable.circle_seek_bar)
        val fullscreenExitIcon = ContextCompat.getDrawable(context, R.drawable.exo_ic_fullscreen_exit)

        val halfGrey =
            ContextCompat.getColor(context, R.color.picture_color_half_grey)
        val bottomBg = ContextCompat.getDrawable(context, R.drawable.shadow_up)
        val topBg = ContextCompat.getDrawable(context, R.drawable.shadow_down)
        val backIcon = ContextCompat.getDrawable(context, R.drawable.picture_icon_back)

        val loading = ProgressBar(context).apply {
            visibility = View.INVISIBLE
            setIndeterminateDrawableTiled(loadingIcon)
        }
        val suspend = ImageView(context).apply {
            setImageDrawable(suspendIcon)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        // Same start-state rule as the portrait overlay: at or past the end, including both values
        // being 0, the play icon is shown.
        if ((player?.currentTimeMs() ?: 0) >= (player?.duration() ?: 0)) {
            loading.visibility = View.INVISIBLE
            suspend.visibility = View.VISIBLE
        } else {
            suspend.visibility = View.GONE
        }
        // A label rather than a bar: it shows the seek target while a horizontal drag is in
        // progress and is GONE otherwise.
        val progress = TextView(context).apply {
            setBackgroundColor(halfGrey)
            textSize = 16f
            setTextColor(Color.WHITE)
            setPadding(30, 30, 30, 30)
            visibility = View.GONE
        }
        val volume = TextView(context).apply {
            setBackgroundColor(halfGrey)
            textSize = 16f
            setTextColor(Color.WHITE)
            setPadding(30, 30, 30, 30)
            visibility = View.GONE
        }
        val bright = TextView(context).apply {
            setBackgroundColor(halfGrey)
            textSize = 16f
            setTextColor(Color.WHITE)
            setPadding(30, 30, 30, 30)
            visibility = View.GONE
        }
        // No visibility is set, so this bar, unlike the portrait one, is visible from the start.
        val bottom = LinearLayout(context).apply {
            id = -1383228885
            setPadding(QMUIDisplayHelper.dpToPx(30), 0, QMUIDisplayHelper.dpToPx(30), 0)
            this.orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = bottomBg
        }
        val current = TextView(context).apply {
            textSize = 13f
            setTextColor(Color.WHITE)
        }
        val duration = TextView(context).apply {
            textSize = 13f
            setTextColor(Color.WHITE)
        }
        val seek = SeekBar(context).apply {
            scrollBarSize = 20
            thumb = barIcon
            // Same API 29 rule as the portrait seek bar, with a 6 px track.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressDrawable = seekIcon
                minHeight = 6
                maxHeight = 6
            }
        }
        val fullscreen = ImageView(context).apply {
            id = -917750635
            setImageDrawable(fullscreenExitIcon)
            setOnClickListener { orientation?.run() }
        }
        bottom.addView(current, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        bottom.addView(seek, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bottom.addView(duration, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        bottom.addView(fullscreen, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val top = LinearLayout(context).apply {
            setPadding(QMUIDisplayHelper.dpToPx(30), 0, QMUIDisplayHelper.dpToPx(30), 0)
            this.orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = topBg
        }
        val back = ImageView(context).apply {
            setImageDrawable(backIcon)
            setOnClickListener {
                orientation?.run()
            }
        }
        // Its layout weight of 1 takes the free width, pushing the clock and battery to the right
        // end.
        val spacer = View(context)
        val time = TextView(context).apply {
            textSize = 13f
            setTextColor(Color.WHITE)
        }
        val electric = BatteryView(context)
        // Clearing the flag lets this call's loop run even after an earlier removeTimer. Raising
        // the run number makes any earlier loop stop at its next check.
        interrupt = false
        val run = ++timerRun
        // Runs on the single shared worker thread. The clock text and battery level are read here,
        // and only the view updates are posted to the main thread. Tasks on this executor run one
        // at a time, so a loop queued by a later horizontal call starts only after the earlier
        // loop has returned, which the raised run number makes it do.
        mTimerThread.execute {
            // Each pass reads the clock and battery on the worker thread, posts the view update,
            // then sleeps 500 ms. The posted block checks again because it runs later on the main
            // thread, possibly after removeTimer or a newer horizontal call. The check after
            // posting ends the loop without a further sleep.
            while (!interrupt && run == timerRun) {
                val t = time()
                val e = electric(context)
                mTimerHandler.post {
                    if (interrupt || run != timerRun) return@post
                    time.text = "    $t    "
                    electric.electric = e
                    electric.request()
                }
                if (interrupt || run != timerRun) return@execute
                Thread.sleep(500)
            }
        }
        // Same behaviour as the portrait play icon, but it hides the top bar as well.
        suspend.setOnClickListener {
            if ((player?.currentTimeMs() ?: 0) >= (player?.duration() ?: 0)) {
                player?.seekTo(0)
            } else player?.play()
            bottom.visibility = View.GONE
            top.visibility = View.GONE
            suspend.visibility = View.GONE
        }
        seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {}

            override fun onStartTrackingTouch(p0: SeekBar?) {}

            // Same release-only seek as the portrait bar, then hides both bars and the play icon.
            override fun onStopTrackingTouch(p0: SeekBar) {
                player?.seekTo(
                    ((player?.duration() ?: 0) * (p0.progress / 100f)).toLong()
                )
                player?.play()
                bottom.visibility = View.GONE
                top.visibility = View.GONE
                suspend.visibility = View.GONE
            }

        })
        top.addView(back, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        top.addView(spacer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        top.addView(time, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        top.addView(
            electric,
            LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(22), QMUIDisplayHelper.dpToPx(11))
        )

        // The fields below live on the listener object and persist between scroll events.
        // mDuration is read once, on the first drag event, and kept for later drags. mCurrent is
        // captured at the start of each drag and cleared when it ends.
        val gesture = View(context).apply {
            CJGesture().set(this, object : CJGesture.EventListener {
                override fun onSingleClick() {
                    if (bottom.visibility == View.GONE) {
                        bottom.visibility = View.VISIBLE
                        top.visibility = View.VISIBLE
                        suspend.visibility = View.VISIBLE
                        player?.pause()
                    } else {
                        bottom.visibility = View.GONE
                        top.visibility = View.GONE
                        suspend.visibility = View.GONE
                        player?.play()
                    }
                }

                override fun onDoubleClick() {}
                var mDuration = 0L
                var mCurrent = 0L
                var mCurrent2Seek = 0L
                // The target is mCurrent − mDuration × ratio. For a 600_000 ms clip at 100_000 ms,
                // ratio 0.05 gives mCurrent2Seek 30_000 and a label of "01 : 10 / 10 : 00". Ratio
                // −0.1 gives a target of 160_000. The seek happens only on the end event, which
                // also hides the label.
                override fun onHorizontalScroll(ratio: Float, end: Boolean) {
                    if (end) {
                        player?.seekTo(-1 * mCurrent2Seek + mCurrent)
                        progress.visibility = View.GONE
                        mCurrent2Seek = 0L
                        mCurrent = 0L
                    } else {
                        if (mDuration == 0L) mDuration = player?.duration() ?: 0
                        if (mCurrent == 0L) mCurrent = player?.currentTimeMs() ?: 0
                        mCurrent2Seek = (mDuration * ratio).toLong()
                        progress.visibility = View.VISIBLE
                        progress.text =
                            "${(-1 * mCurrent2Seek + mCurrent).timeMs2Min()} / ${mDuration.timeMs2Min()}"
                    }
                }

            })
        }
        // Like the portrait listener, except that it also shows or hides the top bar and updates
        // only the seek bar, because this layout has no thin progress line.
        val listener = object : CJBasePlayer.EventListener {
            override fun onBuffering(percent: Int) {
                super.onBuffering(percent)
                if (percent == -1) loading.visibility = View.VISIBLE
            }

            override fun onReady() {
                super.onReady()
                loading.visibility = View.GONE
                bottom.visibility = View.GONE
                top.visibility = View.GONE
                suspend.visibility = View.GONE
            }

            override fun onEnded() {
                super.onEnded()
                loading.visibility = View.GONE
                bottom.visibility = View.VISIBLE
                top.visibility = View.VISIBLE
                suspend.visibility = View.VISIBLE
            }

            override fun onCurrent(cur: Long, dur: Long) {
                super.onCurrent(cur, dur)
                seek.progress = (cur * 100 / (if (dur == 0L) 1L else dur)).toInt()

                current.text = cur.timeMs2Min()
                duration.text = "${dur.timeMs2Min()}  "
            }
        }
        player?.addEventListener(listener)
        // The three labels are added before the touch layer, so they are drawn beneath it. The
        // transparent touch layer still lets them show through, while spinner, icon and bars are
        // drawn above it.
        val root = FrameLayout(context).apply {
            addView(
                progress,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                )
            )
            addView(
                volume,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                )
            )
            addView(
                bright,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                )
            )
            addView(gesture, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            addView(
                loading,
                FrameLayout.LayoutParams(
                    QMUIDisplayHelper.dpToPx(48),
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.CENTER
                )
            )
            addView(
                suspend,
                FrameLayout.LayoutParams(
                    QMUIDisplayHelper.dpToPx(48),
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.CENTER
                )
            )
            addView(
                bottom,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.BOTTOM
                )
            )
            addView(
                top,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dpToPx(48),
                    Gravity.TOP
                )
            )
        }
        // Stops the clock before detaching. Because the flag and handler are shared, this also
        // stops a loop started by a later horizontal call that is still running.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    removeTimer()
                    root.parent?.let { (it as ViewGroup).removeView(root) }
                    lifecycle.removeObserver(this)
                    player?.removeEventListener(listener)
                }
            }
        })
        // The controller list holds the bottom bar, top bar and play icon, the views the touch
        // layer toggles.
        return HorizontalController().apply {
            this.root = root
            this.controller.add(bottom)
            this.controller.add(top)
            this.controller.add(suspend)
        }
    }

    /**
     * Formats milliseconds as minutes and seconds, each zero-padded to two digits and joined by "
     * : ". For example 75_000 gives "01 : 15". Minutes do not roll over into hours, so 3_725_000
     * gives "62 : 05".
     */
    internal fun Long.timeMs2Min(): String {
        val m = "${this / 1000 / 60}"
        val s = "${this / 1000 % 60}"
        return (if (m.length < 2) "0$m" else m) + " : " + (if (s.length < 2) "0$s" else s)
    }

    /**
     * Returns the battery charge as a percentage from BatteryManager's capacity property, read on
     * the clock's worker thread and drawn by BatteryView.
     */
    private fun electric(context: Context): Float {
        val batteryManager =
            context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toFloat()
    }

    /**
     * Current time of day as 24-hour HH:mm in the default locale and time zone. A new formatter is
     * made on each call, so no SimpleDateFormat is shared between threads.
     */
    fun time(): String {
        return SimpleDateFormat("HH:mm").format(System.currentTimeMillis())
    }

    /**
     * The three holders are built the same way: the builder assigns root before returning, and
     * reading a lateinit root that was never assigned throws.
     */
    class SimpleController {
        lateinit var root: View
        var controller: ArrayList<View> = ArrayList()
    }

    class HorizontalController {
        lateinit var root: View
        var controller: ArrayList<View> = ArrayList()
    }

    class VerticalController {
        lateinit var root: View
        var controller: ArrayList<View> = ArrayList()
    }
}
