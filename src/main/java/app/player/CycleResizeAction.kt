/*
 * Bundles the resize options, gesture state, several Compose state holders and a coroutine scope
 * so that a no-argument click callback can call cycleResizeOption with them.
 */
package app.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private class CycleResizeAction(
    private val options: List<*>,
    private val gestureState: PlayerTouchGestureState,
    private val showState: MutableState<Boolean>,
    private val dragState: MutableFloatState,
    private val autoState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val flagState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * The same state holders are passed on every call, not snapshots of their values, so each
     * click sees the current values.
     */
    override fun invoke() {
        cycleResizeOption(options, gestureState, showState, dragState, autoState, scope, flagState)
    }
}
