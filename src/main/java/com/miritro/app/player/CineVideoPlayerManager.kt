package com.miritro.app.player

import androidx.media3.exoplayer.ExoPlayer

/**
 * MiriTro Player Manager
 * বর্তমান player-কে এক জায়গা থেকে pause/stop করার জন্য।
 */
object CineVideoPlayerManager {

    private var currentPlayer: ExoPlayer? = null

    // pause() ও stop()-এর পরে ডাকা হয়
    var onPauseRequested: (() -> Unit)? = null

    fun attachPlayer(player: ExoPlayer) {
        currentPlayer = player
    }

    /** শুধু এই player-ই attached থাকলে সরিয়ে দেয় */
    fun detachPlayer(player: ExoPlayer) {
        // Only the same instance is cleared, so a stale player's detach never drops a newer one.
        if (currentPlayer == player) currentPlayer = null
    }

    /**
     * Pause — player pause করে, তারপর onPauseRequested ডাকে
     */
    fun pause() {
        try { currentPlayer?.pause() } catch (_: Exception) {}
        // Runs even when no player is attached or pause threw.
        try { onPauseRequested?.invoke() } catch (_: Exception) {}
    }

    /** Full stop — player stop করে, তারপর onPauseRequested ডাকে */
    fun stop() {
        try { currentPlayer?.stop() } catch (_: Exception) {}
        try { onPauseRequested?.invoke() } catch (_: Exception) {}
    }

    /**
     * False when no player is attached.
     */
    val isPlaying: Boolean get() = currentPlayer?.isPlaying == true
}
