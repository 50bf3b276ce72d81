/*
 * Adapts android.media.MediaPlayer to CJBasePlayer. Frames reach the current CJRender's
 * TextureView through a Surface that mSurfaceListener creates and releases as the texture comes
 * and goes. resource resets and prepares asynchronously; the prepared callback applies the stored
 * volume and pending seek, sends onReady and starts if mPlayWhenReady is set. mPrepared,
 * mCompleted and mPlayWhenReady mirror MediaPlayer state, so queries before preparation return 0.
 * While playing, mProgressRunnable reposts itself on the main Handler.
 */
package com.landelia.android.player.exo

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.render.CJRender
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 基于系统 MediaPlayer 的播放器。resource 后准备完成即播放；播放中每 500 毫秒回调一次进度
 */
class CJPlayerExo(context: Context) : CJBasePlayer() {

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Copy-on-write, so a listener can add or remove listeners during a dispatch without a
     * ConcurrentModificationException.
     */
    private val mListeners = CopyOnWriteArrayList<EventListener>()
    private var mMediaPlayer: MediaPlayer = createMediaPlayer()
    private var mRender: CJRender = CJRender(context)
    private var mSurface: Surface? = null

    private var mPrepared = false
    private var mCompleted = false
    private var mPlayWhenReady = false
    /**
     * -1 means no seek is pending; any value from 0 up is applied once preparation completes.
     */
    private var mPendingSeek = -1L
    private var mVolume = 1f

    private val mSurfaceListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // An older Surface is released before it is replaced, since render can deliver an
            // already available texture again.
            mSurface?.release()
            mSurface = Surface(surface)
            mMediaPlayer.setSurface(mSurface)
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            mMediaPlayer.setSurface(null)
            mSurface?.release()
            mSurface = null
            // Returning true lets the TextureView release the SurfaceTexture itself; the player
            // was detached first so it stops drawing into it.
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    }

    private val mProgressRunnable = object : Runnable {
        override fun run() {
            // The loop ends by not reposting once playback stops, so one post from startInternal
            // keeps it going.
            if (isPlaying()) {
                val current = currentTimeMs()
                val duration = duration()
                mListeners.forEach { it.onCurrent(current, duration) }
                mHandler.postDelayed(this, 500)
            }
        }
    }

    init {
        mRender.textureView().surfaceTextureListener = mSurfaceListener
    }

    private fun createMediaPlayer(): MediaPlayer {
        return MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build()
            )
            setOnPreparedListener {
                mPrepared = true
                it.setVolume(mVolume, mVolume)
                // A seek stored by seekTo before preparation is applied here, ahead of onReady and
                // of playback, then cleared.
                if (mPendingSeek >= 0) {
                    it.seekTo(mPendingSeek.toInt())
                    mPendingSeek = -1L
                }
                mListeners.forEach { l -> l.onReady() }
                if (mPlayWhenReady) {
                    startInternal()
                }
            }
            setOnCompletionListener {
                mCompleted = true
                mHandler.removeCallbacks(mProgressRunnable)
                mListeners.forEach { l -> l.onEnded() }
            }
            setOnErrorListener { _, what, extra ->
                mListeners.forEach { l -> l.onError("onError what=$what extra=$extra") }
                // 已处理，不再回调 onCompletion
                true
            }
            setOnBufferingUpdateListener { _, percent ->
                mListeners.forEach { l -> l.onBuffering(percent) }
            }
            setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Only the start of a stall is reported, as -1; the end of a stall is not
                    // forwarded.
                    mListeners.forEach { l -> l.onBuffering(-1) }
                }
                false
            }
            setOnVideoSizeChangedListener { _, width, height ->
                mRender.onSizeChanged(width, height)
            }
        }
    }

    private fun startInternal() {
        mCompleted = false
        mMediaPlayer.start()
        // Removing first keeps a single progress loop even if startInternal runs while one is
        // already posted.
        mHandler.removeCallbacks(mProgressRunnable)
        mHandler.post(mProgressRunnable)
    }

    override fun render(render: CJRender) {
        mRender.textureView().surfaceTextureListener = null
        mRender = render
        render.textureView().surfaceTextureListener = mSurfaceListener
        // A texture that already exists will not fire its available callback again, so it is
        // invoked here to attach the player.
        val texture = render.textureView().surfaceTexture
        if (texture != null) {
            mSurfaceListener.onSurfaceTextureAvailable(texture, render.width, render.height)
        }
    }

    override fun render(): CJRender? = mRender

    override fun resource(URL: String) {
        mHandler.removeCallbacks(mProgressRunnable)
        mPrepared = false
        mCompleted = false
        // A new resource plays once prepared unless pause is called before then, which clears this
        // flag.
        mPlayWhenReady = true
        mPendingSeek = -1L
        mListeners.forEach { it.onIdle() }
        try {
            mMediaPlayer.reset()
            mMediaPlayer.setSurface(mSurface)
            mMediaPlayer.setDataSource(URL)
            mMediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures from setDataSource or prepareAsync go to onError with the exception
            // message; a missing message arrives as the text null.
            mListeners.forEach { it.onError(e.message.toString()) }
        }
    }

    override fun play() {
        mPlayWhenReady = true
        // Before preparation only the flag is set, and the prepared callback starts playback.
        if (mPrepared && !mMediaPlayer.isPlaying) {
            startInternal()
        }
    }

    override fun pause() {
        mPlayWhenReady = false
        if (mPrepared && mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
        mHandler.removeCallbacks(mProgressRunnable)
    }

    /**
     * 停止播放但保留资源，之后可以 play 或重新 resource
     */
    override fun stop() {
        // pause stops playback and onIdle is sent, but the source stays prepared, so play
        // continues from the paused position.
        pause()
        mListeners.forEach { it.onIdle() }
    }

    override fun release() {
        mHandler.removeCallbacks(mProgressRunnable)
        mPrepared = false
        // A released MediaPlayer cannot be reused, so a fresh one with the same callbacks replaces
        // it and a later resource call works.
        mMediaPlayer.release()
        mSurface?.release()
        mSurface = null
        mMediaPlayer = createMediaPlayer()
    }

    /**
     * 未准备好时记下位置，准备完成后跳转；播放结束后跳转会重新开始播放
     */
    override fun seekTo(timeMs: Long) {
        if (!mPrepared) {
            mPendingSeek = timeMs
            return
        }
        mMediaPlayer.seekTo(timeMs.toInt())
        // startInternal clears mCompleted, so a later seek while paused does not restart playback.
        if (mCompleted) {
            mPlayWhenReady = true
            startInternal()
        }
    }

    override fun currentTimeMs(): Long {
        return if (mPrepared) mMediaPlayer.currentPosition.toLong() else 0L
    }

    override fun isPlaying(): Boolean {
        return mPrepared && mMediaPlayer.isPlaying
    }

    override fun width(): Int = if (mPrepared) mMediaPlayer.videoWidth else 0

    override fun height(): Int = if (mPrepared) mMediaPlayer.videoHeight else 0

    override fun duration(): Long = if (mPrepared) mMediaPlayer.duration.toLong() else 0L

    override fun volume(): Float = mVolume

    override fun volume(volume: Float) {
        mVolume = volume
        if (mPrepared) {
            mMediaPlayer.setVolume(volume, volume)
        }
    }

    override fun addEventListener(listener: EventListener) {
        // Adding a listener already registered does nothing, so each one gets every event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener)
        }
    }

    override fun removeEventListener(listener: EventListener) {
        mListeners.remove(listener)
    }
}
