/*
 * Plays one preview video inside a fragment with a custom seek bar, elapsed and total time labels,
 * a play/pause icon and a mute toggle. initView creates the player from CJPlayerFactory, starts it
 * muted, points it at the model's path and places its rendered view in the container. The player's
 * onCurrent events then drive the seek bar and time labels. Seeking flows the other way: while the
 * user drags, mTracking stops playback updates from moving the thumb, and on release the thumb
 * position is turned into a time for seekTo. Lifecycle callbacks play, pause and release the same
 * player.
 */
package com.landelia.android.activity.preview.fragment

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.landelia.android.activity.preview.model.PreviewFileModel
import com.landelia.android.base.BaseFragment
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.CJPlayerFactory

class PreviewVideoFragment : BaseFragment() {
    /**
     * Stays null until initView creates it, so the lifecycle calls below do nothing before then.
     */
    private var mPlayer: CJBasePlayer? = null
    // True while the user drags the seek bar thumb, so playback does not overwrite the progress.
    private var mTracking = false
    /**
     * Either 0 or 100; starts at 0 to match the muted volume set in initView.
     */
    private var mVoice = 0
    private lateinit var mDurationView: TextView //总时长view
    private lateinit var mCurrentView: TextView //当前时长view
    private lateinit var mSeekBar: SeekBar
    private lateinit var mPlayerView: FrameLayout //播放器容器
    var model: PreviewFileModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = layoutInflater.inflate(R.layout.fragment_preview_video_layout, null)
        return view
    }

    override fun initData() {
    }

    override fun initClick() {
    }

    override fun onResume() {
        super.onResume()
        mPlayer?.play()
    }

    override fun onPause() {
        super.onPause()
        mPlayer?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPlayer?.release()
    }

    override fun initView() {
        mCurrentView = view.findViewById(R.id.tv_current)
        mDurationView = view.findViewById(R.id.tv_duration)
        mSeekBar = view.findViewById(R.id.sb_player)
        val drawable = ContextCompat.getDrawable(context, R.drawable.progress_seek)
        val thumb = ContextCompat.getDrawable(context, R.drawable.circle_seek_bar)
        mSeekBar.scrollBarSize = 20
        mSeekBar.thumb = thumb
        // setMaxHeight and setMinHeight exist only from API 29, so the thin custom track is
        // applied only there; older devices keep the default progress drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mSeekBar.progressDrawable = drawable
            mSeekBar.maxHeight = 6
            mSeekBar.minHeight = 6
        }
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mTracking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mTracking = false
                // The bar's progress is treated as a percentage of the duration: progress 50 on a
                // 90000 ms video seeks to 45000 ms.
                val seekTime = ((mPlayer?.duration()
                    ?: 0L) * (seekBar.progress / 100f)).toLong()
                mPlayer?.seekTo(seekTime)
                // Playback resumes after any seek, even if the video was paused before the drag.
                mPlayer?.play()
            }

        })
        mPlayer = CJPlayerFactory.newInstance(context)
        mPlayer?.volume(0f) // 设置静音

        // 设置资源
        mPlayer?.resource(model?.path ?: ((""
        )))
        mPlayer?.addEventListener(object :
            CJBasePlayer.EventListener {
            override fun onCurrent(current: Long, duration: Long) {
                super.onCurrent(current, duration)
                // Scaled to 0..100 to match the seek bar: 30000 ms of 120000 gives 25. A zero
                // duration is replaced by 1 to avoid dividing by zero.
                val progress =
                    (100 * current / (if (duration == 0L) 1L else duration)).toInt()
                if (!mTracking) mSeekBar.progress = progress
                val currentMS = timeMs2Min(current)
                val durationMS = timeMs2Min(duration)
                mCurrentView.text = currentMS
                mDurationView.text = "$durationMS  "
            }
        })
        mPlayerView = view.findViewById(R.id.fl_player_container)
        mPlayerView.addView(mPlayer?.render())
        // Tapping the video area and tapping the status icon act the same: pausing shows the play
        // icon, resuming hides it.
        mPlayerView.setOnClickListener {
            if (mPlayer?.isPlaying() == true) {
                view.findViewById<ImageView>(R.id.iv_status).visibility =
                    View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.mipmap.play_icon1)
                mPlayer?.pause()
            } else {
                view.findViewById<ImageView>(R.id.iv_status).visibility =
                    View.INVISIBLE
                mPlayer?.play()
            }
        }
        view.findViewById<ImageView>(R.id.iv_status).setOnClickListener {
            if (mPlayer?.isPlaying() == true) {
                view.findViewById<ImageView>(R.id.iv_status).visibility =
                    View.VISIBLE
                view.findViewById<ImageView>(R.id.iv_status)
                    .setImageResource(R.mipmap.play_icon1)
                mPlayer?.pause()
            } else {
                view.findViewById<ImageView>(R.id.iv_status).visibility =
                    View.INVISIBLE
                mPlayer?.play()
            }
        }
        view.findViewById<ImageView>(R.id.iv_mute).setOnClickListener {
            // Toggles between silent and 100, swapping the icon; the first tap unmutes, since
            // mVoice starts at 0.
            when (mVoice) {
                0 -> {
                    view.findViewById<ImageView>(R.id.iv_mute)
                        .setImageResource(R.mipmap.mute_no)
                    mVoice = 100
                }
                else -> {
                    view.findViewById<ImageView>(R.id.iv_mute)
                        .setImageResource(R.mipmap.mute_yes)
                    mVoice = 0
                }
            }
            mPlayer?.volume(mVoice.toFloat())
        }
    }

    /**
     * 设置横竖屏切换相关模式
     */
    private fun requestedOrientation() {
        // Flips the activity between portrait and landscape, showing the status bar in portrait
        // and going fullscreen in landscape; any other requested orientation is left unchanged. It
        // also re-registers a back-key listener on the focused root view. While the activity is
        // landscape, back calls this method again to return to portrait and consumes the key; in
        // portrait, back passes through.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        view.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        //判断横竖屏的状态，然后锁定屏幕
                        if (activity != null && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            requestedOrientation()
                        } else {
                            return@OnKeyListener false
                        }
                        return@OnKeyListener true
                    }
                    else -> return@OnKeyListener false
                }
            }
            // Key actions other than ACTION_DOWN are not consumed.
            false
        })
        //判断横竖屏的状态，然后锁定屏幕
        if (activity != null && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //竖屏
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            //设置状态栏为显示模式
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else if (activity != null && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //横屏
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    /**
     * 将毫秒时间戳转成分秒显示
     */
    private fun timeMs2Min(timeMs: Long): String {
        // Builds "mm : ss" from milliseconds: 125000 gives minutes 2 and seconds 5, padded to "02
        // : 05". Minutes are not wrapped into hours, so 100 or more minutes show three digits.
        var min = "" + timeMs / (1000 * 60)
        var s = "" + timeMs % (1000 * 60) / 1000
        if (min.length < 2) {
            min = "0$min"
        }
        if (s.length < 2) {
            s = "0$s"
        }
        return "$min : $s"
    }
}
