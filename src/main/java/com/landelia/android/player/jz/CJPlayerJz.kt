/*
 * Adapts a JzvdStd player to the CJBasePlayer contract. resource and play set up the data source,
 * start it, hand the render's TextureView surface callbacks to the JZ media interface, and then
 * start polling. Once the underlying MediaPlayer exists, its callbacks are rewired so each event
 * is posted both to the registered EventListener on the main looper and to the JzvdStd through its
 * media interface handler. Control and query methods return defaults or do nothing while that
 * handler is null, which acts as the readiness check.
 */
package com.landelia.android.player.jz

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

import cn.jzvd.JZDataSource
import cn.jzvd.JZMediaInterface
import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.render.CJRender

class CJPlayerJz(context: Context) :
    CJBasePlayer() {

    /**
     * Holds the media interface that every control and query call goes through.
     */
    private val mJzPlayer: JzvdStd = JzvdStd(context)

    /**
     * Defaults to a render built on the same context; render(CJRender) replaces it, and only the
     * render set when resource or play runs gets the surface listener.
     */
    private var mCJRender: CJRender? = CJRender(context)

    private var mURL = ""

    private fun delayInit() {
        // There is no retry limit, so polling repeats every 100 ms until a MediaPlayer appears or
        // release clears the queue.
        handler.sendEmptyMessageDelayed(0, 100)
    }

    // Polls until JZMediaSystem has created its MediaPlayer, then attaches the listeners.
    private val handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        mMediaPlayer = (mJzPlayer.mediaInterface as JZMediaSystem).mediaPlayer
        if (mMediaPlayer == null) {
            delayInit()
        } else {
            resetListener()
        }
        return@Handler false
    }

    private var mMediaPlayer: MediaPlayer? = null

    override fun render(render: CJRender) {
        this.mCJRender = render
    }

    override fun render(): CJRender? {
        return mCJRender
    }

    override fun resource(URL: String) {
        this.mURL = "" + URL
        mJzPlayer.setUp(JZDataSource(mURL, ""), Jzvd.SCREEN_NORMAL)
        mJzPlayer.startVideo()
        // This is cleared after startVideo, so the static field is empty when the TextureView
        // listener is switched below.
        JZMediaInterface.SAVED_SURFACE = null
        // If the media interface is null, the elvis return exits before delayInit, so no polling
        // starts and the listeners are never attached.
        mCJRender?.textureView()?.surfaceTextureListener =
            (mJzPlayer.mediaInterface ?: return)
        delayInit()
    }

    override fun play() {
        // This repeats resource's setup with the stored URL, starting again through setUp instead
        // of resuming through the media interface.
        mJzPlayer.setUp(JZDataSource(mURL, ""), Jzvd.SCREEN_NORMAL)
        mJzPlayer.startVideo()
        JZMediaInterface.SAVED_SURFACE = null
        mCJRender?.textureView()?.surfaceTextureListener =
            (mJzPlayer.mediaInterface ?: return)
        delayInit()
    }

    override fun pause() {
        if (mJzPlayer.mediaInterface?.handler == null) {
            return
        }
        mJzPlayer.mediaInterface?.pause()
    }

    override fun stop() {
        if (mJzPlayer.mediaInterface?.handler == null) {
            return
        }
        // Stop only pauses, and the media interface is released only by release.
        mJzPlayer.mediaInterface?.pause()
    }

    override fun release() {
        // This runs before the readiness check, so pending polls and queued listener posts are
        // dropped even when the early return skips release.
        handler.removeCallbacksAndMessages(null)
        if (mJzPlayer.mediaInterface?.handler == null) {
            return
        }
        mJzPlayer.mediaInterface?.release()
    }

    override fun seekTo(timeMs: Long) {
        if (mJzPlayer.mediaInterface?.handler == null) {
            return
        }
        mJzPlayer.mediaInterface?.seekTo(timeMs)
    }

    override fun currentTimeMs(): Long {
        return if (mJzPlayer.mediaInterface?.handler == null) {
            0
        } else {
            mJzPlayer.mediaInterface?.currentPosition ?: 0
        }
    }

    override fun isPlaying(): Boolean {
        return if (mJzPlayer.mediaInterface?.handler == null) {
            false
        } else {
            mJzPlayer.mediaInterface?.isPlaying ?: false
        }
    }

    override fun width(): Int {
        return if (mJzPlayer.mediaInterface?.handler == null) {
            0
        } else {
            // Width, height and duration read the captured MediaPlayer, so they stay 0 until
            // polling has captured it.
            mMediaPlayer?.videoWidth ?: 0
        }
    }

    override fun height(): Int {
        return if (mJzPlayer.mediaInterface?.handler == null) {
            0
        } else {
            mMediaPlayer?.videoHeight ?: 0
        }
    }

    override fun duration(): Long {
        return if (mJzPlayer.mediaInterface?.handler == null) {
            0
        } else {
            mMediaPlayer?.duration?.toLong() ?: 0
        }
    }

    /**
     * This is the cached value. volume(0.5f) called before the handler exists leaves it at 1f.
     */
    private var mVolume: Float = 1f

    override fun volume(): Float {
        return mVolume
    }

    override fun volume(volume: Float) {
        if (mJzPlayer.mediaInterface == null) {
            return
        }
        if (mJzPlayer.mediaInterface.handler == null) {
            return
        }
        mVolume = volume
        mMediaPlayer?.setVolume(volume, volume)
    }

    private var mListener: EventListener? = null

    override fun addEventListener(listener: EventListener) {
        // Only one listener is kept, and a second call replaces the first.
        this.mListener = listener
    }

    override fun removeEventListener(listener: EventListener) {
    }

    // Forwards MediaPlayer events both to our listener and to the JZ player.
    private fun resetListener() {

        mMediaPlayer?.setOnPreparedListener { mp ->
            handler.post {
                mListener?.onReady()
            }
            mJzPlayer.mediaInterface?.handler?.post {
                mJzPlayer.onPrepared()
            }
        }

        mMediaPlayer?.setOnBufferingUpdateListener { mp, percent ->
            handler.post {
                mListener?.onBuffering(percent)
            }
            mJzPlayer.mediaInterface?.handler?.post {
                mJzPlayer.setBufferProgress(percent)
            }
        }

        mMediaPlayer?.setOnCompletionListener { mp ->
            handler.post {
                mListener?.onEnded()
            }
            mJzPlayer.mediaInterface?.handler?.post {
                mJzPlayer.onCompletion()
            }
        }

        mMediaPlayer?.setOnErrorListener { mp, what, extra ->
            // Some error codes are ignored and not reported to the listener.
            if (what != 38
                && extra != -38
                && what != -38
                && extra != 38
                && extra != -19
            ) {
                handler.post {
                    mListener?.onError("onError")
                }
            }
            mJzPlayer.mediaInterface?.handler?.post {
                mJzPlayer.onError(what, extra)
            }
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return@setOnErrorListener true
        }

        mMediaPlayer?.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                handler.post {
                    // The start of buffering is reported as -1, which is separate from the
                    // percentages that onBufferingUpdate passes.
                    mListener?.onBuffering(-1)
                }
            }
            mJzPlayer.mediaInterface?.handler?.post {
                mJzPlayer.onInfo(what, extra)
            }
            // Returns false, which reports the info as not handled.
            return@setOnInfoListener false
        }

        mMediaPlayer?.setOnVideoSizeChangedListener { mp, width, height ->
            handler.post {
                // The render and JZ each receive the new width and height.
                mCJRender?.onSizeChanged(width, height)
            }
            mJzPlayer.mediaInterface?.handler?.post {
                mJzPlayer.onVideoSizeChanged(width, height)
            }
        }
    }
}
