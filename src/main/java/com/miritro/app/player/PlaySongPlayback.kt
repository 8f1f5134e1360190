package com.miritro.app.player

import android.content.Context

import com.miritro.app.data.model.SongItem
import com.miritro.app.notification.MusicNotificationManager

/**
 * ExoPlayer is stopped rather than released, so it can be prepared again when playback returns to
 * it.
 */
suspend fun playSongPlayback(vid: String, context: Context, song: SongItem) {
    // Stop native Media3 Player immediately before switching engines
    MusicPlayerManager.exoPlayer?.stop()

    // Play the video's audio through YouTubeAudioEngine
    YouTubeAudioEngine.play(vid, context)

    // Show the new track in the media notification
    MusicNotificationManager.updateNotification(context, song, true)
}
