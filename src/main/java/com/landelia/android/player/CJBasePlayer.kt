/*
 * Contract for a video player: frames go to a CJRender set through render(render), playback is
 * driven by resource, play, pause, stop, seekTo and release, and state changes reach every
 * EventListener added; seekTo and currentTimeMs use milliseconds.
 */
package com.landelia.android.player

import com.landelia.android.player.render.CJRender

/**
 * 播放器接口：画面输出到 render，播放状态通过 EventListener 回调（主线程）
 */
abstract class CJBasePlayer {

    /**
     * 播放事件，按需重写
     */
    interface EventListener {
        /**
         * 停止或还没有资源
         */
        fun onIdle() {}

        /**
         * 准备完成，可以播放
         */
        fun onReady() {}

        /**
         * 缓冲进度（百分比），-1 表示开始卡顿缓冲
         */
        fun onBuffering(percent: Int) {}

        /**
         * 播放结束
         */
        fun onEnded() {}

        /**
         * 播放中定时回调当前位置和总时长（毫秒）
         */
        fun onCurrent(current: Long, duration: Long) {}

        fun onError(msg: String) {}
    }

    /**
     * Each overloaded pair sets a value when given an argument and returns the current one when
     * called without, as volume does below.
     */
    abstract fun render(render: CJRender)

    abstract fun render(): CJRender?

    /**
     * 设置视频地址并开始播放
     */
    abstract fun resource(URL: String)

    abstract fun play()

    abstract fun pause()

    abstract fun stop()

    abstract fun release()

    abstract fun seekTo(timeMs: Long)

    abstract fun currentTimeMs(): Long

    abstract fun isPlaying(): Boolean

    abstract fun width(): Int

    abstract fun height(): Int

    abstract fun duration(): Long

    abstract fun volume(): Float

    abstract fun volume(volume: Float)

    abstract fun addEventListener(listener: EventListener)

    abstract fun removeEventListener(listener: EventListener)
}
