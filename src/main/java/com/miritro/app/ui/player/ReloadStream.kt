package com.miritro.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Waits 1200ms and then bumps the reload trigger to re-fetch the current stream. */
internal suspend fun reloadStream(
    streamReloadTrigger: MutableIntState,
    streamResolutionError: MutableState<String?>
) {
    delay(1200L)
    // Incrementing gives each call a new value, so repeated reloads never compare equal.
    streamReloadTrigger.intValue++
    streamResolutionError.value = null
}
