/*
 * Compose effect result that clears the PipState callback and unregisters the picture-in-picture
 * control receiver.
 */
package app.player

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import playback.PipState

private class ReceiverDisposer(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val receiver: PipControlReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        PipState.setCallback(null)
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // swallowed and disposal finishes.
        runCatching { context.unregisterReceiver(receiver) }
    }
}
