/*
 * Models a guard's outcome: blocked with a ClockStatus, allowed, or pending.
 */
package app.ui.navigation

import app.clock.ClockStatus

private sealed class GuardResult {
    data class Blocked(val result: ClockStatus) : GuardResult()
    object Allowed : GuardResult()
    object Pending : GuardResult()
}
