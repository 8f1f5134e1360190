/*
 * Fetches suggestions for a video id through the repository and, when any come back, queues them
 * on the main thread; any exception is logged and dropped.
 */
package com.miritro.app.player

import android.util.Log

import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper to safely fetch track suggestions from YouTube and queue them
 */
internal suspend fun fetchYouTubeSuggestions(vid: String, current: SongItem) {
    try {
        val suggestions = MusicRepository.fetchYouTubeSuggestions(vid)
        // An empty result skips the thread switch entirely.
        if (suggestions.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                queueYouTubeSuggestions(suggestions, current)
            }
        }
    } catch (e: Exception) {
        Log.e("MusicPlayerManager", "Error fetching YouTube suggestions: ${e.message}")
    }
}
