/*
 * Publishes route strings to collectors; tryEmit never suspends and drops a route when the
 * one-slot buffer is full.
 */
package app.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object RouteEvents {
    private val events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val flow: SharedFlow<String> = events

    fun emitRoute(route: String) { events.tryEmit(route) }
}
