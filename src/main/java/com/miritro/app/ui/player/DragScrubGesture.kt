/*
 * Turns a horizontal drag across the pointer area into a seek. Each drag event maps the pointer's
 * x position to a preview time in scrubPreviewPosition and sets isScrubbing. Only the drag's end
 * seeks the player and copies the preview into currentPosition. A cancelled drag just clears the
 * flag, so its preview is dropped.
 */
package com.miritro.app.ui.player

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

class DragScrubGesture(
    private val currentPlayer: ExoPlayer,
    private val totalDuration: MutableLongState,
    private val isScrubbing: MutableState<Boolean>,
    private val scrubPreviewPosition: MutableLongState,
    private val currentPosition: MutableLongState
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectDragGestures(
            onDragStart = { offset: Offset ->
                val dur = if (totalDuration.longValue > 0L) totalDuration.longValue
                         else if (currentPlayer.duration > 0L) currentPlayer.duration else 0L
                if (dur > 0L) {
                    // Duration comes from totalDuration first, then the player. If neither is
                    // positive, the flag stays as it was, and drag end does not seek.
                    isScrubbing.value = true
                    // Example: width 1000 px, x = 250 and dur 60000 ms give fraction 0.25 and
                    // preview 15000. An x past either edge clamps to 0 or dur.
                    val fraction = (offset.x / scope.size.width).coerceIn(0f, 1f)
                    scrubPreviewPosition.longValue = (fraction * dur).toLong()
                }
            },
            onDragEnd = {
                // Commit the previewed position only once the drag finishes
                if (isScrubbing.value) {
                    currentPlayer.seekTo(scrubPreviewPosition.longValue)
                    // Mirrors the seek target into currentPosition at once rather than waiting for
                    // the next position read.
                    currentPosition.longValue = scrubPreviewPosition.longValue
                    isScrubbing.value = false
                }
            },
            onDragCancel = {
                isScrubbing.value = false
            },
            onDrag = { change, _ ->
                val dur = if (totalDuration.longValue > 0L) totalDuration.longValue
                         else if (currentPlayer.duration > 0L) currentPlayer.duration else 0L
                if (dur > 0L) {
                    // Setting the flag here too lets a drag that began while the duration was
                    // unknown start scrubbing once a duration is available.
                    isScrubbing.value = true
                    val fraction = (change.position.x / scope.size.width).coerceIn(0f, 1f)
                    scrubPreviewPosition.longValue = (fraction * dur).toLong()
                }
            }
        )
    }
}
