/*
 * Receives the broadcasts from the playback notification's buttons and forwards each action to
 * MusicPlayerManager; ACTION_STOP also pauses and removes the notification.
 */
package com.miritro.app.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.miritro.app.player.MusicPlayerManager

class MusicNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action
        
        // A null or unrecognised action matches no branch and does nothing.
        when (action) {
            ACTION_PLAY_PAUSE -> {
                MusicPlayerManager.togglePlayPause()
            }
            ACTION_NEXT -> {
                MusicPlayerManager.playNext(context)
            }
            ACTION_PREV -> {
                MusicPlayerManager.playPrevious(context)
            }
            ACTION_STOP -> {
                MusicPlayerManager.pause()
                MusicNotificationManager.cancelNotification(context)
            }
        }
    }

    companion object {
        /**
         * These strings must match the actions set on the intents built in
         * MusicNotificationManager, or taps reach this receiver and are ignored.
         */
        const val ACTION_PLAY_PAUSE = "com.miritro.app.ACTION_PLAY_PAUSE"
        const val ACTION_NEXT = "com.miritro.app.ACTION_NEXT"
        const val ACTION_PREV = "com.miritro.app.ACTION_PREV"
        const val ACTION_STOP = "com.miritro.app.ACTION_STOP"
    }
}
