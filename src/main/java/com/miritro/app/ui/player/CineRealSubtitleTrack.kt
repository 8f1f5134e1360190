/*
 * Describes one subtitle track; unlike audio tracks, its Media3 group, index and selection state
 * are required.
 */
package com.miritro.app.ui.player

import androidx.media3.common.TrackGroup

data class CineRealSubtitleTrack(
    val id: String,
    val name: String,
    val languageCode: String,
    val mediaTrackGroup: TrackGroup,
    val trackIndex: Int,
    val isSelected: Boolean
)
