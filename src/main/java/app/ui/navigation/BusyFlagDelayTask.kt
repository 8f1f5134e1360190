package app.ui.navigation

import app.events.RouteEvents
import state.BooleanState
import kotlinx.coroutines.delay

/**
 * Raises targetFlag, emits routeName, then clears the flag 450 ms later.
 */
suspend fun busyFlagDelayTask(
    routeName: String,
    targetFlag: BooleanState,
) {
    val enabled = true
    val disabled = false

    MainNavGraph.setVisibilityState(targetFlag, enabled)
    RouteEvents.emitRoute(routeName = routeName)

    // Keep the flag raised briefly after the route is emitted.
    delay(450L)

    MainNavGraph.setVisibilityState(targetFlag, disabled)
}
