/*
 * Describes one resumable entry, pairing display fields with its MediaItem; position and duration
 * default to zero milliseconds.
 */
package com.miritro.app.data.model

data class ContinueWatchingItem(
    val id: String,
    val title: String,
    val episodeInfo: String,
    val backdropUrl: String,
    val progressFraction: Float,
    val streamUrl: String,
    val mediaItem: MediaItem,
    val lastPositionMs: Long = 0L,
    val totalDurationMs: Long = 0L
)
