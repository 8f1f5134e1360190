/*
 * Drives a press-feedback effect over shared state: the press position goes into pressPosition,
 * then fadeIn and dim are both restarted on scope, and after release dim is sent back to zero.
 */
package com.miritro.app.ui.screens.details

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import x.h0_2

internal class PressGestureCoroutine(
    private val scope: CoroutineScope,
    private val pressPosition: MutableState<Offset>,
    private val fadeIn: Animatable<Float, AnimationVector1D>,
    private val dim: Animatable<Float, AnimationVector1D>,
) {
    // Records the press position, restarts both animations and fades the dim out once released.
    suspend fun collectPress(pointer: PressGestureScope, offset: Offset) {
        updatePressOffset(pressPosition, offset)
        // Each animation runs in its own launched coroutine, so both run in parallel and
        // collectPress reaches awaitRelease without waiting for them.
        scope.launch {
            // Snapping to 0 first means a new press restarts the 2400 ms rise to 1 instead of
            // continuing from its current value.
            fadeIn.snapTo(0f)
            fadeIn.animateTo(1f, tween(2400, easing = h0_2.f()))
        }
        scope.launch {
            dim.snapTo(0f)
            // Dim climbs from 0 to 0.45 over 240 ms.
            dim.animateTo(0.45f, tween(240))
        }
        // Suspends until the pointer lifts; awaitRelease throws if the gesture is cancelled, and
        // then the next line does not run.
        pointer.awaitRelease()
        // animateTo cancels any dim animation still running, so a release after 100 ms moves dim
        // from its partial value down to 0 over 500 ms.
        scope.launch { dim.animateTo(0f, tween(500)) }
    }
}
