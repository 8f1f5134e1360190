/*
 * Mirrors ExoPlayer events into MusicPlayerManager state, keeps AudioEffectsManager bound to the
 * audio session, refreshes the notification and advances the queue when a track ends. On a
 * playback error it tries the YouTube engine with the song's or cached video id, then a JioSaavn
 * stream, and only then skips ahead. consecutiveErrorCount links these paths: STATE_READY and the
 * YouTube fallback reset it, and skipping halts once it exceeds two.
 */
package com.miritro.app.player

import android.net.Uri
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.miritro.app.data.repository.MusicRepository
import com.miritro.app.notification.MusicNotificationManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerListener(private val player: ExoPlayer) : Player.Listener {

    /**
     * Session id 0 means unset in Media3, so only a real session is attached; this handler uses
     * MusicPlayerManager.exoPlayer rather than the listener's own player.
     */
    override fun onAudioSessionIdChanged(audioSessionId: Int) {
        if (audioSessionId > 0 && MusicPlayerManager.exoPlayer != null) {
            AudioEffectsManager.attachPlayer(MusicPlayerManager.exoPlayer!!, audioSessionId)
        }
    }

    /**
     * Position polling runs only while playing; the notification is refreshed only when both a
     * context and a current song exist.
     */
    override fun onIsPlayingChanged(playing: Boolean) {
        MusicPlayerManager.isPlaying = playing
        if (playing) {
            MusicPlayerManager.startPositionTracking()
        } else {
            MusicPlayerManager.stopPositionTracking()
        }
        MusicPlayerManager.appContext?.let { ctx ->
            MusicPlayerManager.currentSong?.let { song ->
                MusicNotificationManager.updateNotification(ctx, song, playing)
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                MusicPlayerManager.consecutiveErrorCount = 0
                // Unknown duration (C.TIME_UNSET, negative) or anything under a second becomes
                // 1000 ms.
                MusicPlayerManager.durationMs = maxOf(player.duration, 1000L)
                val sessionId = player.audioSessionId
                if (sessionId > 0) {
                    AudioEffectsManager.attachPlayer(player, sessionId)
                }
                // STATE_READY also follows rebuffering and seeks, so effects are reapplied each
                // time the player becomes ready.
                AudioEffectsManager.reapplyCurrentEffect()
            }
            Player.STATE_ENDED -> {
                // Repeat replays the same item from the start instead of advancing.
                if (MusicPlayerManager.isRepeat) {
                    player.seekTo(0)
                    player.play()
                } else {
                    val stateDuration = MusicPlayerManager.durationMs
                    Log.d("MusicPlayerManager", "Song playback completed (${MusicPlayerManager.currentPositionMs}/${stateDuration}). Auto-advancing to next track.")
                    MusicPlayerManager.playNext(MusicPlayerManager.appContext)
                }
            }
            else -> {}
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("MusicPlayerManager", "Audio playback error: ${error.message}. Attempting engine fallback...")
        val song = MusicPlayerManager.currentSong
        // With no current song there is nothing to fall back to, so playback is just marked
        // stopped.
        if (song == null) {
            MusicPlayerManager.isPlaying = false
            MusicPlayerManager.stopPositionTracking()
            return
        }
        
        // Each stage returns from the coroutine on success; an exception in one stage falls
        // through to the next.
        MusicPlayerManager.scope.launch {
            try {
                // First fallback: play the song's YouTube video through YouTubeAudioEngine
                val vid = song.videoId.ifBlank { MusicRepository.getCachedVideoId(song.title, song.artist) ?: "" }
                if (vid.isNotBlank()) {
                    Log.d("MusicPlayerManager", "Falling back to YouTubeAudioEngine for ${song.title}")
                    MusicPlayerManager.activeAudioStreamUrl = "youtube://$vid"
                    MusicPlayerManager.consecutiveErrorCount = 0
                    
                    // Hand playback to YouTubeAudioEngine on the main thread
                    withContext(Dispatchers.Main) {
                        playFallbackAudio(vid, song)
                    }
                    return@launch
                }
            } catch (ex: Exception) {}

            try {
                // Secondary fallback to JioSaavn
                val saavnSong = MusicRepository.resolveJioSaavnFallback(song.title, song.artist)
                // Rejecting a stream equal to the active one stops a loop: if the JioSaavn URL
                // fails, the next error finds it already active and moves on to counting.
                if (saavnSong != null && saavnSong.streamUrl.isNotBlank() &&
                    saavnSong.streamUrl != MusicPlayerManager.activeAudioStreamUrl) {
                    MusicPlayerManager.activeAudioStreamUrl = saavnSong.streamUrl
                    val updatedMetadata = MediaMetadata.Builder()
                        .setTitle(song.title)
                        .setArtist(song.artist)
                        .setAlbumTitle(song.album)
                        .setArtworkUri(Uri.parse(MusicPlayerManager.getResolvedArtworkUrl(song)))
                        .build()
                    val newMediaItem = MediaItem.Builder()
                        .setMediaId(song.id)
                        .setUri(saavnSong.streamUrl)
                        .setMediaMetadata(updatedMetadata)
                        .build()
                    // Replaces the current item and restarts playback; a new failure re-enters
                    // onPlayerError.
                    MusicPlayerManager.exoPlayer?.apply {
                        setMediaItem(newMediaItem)
                        prepare()
                        playWhenReady = true
                    }
                    return@launch
                }
            } catch (ex: Exception) {}

            // Stop auto-skipping after too many consecutive errors
            MusicPlayerManager.consecutiveErrorCount++
            if (MusicPlayerManager.consecutiveErrorCount > 2) {
                Log.e("MusicPlayerManager", "Halting auto-skip: too many consecutive playback errors (${MusicPlayerManager.consecutiveErrorCount})")
                MusicPlayerManager.isPlaying = false
                MusicPlayerManager.stopPositionTracking()
                return@launch
            }

            // All fallbacks failed: mark the track as played and skip to the next one
            Log.w("MusicPlayerManager", "Track unplayable (${song.title}), auto-skipping...")
            // The id is recorded in playedSongIds before playNext runs.
            MusicPlayerManager.playedSongIds.add(song.id)
            MusicPlayerManager.playNext(MusicPlayerManager.appContext)
        }
    }

    /**
     * Transitions are left unhandled here.
     */
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {}
}
