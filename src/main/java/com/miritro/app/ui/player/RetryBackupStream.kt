package com.miritro.app.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Waits 600ms, then retries playback with the next backup stream URL. */
internal suspend fun retryBackupStream(
    nextBackup: String,
    currentStreamUrl: MutableState<String>,
    streamResolutionError: MutableState<String?>
) {
    delay(600L)
    currentStreamUrl.value = nextBackup
    // The error stays set through the 600ms wait and clears only once the URL changes.
    streamResolutionError.value = null
}
