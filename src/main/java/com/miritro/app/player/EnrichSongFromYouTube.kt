/*
 * Looks up a YouTube match by title and first listed artist; on a hit, stores the video id on the
 * song, caches it under the full artist string and queues suggestions for that video. Exceptions
 * are silently swallowed.
 */
package com.miritro.app.player

import androidx.media3.common.MediaMetadata

import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository

suspend fun enrichSongFromYouTube(song: SongItem, updatedMetadata: MediaMetadata) {
    try {
        // Keeps only the text before the first comma, then before the first ampersand: "A, B & C"
        // becomes "A".
        val cleanArtist = song.artist.split(",")[0].split("&")[0].trim()
        val cleanQuery = "${song.title} $cleanArtist"
        
        val ytResults = MusicRepository.searchYouTubeInnertube(cleanQuery)
        val bestMatch = ytResults.firstOrNull()
        if (bestMatch != null && bestMatch.videoId.isNotBlank()) {
            song.videoId = bestMatch.videoId
            MusicRepository.cacheVideoId(song.title, song.artist, bestMatch.videoId)
            
            // Queue suggestions based on the matched video
            MusicPlayerManager.enqueueSuggestionsForVideo(bestMatch.videoId, song, updatedMetadata)
        }
    } catch (e: Exception) {
    }
}
