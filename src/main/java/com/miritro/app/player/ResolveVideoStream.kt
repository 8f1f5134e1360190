package com.miritro.app.player

import androidx.media3.common.MediaMetadata

import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper to resolve the video stream for the track and apply it to the player
 */
internal suspend fun resolveVideoStream(vid: String, current: SongItem, updatedMetadata: MediaMetadata) {
    // Any resolution error is swallowed and the current stream keeps playing unchanged.
    try {
        val videoUrl = MusicRepository.resolveYouTubeVideoStream(vid)
        if (!videoUrl.isNullOrBlank()) {
            // Player calls are made on the main thread.
            withContext(Dispatchers.Main) {
                applyVideoStreamUpdate(videoUrl, current, updatedMetadata)
            }
        }
    } catch (ex: Exception) {
        // Failures while resolving the video stream are ignored
    }
}
