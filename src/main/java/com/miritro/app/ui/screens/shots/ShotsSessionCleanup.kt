/*
 * Cleanup for the shots session: it passes the app-open flag captured at construction to
 * AdManager, then calls releaseAll on the player manager.
 */
package com.miritro.app.ui.screens.shots

import ads.AdManager
import androidx.compose.runtime.DisposableEffectResult

class ShotsSessionCleanup(
    private val appOpenShowing: Boolean,
    private val playerManager: ShotPlayerManager
) : DisposableEffectResult {
    override fun dispose() {
        AdManager.setAppOpenShowing(appOpenShowing)
        playerManager.releaseAll()
    }
}
