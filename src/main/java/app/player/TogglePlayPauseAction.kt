/*
 * No-argument click callback that passes the player and playing state to togglePlayPause on every
 * invocation.
 */
package app.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

private class TogglePlayPauseAction(
    private val player: ExoPlayer,
    private val playing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        togglePlayPause(player, playing)
    }
}
