/*
 * Keeps one MediaPlayer shared by every chat voice row, so only one clip plays at a time. play
 * always stops the current clip first. stop releases the player and runs that clip's onStop
 * callback once, which lets the row that started it reset its icon. isPlaying compares by source,
 * so a rebound row can tell whether its own clip is the one playing.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.media.MediaPlayer
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager

/**
 * 播放聊天语音，同一时间只放一条
 */
object ChatVoicePlayer {

    private var player: MediaPlayer? = null
    private var playingSource: String? = null
    /**
     * Belongs to the clip that is playing now. It is cleared before it runs, so it runs at most
     * once.
     */
    private var onStop: (() -> Unit)? = null

    fun isPlaying(source: String?): Boolean {
        // A null source never counts as playing.
        return player != null && source != null && source == playingSource
    }

    /**
     * Starts source (a file path or URL), stopping whatever was playing. onStop runs when this
     * one ends or is stopped.
     */
    fun play(source: String, onStop: () -> Unit) {
        // Stopping first fires the previous clip's onStop, so its row resets before the new clip
        // starts.
        stop()
        var created: MediaPlayer? = null
        try {
            val mediaPlayer = MediaPlayer()
            created = mediaPlayer
            mediaPlayer.setDataSource(source)
            // Completion and error both go through stop, so the player is released and onStop runs
            // in either case.
            mediaPlayer.setOnCompletionListener { stop() }
            mediaPlayer.setOnErrorListener { _, what, _ ->
                LogUtils.e("语音播放失败", what.toString())
                stop()
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            // prepare is synchronous. For a URL source, it blocks the calling thread until the
            // stream is ready.
            mediaPlayer.prepare()
            mediaPlayer.start()
            // The state is stored only after start succeeds, so a failed attempt leaves isPlaying
            // false.
            player = mediaPlayer
            playingSource = source
            this.onStop = onStop
        } catch (e: Exception) {
            e.printStackTrace()
            // stop() cannot be used here, because player was never set. So the new player is
            // released directly and onStop is called here.
            created?.release()
            ToastManager.imageToastError("语音播放失败")
            onStop()
        }
    }

    fun stop() {
        val mediaPlayer = player ?: return
        // The fields are cleared first, so isPlaying is already false inside the callback, and a
        // nested stop call returns at once.
        player = null
        playingSource = null
        try {
            // stop can throw when the player is in a state that does not allow it. The exception
            // is caught so that release still runs.
            mediaPlayer.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaPlayer.release()
        val callback = onStop
        onStop = null
        callback?.invoke()
    }
}
