/*
 * Resolves audio streams ahead of playback for the first three popular tracks and the first two
 * category songs, one song at a time.
 */
package com.miritro.app.ui.music

import com.miritro.app.data.model.MusicCategoryResponse
import com.miritro.app.data.model.MusicFeed
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository

internal class CineMusicHomeFeedPrefetch(
    private val feed: MusicFeed,
    private val response: MusicCategoryResponse,
) {
    suspend fun prefetch() {
        // Songs sharing an id are resolved only once, so three popular tracks plus two category
        // songs with one shared id make four calls.
        feed.popularTracks.take(3).plus(response.songs.take(2)).distinctBy { song: SongItem -> song.id }.forEach { song ->
            try {
                MusicRepository.resolveAudioStreamWithPriority(song)
            } catch (ignored: Exception) {
                // A failed prefetch is skipped; the next song is still tried.
            }
        }
    }
}
