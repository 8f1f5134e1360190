/*
 * Holds one immutable record of a watched title, with its artwork, episode, playback position and
 * duration in milliseconds.
 */
package com.miritro.app.data.model

/**
 * The defaults make only the IDs and title required; the timestamp is read when the object is
 * built, and season and episode start at 1 even when isSeries is false.
 */
data class WatchHistoryItem(
    val id: String, // Unique ID for the history entry
    val mediaId: String,
    val title: String,
    val posterUrl: String = "",
    val backdropUrl: String = "",
    val isSeries: Boolean = false,
    val seasonNumber: Int = 1,
    val episodeNumber: Int = 1,
    val episodeTitle: String = "",
    val lastPositionMs: Long = 0,
    val totalDurationMs: Long = 0,
    val lastWatchedTimestamp: Long = System.currentTimeMillis(),
    val streamUrl: String = "",
    val targetUrl: String = "",
    val genres: List<String> = emptyList(),
    val year: String = "",
    val rating: String = ""
)
