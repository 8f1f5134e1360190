/*
 * Compose effect result whose disposal flushes whatever the PlayerErrorReporter still holds.
 */
package app.player

import androidx.compose.runtime.DisposableEffectResult
import app.telemetry.PlayerErrorReporter

private class CastSessionDisposer(
    private val reporter: PlayerErrorReporter,
) : DisposableEffectResult {
    override fun dispose() {
        reporter.flush()
    }
}
