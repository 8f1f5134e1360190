/*
 * Decides whether loading is blocked, using Compose-observed state: it is blocked while
 * suppressed, disabled, or while any key is pending. It starts suppressed until resume is called,
 * and removing the last pending key suppresses it again.
 */
package com.miritro.app.ui.screens.shots

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class LoadingGate {
    val isBlocked: Boolean
        get() = isSuppressed || hasPending || !isEnabled

    val hasPending: Boolean
        get() = pendingKeys.isNotEmpty()

    var isSuppressed by mutableStateOf(true)
        private set
    var isEnabled by mutableStateOf(true)
    private val pendingKeys = mutableStateMapOf<Any, Unit>()
    var counter by mutableIntStateOf(0)
        private set

    fun resume() {
        isSuppressed = false
    }

    fun updatePending(key: Any, isPending: Boolean) {
        if (isPending) {
            pendingKeys[key] = Unit
            return
        }
        // Only a real removal that empties the map suppresses again, so removing an unknown key
        // does nothing.
        val removed = pendingKeys.remove(key) != null
        if (removed && pendingKeys.isEmpty()) suppress()
    }

    fun deferAction(action: () -> Unit) = {
        suppress()
        action()
    }

    fun suppress() {
        isSuppressed = true
        // Increments on every suppress call, including the ones from updatePending.
        counter += 1
    }
}
