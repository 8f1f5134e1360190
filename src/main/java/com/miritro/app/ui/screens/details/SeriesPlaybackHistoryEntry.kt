/*
 * Holds one saved playback record for a series episode, with its progress.
 */
package com.miritro.app.ui.screens.details

/**
 * Content, season and episode identifiers may be null, but a video URL is always required.
 */
data class SeriesPlaybackHistoryEntry(
    val contentId: String?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val videoUrl: String,
    val episodeTitle: String?,
    val audioType: String?,
    val progress: Float,
    val updatedAt: Long
)
