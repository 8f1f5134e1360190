/*
 * Hands the id to the YouTube audio engine, then updates the notification for the failed song only
 * when an app context is set.
 */
package com.miritro.app.player

import com.miritro.app.data.model.SongItem
import com.miritro.app.notification.MusicNotificationManager

/**
 * Helper to play fallback audio safely
 */
internal suspend fun playFallbackAudio(vid: String, failedSong: SongItem) {
    YouTubeAudioEngine.play(vid, MusicPlayerManager.appContext)
    MusicPlayerManager.appContext?.let { ctx ->
        MusicNotificationManager.updateNotification(ctx, failedSong, true)
    }
}
