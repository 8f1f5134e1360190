/*
 * On dispose, detaches observer from owner's lifecycle, so events stop reaching it once the effect
 * leaves composition.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleRemovalDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
