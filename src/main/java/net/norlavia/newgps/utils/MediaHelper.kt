/*
 * Plays one audio source at a time through a single shared MediaPlayer: each playSound call
 * releases the previous player before starting a new one, and end or failure is reported through
 * OnPlayListener.
 */
package net.norlavia.newgps.utils

import android.media.MediaPlayer

/**
 * 播放录音，同一时间只放一个
 */
object MediaHelper {

    private var mediaPlayer: MediaPlayer? = null

    fun playSound(path: String, listener: OnPlayListener) {
        // Releasing first stops any current playback, so starting a second recording cuts off the
        // first.
        mediaPlayer?.release()
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnCompletionListener { listener.onPlayEnd() }
        player.setOnErrorListener { _, _, _ ->
            listener.onError()
            // Returning true marks the error as handled, so the completion listener is not also
            // called.
            true
        }
        try {
            player.setDataSource(path)
            player.prepare()
            player.start()
        } catch (e: Exception) {
            listener.onError()
        }
    }

    fun pause() {
        try {
            // Pauses only while playing; a player that was released throws IllegalStateException,
            // which is caught and ignored.
            mediaPlayer?.let { if (it.isPlaying) it.pause() }
        } catch (e: IllegalStateException) {
        }
    }

    interface OnPlayListener {
        fun onPlayEnd()
        fun onError()
    }
}
