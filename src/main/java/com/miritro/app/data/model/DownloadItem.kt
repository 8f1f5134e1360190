/*
 * Holds one download entry's display text, progress fraction, stream URL and media item; only the
 * paused flag can change after construction.
 */
package com.miritro.app.data.model

data class DownloadItem(
    val id: String,
    val title: String,
    val thumbnailUrl: String,
    val metadataLine: String,
    val isCompleted: Boolean,
    val progressFraction: Float,
    val statusText: String,
    val isSeries: Boolean,
    var isPaused: Boolean = false,
    val streamUrl: String,
    val mediaItem: MediaItem,
    val quality: String = "1080p",
    val seasonNumber: Int = 1,
    val episodeNumber: Int = 1
)
