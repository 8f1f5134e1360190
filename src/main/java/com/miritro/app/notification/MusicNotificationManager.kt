/*
 * Posts and removes a single playback notification for the current song. updateNotification makes
 * sure the channel exists and cancels any pending update. It then launches a coroutine that loads
 * the artwork, builds the notification with previous, play/pause and next actions aimed at
 * MusicNotificationReceiver, and posts it under a fixed ID so each update replaces the last.
 * cancelNotification shares a lock with the posting step, so a cancelled update cannot post after
 * the notification has been removed.
 */
package com.miritro.app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.miritro.app.MainActivity
import com.miritro.app.R
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object MusicNotificationManager {
    private const val CHANNEL_ID = "miritro_music_playback"
    private const val NOTIFICATION_ID = 1001
    
    /**
     * SupervisorJob keeps one failed update from cancelling the scope, so later updates can still
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Holds only the latest update job, so a slow artwork load for an old song can be cancelled
     * before it overwrites a newer one.
     */
    private var updateJob: Job? = null

    /**
     * Called on every update; registering a channel whose ID already exists does not create a
     * second channel.
     */
    fun createNotificationChannel(context: Context) {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Cine Music Player",
            NotificationManager.IMPORTANCE_LOW // Low importance so it doesn't sound/vibrate on show but stays visible
        ).apply {
            description = "Live controls for MiriTro music playback"
            setShowBadge(false)
            setSound(null, null) // Muted channel
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    fun updateNotification(context: Context, song: SongItem, isPlaying: Boolean) {
        createNotificationChannel(context)
        
        // Cancel before launching so only the most recent song and play state reach the screen.
        updateJob?.cancel()
        updateJob = scope.launch {
            var largeBitmap: Bitmap? = null
            try {
                val artworkUrl = MusicPlayerManager.getResolvedArtworkUrl(song)
                // A new loader is built for each update; any failure or a drawable that is not a
                // BitmapDrawable leaves largeBitmap null, and the notification is posted without
                // artwork.
                val loader = ImageLoader(context)
                val request = ImageRequest.Builder(context)
                    .data(artworkUrl)
                    .allowHardware(false) // Software bitmap so it can be used as the large icon
                    .build()
                
                val res = loader.execute(request)
                if (res is SuccessResult) {
                    val drawable = res.drawable
                    largeBitmap = (drawable as? BitmapDrawable)?.bitmap
                }
            } catch (e: Exception) {
                // Artwork is optional; show the notification without it
            }

            // Pending intents
            val intentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

            val mainIntent = Intent(context, MainActivity::class.java).apply {
                // Brings an existing MainActivity to the front instead of opening another copy on
                // top of it.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingMainIntent = PendingIntent.getActivity(context, 0, mainIntent, intentFlags)

            val prevIntent = Intent(context, MusicNotificationReceiver::class.java).apply {
                action = MusicNotificationReceiver.ACTION_PREV
            }
            // Each action gets its own request code, and FLAG_IMMUTABLE is required for
            // PendingIntents on Android 12 and later.
            val pendingPrevIntent = PendingIntent.getBroadcast(context, 1, prevIntent, intentFlags)

            val playPauseIntent = Intent(context, MusicNotificationReceiver::class.java).apply {
                action = MusicNotificationReceiver.ACTION_PLAY_PAUSE
            }
            val pendingPlayPauseIntent = PendingIntent.getBroadcast(context, 2, playPauseIntent, intentFlags)

            val nextIntent = Intent(context, MusicNotificationReceiver::class.java).apply {
                action = MusicNotificationReceiver.ACTION_NEXT
            }
            val pendingNextIntent = PendingIntent.getBroadcast(context, 3, nextIntent, intentFlags)

            // Playback actions
            val playPauseIcon = if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            // While playing, the middle button shows pause; either way it sends ACTION_PLAY_PAUSE
            // and the receiver toggles the state.
            val playPauseTitle = if (isPlaying) "Pause" else "Play"

            // The ongoing flag follows isPlaying, so the user can swipe the notification away only
            // while playback is paused.
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_logo_mark) // App brand mark
                .setContentTitle(song.title)
                .setContentText("${song.artist} • ${song.album}")
                .setContentIntent(pendingMainIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(isPlaying) // Persistent when playing
                // Previous
                .addAction(android.R.drawable.ic_media_previous, "Previous", pendingPrevIntent)
                // Play/Pause
                .addAction(playPauseIcon, playPauseTitle, pendingPlayPauseIntent)
                // Next
                .addAction(android.R.drawable.ic_media_next, "Next", pendingNextIntent)

            if (largeBitmap != null) {
                builder.setLargeIcon(largeBitmap)
            }

            try {
                synchronized(this@MusicNotificationManager) {
                    // Checked inside the lock shared with cancelNotification: if the cancel ran
                    // first, this job is already inactive and returns without posting; if this
                    // posts first, cancelNotification waits and then removes it.
                    if (!isActive) return@launch
                    with(NotificationManagerCompat.from(context)) {
                        notify(NOTIFICATION_ID, builder.build())
                    }
                }
            } catch (e: SecurityException) {
                // Logged instead of rethrown so a missing notification permission does not fail
                // the coroutine.
                Log.w("MusicNotificationManager", "Notification permission warning: ${e.message}")
            }
        }
    }

    fun cancelNotification(context: Context) {
        // Takes the same lock as the posting step so an in-flight update cannot re-post after the
        // cancel below.
        synchronized(this) { updateJob?.cancel() }
        try {
            with(NotificationManagerCompat.from(context)) {
                cancel(NOTIFICATION_ID)
            }
        } catch (e: Exception) {
            // Safe to swallow
        }
    }
}
