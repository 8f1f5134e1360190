/*
 * Starts playback of a watch history entry directly, rebuilding a MediaItem from the entry and
 * resuming at its saved position.
 */
package com.miritro.app.ui.mylist

import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.WatchHistoryItem

internal class PlayWatchHistoryAction(private val item: WatchHistoryItem, private val onPlayDirect: (targetUrl: String, title: String, mediaItem: MediaItem, startPositionMs: Long) -> Unit) : Function0<Unit> {
    override fun invoke() {
        val mediaItem = MediaItem(
            id = item.mediaId,
            title = item.title,
            posterUrl = item.posterUrl,
            backdropUrl = item.backdropUrl,
            rating = item.rating,
            year = item.year,
            genres = item.genres,
            isSeries = item.isSeries,
            targetUrl = item.targetUrl
        )
        // Plays streamUrl when it is non-empty and otherwise falls back to targetUrl, and passes
        // lastPositionMs as the start offset in milliseconds.
        onPlayDirect(
            item.streamUrl.ifEmpty { item.targetUrl },
            item.title,
            mediaItem,
            item.lastPositionMs
        )
    }
}
