package com.miritro.app.player

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository
import com.miritro.app.notification.MusicNotificationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun startPlayback(song: SongItem, context: Context) {
        try {
            val (streamUrl, source) = MusicRepository.resolveAudioStreamWithPriority(song)
            MusicPlayerManager.activeAudioStreamUrl = streamUrl
            // Any video URL left from the previous song is cleared, so the new song starts with no
            // active video stream.
            MusicPlayerManager.activeVideoStreamUrl = null

            val metadata = MediaMetadata.Builder()
                .setTitle(song.title)
                .setArtist(song.artist)
                .setAlbumTitle(song.album)
                .setArtworkUri(Uri.parse(MusicPlayerManager.getResolvedArtworkUrl(song)))
                .build()

            // YouTube-backed streams are handed to the YouTube engine
            if (streamUrl.startsWith("youtube://") || source == "youtube_engine") {
                val vid = streamUrl.removePrefix("youtube://").trim()
                // This waits on the main thread until playSongPlayback returns, and only then
                // preloads and fetches suggestions.
                withContext(Dispatchers.Main) {
                    playSongPlayback(vid, context, song)
                }
                // Preload the next track and fill suggestions based on the current video
                MusicPlayerManager.preloadNextTrackInQueue(song)
                MusicPlayerManager.enqueueSuggestionsForVideo(vid, song, metadata)
            } else {
                // Direct audio stream
                withContext(Dispatchers.Main) {
                    // The YouTube engine is stopped on the main thread before ExoPlayer is given
                    // the new item.
                    stopYouTubeEngine()
                }
                
                val mediaItem = MediaItem.Builder()
                    .setMediaId(song.id)
                    .setUri(streamUrl)
                    .setMediaMetadata(metadata)
                    .build()

                // If exoPlayer is null, no item is set, but the notification, preload and
                // suggestion steps still run.
                MusicPlayerManager.exoPlayer?.apply {
                    setMediaItem(mediaItem)
                    prepare()
                    playWhenReady = true
                }

                // Update the playback notification
                MusicNotificationManager.updateNotification(context, song, true)

                // Resolve the next song's stream ahead of time
                MusicPlayerManager.preloadNextTrackInQueue(song)

                // Find a YouTube video id to fetch suggestions
                var resolvedVid = song.videoId
                // When the song has no video id, a cached id looked up by title and artist is
                // tried, and a null result becomes blank.
                if (resolvedVid.isBlank()) {
                    resolvedVid = MusicRepository.getCachedVideoId(song.title, song.artist) ?: ""
                }
                
                if (resolvedVid.isNotBlank()) {
                    MusicPlayerManager.enqueueSuggestionsForVideo(resolvedVid, song, metadata)
                } else {
                    // Enrichment is launched on the manager scope and not awaited, so
                    // startPlayback returns before it finishes.
                    MusicPlayerManager.scope.launch(Dispatchers.IO) {
                        enrichSongFromYouTube(song, metadata)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("MusicPlayerManager", "Playback start error for ${song.title}: ${e.message}")
        }
    }
