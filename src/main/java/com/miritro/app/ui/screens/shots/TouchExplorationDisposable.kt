/*
 * A DisposableEffect cleanup that unregisters a touch-exploration listener from the accessibility
 * manager, so the listener gets no more state changes once its effect is disposed.
 */
package com.miritro.app.ui.screens.shots

import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.DisposableEffectResult

class TouchExplorationDisposable(
    private val manager: AccessibilityManager,
    private val listener: AccessibilityManager.TouchExplorationStateChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        manager.removeTouchExplorationStateChangeListener(listener)
    }
}
