/*
 * Handles one press on a shot. It shows the details, then passes the press's x position, the
 * duration and the progress and scale states to drawShotProgress. It waits for the press to end
 * and then hides the details again.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PlaybackProgressLoop(
    private val detailsVisible: MutableState<Boolean>,
    private val progressDrawer: (Any?) -> Any?,
    private val duration: Long,
    private val progressState: MutableIntState,
    private val scaleState: MutableFloatState
) {

    // Details stay visible while the press is held
    suspend operator fun PressGestureScope.invoke(offset: Offset) {
        setDetailsVisible(detailsVisible, true)
        drawShotProgress(progressDrawer, duration, progressState, scaleState, offset.x)
        // Suspends until the finger lifts or the gesture is cancelled. tryAwaitRelease returns
        // false on a cancel, but the result is ignored, so the details are hidden in both cases.
        tryAwaitRelease()
        setDetailsVisible(detailsVisible, false)
    }

}
