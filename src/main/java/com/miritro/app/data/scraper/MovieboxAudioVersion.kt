package com.miritro.app.data.scraper

/**
 * A single audio-language variant of a title.
 */
data class MovieboxAudioVersion(
    val language: String,
    val subjectId: String,
    val detailPath: String,
    val title: String,
    val isCurrent: Boolean = false
)
