/*
 * Private holder that pairs a SkeletonAnimation with two Compose snapshot values, an alpha and a
 * counter, both starting at zero.
 */
package app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

private class MotionState(val motion: SkeletonAnimation) {
    val alpha: MutableFloatState = mutableFloatStateOf(0f)
    var counter by mutableIntStateOf(0)
}
