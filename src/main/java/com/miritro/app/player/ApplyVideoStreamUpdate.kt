/*
 * Stores a resolved video URL and, in video mode, swaps the player to that stream at its current
 * position, resuming play if it was playing.
 */
package com.miritro.app.player

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import com.miritro.app.data.model.SongItem

internal fun applyVideoStreamUpdate(videoUrl: String, current: SongItem, updatedMetadata: MediaMetadata) {
    MusicPlayerManager.activeVideoStreamUrl = videoUrl
    // If we are currently in Video Mode, swap in the video stream at the current position
    if (MusicPlayerManager.isVideoMode && MusicPlayerManager.exoPlayer != null) {
        val currentPos = MusicPlayerManager.exoPlayer?.currentPosition ?: 0L
        // Defaults to true, so an unreadable state still resumes playback.
        val wasPlaying = MusicPlayerManager.exoPlayer?.isPlaying ?: true
        val mediaItem = MediaItem.Builder()
            .setMediaId(current.id)
            .setUri(videoUrl)
            .setMediaMetadata(updatedMetadata)
            .build()
        
        // Starting at the saved position, e.g. 42000 ms, avoids restarting from zero.
        MusicPlayerManager.exoPlayer?.setMediaItem(mediaItem, currentPos)
        MusicPlayerManager.exoPlayer?.prepare()
        if (wasPlaying) {
            MusicPlayerManager.exoPlayer?.play()
        }
    }
}
