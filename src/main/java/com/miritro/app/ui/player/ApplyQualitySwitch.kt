/*
 * Finishes a quality switch once a stream URL has been resolved. It clears the buffering flag,
 * replaces the shown quality list with cached options when the cache has any, and confirms with a
 * short toast. It then hands the resolved URL, the quality label and the saved position to
 * switchStreamDirectly. Player state comes in as Compose state holders, so every change made here
 * shows in the caller's state.
 */
package com.miritro.app.ui.player

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.data.scraper.MiritroEngine

/**
 * Applies a resolved quality stream: refreshes the quality list from the cache,
 * shows a toast and switches the stream.
 */
internal fun applyQualitySwitch(
    query: String,
    context: Context,
    quality: String,
    resolved: String,
    savedCurrentPos: Long,
    isBuffering: MutableState<Boolean>,
    postTarget: String,
    currentQualities: MutableState<List<QualityOption>>,
    exoPlayer: ExoPlayer,
    isLiveStream: Boolean,
    sportMatch: SportMatchItem?,
    selectedQualityLabel: MutableState<String>,
    resumeTargetPositionMs: MutableLongState,
    pendingSeekPosition: MutableLongState,
    currentStreamUrl: MutableState<String>,
    streamReloadTrigger: MutableIntState
) {
    isBuffering.value = false
    // The cache is looked up by query first, and postTarget is tried only when that result is
    // empty.
    val cachedQualities = MiritroEngine.getCachedQualities(query)
        .ifEmpty { MiritroEngine.getCachedQualities(postTarget) }
    // An empty cache leaves the current list in place instead of clearing it.
    if (cachedQualities.isNotEmpty()) currentQualities.value = cachedQualities
    Toast.makeText(context, "Switched to $quality", Toast.LENGTH_SHORT).show()
    switchStreamDirectly(
        exoPlayer = exoPlayer,
        isLiveStream = isLiveStream,
        sportMatch = sportMatch,
        selectedQualityLabel = selectedQualityLabel,
        resumeTargetPositionMs = resumeTargetPositionMs,
        pendingSeekPosition = pendingSeekPosition,
        isBuffering = isBuffering,
        currentStreamUrl = currentStreamUrl,
        streamReloadTrigger = streamReloadTrigger,
        newStreamUrl = resolved,
        targetQualityLabel = quality,
        currentPos = savedCurrentPos
    )
}
