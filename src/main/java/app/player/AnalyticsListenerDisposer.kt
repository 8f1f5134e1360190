/*
 * Compose effect result that detaches a DiscontinuityCounter from the ExoPlayer's analytics
 * listeners when the effect is disposed.
 */
package app.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

private class AnalyticsListenerDisposer(
    private val player: ExoPlayer,
    private val listener: DiscontinuityCounter,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeAnalyticsListener(listener)
    }
}
