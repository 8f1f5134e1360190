/*
 * Compose effect result that removes the PlayerListener from the ExoPlayer once the effect is
 * disposed.
 */
package app.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

private class PlayerListenerDisposer(
    private val player: ExoPlayer,
    private val listener: PlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
