/*
 * Shows a splash ad and reports through AdvertisingLayoutViewCallback.onPlayOver when it ends:
 * after a five-second timer, a tap on the skip button, the end of a video or a tap on the ad.
 * initView must run after construction. It starts the timer, loads the saved ad only when
 * CoopenManager.isShowCoopen is true, and wires the skip button. Every ending goes through finish,
 * which passes on the stored jump value; release cancels the timer and clears the video's
 * container.
 */
package com.landelia.android.view.adView

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.VideoView
import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.CoopenManager
import com.landelia.android.utils.LogUtils

class AdvertisingLayoutView(val activity: Activity) {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Stays empty unless the ad area is tapped; then it holds the saved jumpUrl as text.
     */
    private var jump = ""
    var callback: AdvertisingLayoutViewCallback? = null
    var runnable = Runnable {
        finish()
    }

    val view = layoutInflater.inflate(R.layout.layout_advertising, null)

    fun initView() {
        // mutate keeps this alpha change (90 out of 255) from reaching other views that share the
        // same background drawable.
        view.findViewById<LinearLayout>(R.id.jumpView).background.mutate().alpha = 90
        initData()
        initClick()
    }

    fun initData() {
        // Finish automatically after five seconds
        handler.postDelayed(runnable, 5 * 1000L)
        if (CoopenManager.isShowCoopen)
            load()
    }

    fun initClick() {
        view.findViewById<RelativeLayout>(R.id.jumpBt).setOnClickListener {
            handler.removeCallbacks(runnable)
            finish()
        }
    }

    fun release() {
        try {
            handler.removeCallbacks(runnable)
            (view.findViewById<VideoView>(R.id.videoView).parent as ViewGroup).removeAllViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun load() {
        val saveCoopen = UserMessageManager.getSaveCoopen(activity)

        // The path is CoopenManager.coopenPath followed by "coopen" and the saved ad id; with no
        // saved ad, the id becomes the text null in the template.
        val path = "${CoopenManager.coopenPath}coopen${saveCoopen?.adId}"
        LogUtils.e("coopen", path)
        // picType: 1 and 2 are images, 3 is a video
        when (saveCoopen?.picType) {
            1, 2 -> {
                view.findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
                view.findViewById<VideoView>(R.id.videoView).visibility = View.GONE
                Glide.with(activity).load(path).centerCrop().into(view.findViewById<ImageView>(R.id.imageView))
            }
            3 -> {
                view.findViewById<ImageView>(R.id.imageView).visibility = View.GONE
                view.findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
                // Cancelling the timer on completion stops it from later calling finish a second
                // time for the same video.
                view.findViewById<VideoView>(R.id.videoView).setOnCompletionListener {
                    handler.removeCallbacks(runnable)
                    finish()
                }
                // Playback starts as soon as the video is prepared, with both channels set to
                // volume 0.
                view.findViewById<VideoView>(R.id.videoView).setOnPreparedListener {
                    it.start()
                    it.setVolume(0f, 0f)
                }
                view.findViewById<VideoView>(R.id.videoView).setVideoPath(path)
            }
        }

        view.findViewById<View>(R.id.clickViews).setOnClickListener {
            handler.removeCallbacks(runnable)
            jump = saveCoopen?.jumpUrl.toString()
            // The elvis operator binds tighter than !=, so a missing ad or an id of 0 skips the
            // click report.
            if (saveCoopen?.adId ?: 0 != 0)
                CoopenManager.adpalceclick(saveCoopen?.adId ?: 0)
            finish()
        }
    }

    private fun finish() {
        callback?.onPlayOver(jump)
    }

    interface AdvertisingLayoutViewCallback {
        fun onPlayOver(jump: String)
    }

}
