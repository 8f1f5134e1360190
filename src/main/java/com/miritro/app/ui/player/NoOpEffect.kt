/*
 * A DisposableEffectResult whose dispose does nothing, for effects needing no cleanup.
 */
package com.miritro.app.ui.player

import androidx.compose.runtime.DisposableEffectResult

class NoOpEffect : DisposableEffectResult {
    override fun dispose() {}
}
