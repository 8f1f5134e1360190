package com.miritro.app.ui.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.SportMatchItem
import kotlinx.coroutines.delay

/**
 * Waits 800ms and then reloads the "Auto" stream of the current commentary language,
 * falling back to English or to the first available stream.
 */
internal suspend fun reloadStreamForLanguage(
    sportMatch: SportMatchItem,
    currentCommentaryLanguage: MutableState<String>,
    currentStreamUrl: MutableState<String>,
    streamReloadTrigger: MutableIntState,
    streamResolutionError: MutableState<String?>
) {
    delay(800L)
    // Tries the current language's "Auto" stream, then English "Auto", then the first stream in
    // the map's iteration order.
    val autoStream = sportMatch.streamsByLanguage[currentCommentaryLanguage.value]?.get("Auto")
        ?: sportMatch.streamsByLanguage["ENGLISH"]?.get("Auto")
        ?: sportMatch.streamsByLanguage.values.firstOrNull()?.values?.firstOrNull()
    // If every lookup fails, the URL stays unchanged, but the trigger still increments.
    autoStream?.let { currentStreamUrl.value = it }
    streamReloadTrigger.intValue++
    streamResolutionError.value = null
}
