/*
 * A DisposableEffect cleanup that removes the given observer from the owner's lifecycle when the
 * effect leaves composition or restarts.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverHandle(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
