/*
 * A Compose effect result that removes observer from owner's lifecycle on dispose, so the observer
 * receives no more lifecycle events after that.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
