package com.miritro.app.player

import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository

/**
 * Warms the stream resolution for the next track. Failures are dropped so they never interrupt the
 * current one.
 */
internal suspend fun preloadTrack(nextTrack: SongItem) {
        try {
            // Only resolves the stream; the result is not used here
            MusicRepository.resolveAudioStreamWithPriority(nextTrack)
        } catch (e: Exception) {
            // Preloading failures are ignored
        }
    }
