/*
 * A DisposableEffect cleanup that calls updatePending on the loading gate with this shot's id and
 * false when the effect is disposed.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.runtime.DisposableEffectResult
import com.miritro.app.models.Shot

class ShotUnregisterDisposable(
    private val loadingGate: LoadingGate,
    private val shot: Shot
) : DisposableEffectResult {
    override fun dispose() {
        loadingGate.updatePending(shot.id, false)
    }
}
