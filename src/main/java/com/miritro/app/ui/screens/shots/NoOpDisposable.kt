/*
 * A DisposableEffect result with an empty dispose, for effects that need no cleanup.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.runtime.DisposableEffectResult

class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
