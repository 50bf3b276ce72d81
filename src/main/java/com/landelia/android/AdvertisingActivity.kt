package com.landelia.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.VideoView

import com.bumptech.glide.Glide
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.CoopenManager
import com.landelia.android.utils.LogUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import wellalia.City

/**
 * 开屏广告
 */
@Deprecated("过期")
class AdvertisingActivity : BaseActivity() {

    private var handler = Handler(Looper.getMainLooper())
    var runnable: Runnable = object : Runnable {
        override fun run() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        init(this, R.layout.activity_advertising)
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.jumpView).background.mutate().alpha = 90
    }

    override fun initData() {
        handler.postDelayed(runnable, 3000)

        if (CoopenManager.isShowCoopen) {
            load()
        }
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "CoopenDownloadSuccess") {
            load()
        }
    }

    private fun load() {
        val coopen: City.QueryCoopenAd? = UserMessageManager.getSaveCoopen(context)
        val path = CoopenManager.coopenPath + "coopen" + coopen?.adId
        LogUtils.e("coopen", path)
        val picType = coopen?.picType
        if (picType == 1 || picType == 2) {
            findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).visibility = View.GONE
            Glide.with(context).load(path).centerCrop().into(findViewById<ImageView>(R.id.imageView))
        } else if (picType == 3) {
            findViewById<ImageView>(R.id.imageView).visibility = View.GONE
            findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).setOnCompletionListener {
                finish()
            }
            // Muted autoplay once the video is ready
            findViewById<VideoView>(R.id.videoView).setOnPreparedListener {
                it.start()
                it.setVolume(0F, 0F)
            }
            findViewById<VideoView>(R.id.videoView).setVideoPath(path)
        }
        findViewById<View>(R.id.clickView).setOnClickListener {
            handler.removeCallbacks(runnable)
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra("JUMP", coopen?.jumpUrl)
            MainActivity.StartForSkip(context, intent)
            super.finish()
        }
    }

    override fun initClick() {
        findViewById<RelativeLayout>(R.id.jumpBt).setOnClickListener {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        try {
            MainActivity.Start(context)
            handler.removeCallbacks(runnable)

            val parent = findViewById<VideoView>(R.id.videoView).parent
            (parent as ViewGroup).removeAllViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun Start(context: Context) {
            val intent = Intent(context, AdvertisingActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
