/*
 * Seeks the player to the timeline point under a horizontal tap within the pointer area. Unlike
 * the drag scrub, the seek happens immediately with no preview state. The duration falls back from
 * totalDuration to the player, and taps are ignored when neither is positive.
 */
package com.miritro.app.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

class TapSeekGesture(
    private val currentPlayer: ExoPlayer,
    private val totalDuration: MutableLongState,
    private val currentPosition: MutableLongState
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectTapGestures(
            onTap = { offset ->
                val dur = if (totalDuration.longValue > 0L) totalDuration.longValue
                else if (currentPlayer.duration > 0L) currentPlayer.duration else 0L
                if (dur > 0L) {
                    // Map the tap's horizontal position onto the media timeline
                    val fraction = (offset.x / scope.size.width).coerceIn(0f, 1f)
                    // Example: width 800 px, a tap at x = 600 and dur 120000 ms give fraction 0.75
                    // and seekPos 90000.
                    val seekPos = (fraction * dur).toLong()
                    // The state is set before seekTo, so the UI shows the target position right
                    // away.
                    currentPosition.longValue = seekPos
                    currentPlayer.seekTo(seekPos)
                }
            }
        )
    }
}
