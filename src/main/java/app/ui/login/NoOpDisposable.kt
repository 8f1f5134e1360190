/*
 * Supplies a DisposableEffectResult whose dispose does nothing.
 */
package app.ui.login

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
