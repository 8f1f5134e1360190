/*
 * Broadcast receiver that turns picture-in-picture control intents into player actions, either
 * toggling playback or seeking through restorePlaybackPosition with the shared position, duration
 * and seek-fraction states.
 */
package app.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer

private class PipControlReceiver(
    private val player: ExoPlayer,
    private val position: MutableLongState,
    private val duration: MutableLongState,
    private val seekFraction: MutableFloatState,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Null intents and broadcasts with any other action are ignored.
        if (intent == null || intent.action != "com.miritro.app.player.PIP_CONTROL") return
        // 1 toggles play/pause, 2 and 3 seek back or forward by ten seconds.
        when (intent.getIntExtra("pip_control", -1)) {
            // A missing extra reads as -1, which matches no branch, so nothing happens.
            1 -> {
                // isPlaying is false while buffering, so a tap at that point calls play() rather
                // than pause().
                if (player.isPlaying) player.pause() else player.play()
            }
            2 -> player.restorePlaybackPosition(
                position, duration, seekFraction, -10_000L,
            )
            3 -> player.restorePlaybackPosition(
                position, duration, seekFraction, 10_000L,
            )
        }
    }
}
