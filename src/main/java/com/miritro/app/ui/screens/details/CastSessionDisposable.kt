/*
 * Calls stopDiscovery on castManager once, when the Compose disposable effect holding this result
 * is disposed.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult
import com.miritro.app.cast.CastManager

class CastSessionDisposable(
    private val castManager: CastManager,
) : DisposableEffectResult {
    override fun dispose() {
        castManager.stopDiscovery()
    }
}
