/*
 * Polls ExoPlayer every 500 ms while the coroutine is active and the manager reports that it is
 * playing.
 */
package com.miritro.app.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.trackPosition() {
        while (isActive && MusicPlayerManager.isPlaying) {
            MusicPlayerManager.exoPlayer?.let { player ->
                MusicPlayerManager.currentPositionMs = player.currentPosition
                // The duration is floored at 1000 ms, so an unset (negative) duration reads as one
                // second.
                MusicPlayerManager.durationMs = player.duration.coerceAtLeast(1000L)
            }
            delay(500)
        }
    }
