/*
 * Holds one song's metadata, playback URLs and listening state as a data class.
 */
package com.miritro.app.data.model

/**
 * Default duration "03:30" equals durationSeconds 210 (3 × 60 + 30); the two are never synced.
 */
data class SongItem(
    val id: String,
    val title: String,
    val artist: String,
    val album: String = "",
    val duration: String = "03:30", // formatted "MM:SS"
    val durationSeconds: Int = 210,
    val language: String = "Hindi",
    var artworkUrl: String = "",
    var streamUrl: String = "",
    val quality: String = "320kbps HD",
    val isVip: Boolean = true,
    val isLiked: Boolean = false,
    val progressSeconds: Int = 0,
    val viewsCount: String = "",
    val source: String = "studio_master",
    var videoId: String = ""
)
