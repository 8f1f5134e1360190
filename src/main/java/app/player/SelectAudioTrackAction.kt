/*
 * Track-selection callback that forwards each chosen option, together with the player and playing
 * state, to selectAudioTrack.
 */
package app.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

private class SelectAudioTrackAction(
    private val player: ExoPlayer,
    private val playing: MutableState<Boolean>,
) : ((PlayerTrackOption) -> Unit) {
    override fun invoke(track: PlayerTrackOption) {
        selectAudioTrack(player, playing, track)
    }
}
