/*
 * Converts a WatchHistoryItem into either a ContinueWatchingItem or a MyListItem. Both mappers
 * take duration minus position and turn it into whole minutes left. Series items get a season and
 * episode prefix, and the poster is used when the backdrop is empty. Each also builds a MediaItem
 * from the history fields and leaves its other fields at their defaults.
 */
package com.miritro.app.data.model

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// ─── Mapper: WatchHistoryItem → ContinueWatchingItem ───────────────────────
fun WatchHistoryItem.toContinueWatchingItem(): ContinueWatchingItem {
    // This keeps a started item from showing an empty bar: a position of 30_000 ms out of
    // 6_000_000 ms gives 0.005, which is raised to 0.01. A zero or negative duration gives 0.
    val progress = if (totalDurationMs > 0) {
        (lastPositionMs.toFloat() / totalDurationMs.toFloat()).coerceIn(0.01f, 1.0f)
    } else 0f
    val remainingMs = (totalDurationMs - lastPositionMs).coerceAtLeast(0)
    // Integer division rounds down, so 5_970_000 ms left becomes 99 minutes, shown as "1h 39m
    // left".
    val remainingMins = (remainingMs / 60_000).toInt()
    val timeLeft = when {
        // Zero minutes also falls into this case, so a finished item still reads "1m left".
        remainingMins <= 1 -> "1m left"
        remainingMins < 60 -> "${remainingMins}m left"
        else -> "${remainingMins / 60}h ${remainingMins % 60}m left"
    }
    val timeLabel = if (isSeries) "S${seasonNumber}:E${episodeNumber} • $timeLeft" else timeLeft
    val backdropFallback = if (backdropUrl.isNotEmpty()) backdropUrl else posterUrl
    val tempMediaItem = MediaItem(
        id = mediaId, title = title, posterUrl = posterUrl,
        backdropUrl = backdropUrl, rating = rating, year = year,
        genres = genres, isSeries = isSeries, targetUrl = targetUrl
    )
    return ContinueWatchingItem(
        id = id, title = title, episodeInfo = timeLabel,
        backdropUrl = backdropFallback, progressFraction = progress,
        streamUrl = streamUrl, mediaItem = tempMediaItem,
        lastPositionMs = lastPositionMs, totalDurationMs = totalDurationMs
    )
}

// ─── Mapper: WatchHistoryItem → MyListItem ─────────────────────────────────
fun WatchHistoryItem.toMyListItem(): MyListItem {
    val timeSuffix = if (isSeries) "S${seasonNumber}:E${episodeNumber} • " else ""
    val remainingMs = (totalDurationMs - lastPositionMs).coerceAtLeast(0)
    val remainingMins = (remainingMs / 60_000).toInt()
    val timeLeft = when {
        // This is checked first so that an unknown duration, which leaves remainingMs at 0, is not
        // labelled "Completed" by the next case.
        totalDurationMs <= 0 -> "Recently Watched"
        remainingMins <= 1 -> "Completed"
        remainingMins < 60 -> "${remainingMins}m left"
        else -> "${remainingMins / 60}h ${remainingMins % 60}m left"
    }
    val bg = if (backdropUrl.isNotEmpty()) backdropUrl else posterUrl
    val cat = if (isSeries) "Web Series" else "Movie"
    // An empty year shows as "2024" in this line, but the MediaItem below still gets the empty
    // year.
    val meta = "$timeSuffix$timeLeft • ${year.ifEmpty { "2024" }}"
    val genreTags = genres.ifEmpty { listOf(if (isSeries) "Series" else "Movie") }
    val tempMediaItem = MediaItem(
        id = mediaId, title = title, posterUrl = posterUrl,
        backdropUrl = backdropUrl, rating = rating, year = year,
        genres = genres, isSeries = isSeries, targetUrl = targetUrl
    )
    return MyListItem(
        id = id, title = title, thumbnailUrl = bg, type = cat,
        metadataLine = meta, genres = genreTags, streamUrl = streamUrl, mediaItem = tempMediaItem
    )
}
