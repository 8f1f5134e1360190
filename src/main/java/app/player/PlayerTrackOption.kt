package app.player

import media.TrackGroup

/**
 * Equality covers the selected flag, so one track group selected and unselected gives unequal
 * options.
 */
data class PlayerTrackOption(
  val trackGroup: TrackGroup,
  val label: String,
  val selected: Boolean)
