/*
 * Holds a series episode chosen for playback, with optional audio type and progress.
 */
package com.miritro.app.ui.screens.details

import com.miritro.app.models.Episode

data class ResolvedSeriesPlaybackTarget(
    val seasonNumber: Int,
    val episodeNumber: Int,
    val episode: Episode,
    val audioType: String?,
    val progress: Float?
)
