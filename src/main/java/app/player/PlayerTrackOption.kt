/*
 * Holds one Media3 track group together with its label text and a selected flag.
 */
package app.player

import androidx.media3.common.TrackGroup

data class PlayerTrackOption(
  val trackGroup: TrackGroup,
  val label: String,
  val selected: Boolean)
