/*
 * Describes one audio track for the player; the Media3 group and index default to null and zero.
 */
package com.miritro.app.ui.player

import androidx.media3.common.TrackGroup

data class CineRealAudioTrack(
    val id: String,
    val name: String,
    val languageCode: String,
    val mediaTrackGroup: TrackGroup? = null,
    val trackIndex: Int = 0,
    val isSelected: Boolean = false
)
