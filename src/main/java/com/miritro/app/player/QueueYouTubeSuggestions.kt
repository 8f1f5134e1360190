package com.miritro.app.player

import android.util.Log

import com.miritro.app.data.model.SongItem

/**
 * Helper to safely clean, filter, and append YouTube recommendations to the queue
 */
internal fun queueYouTubeSuggestions(suggestions: List<SongItem>, current: SongItem) {
    val existingIds = MusicPlayerManager.queue.map { it.id }.toSet()
    // Titles match after lowercasing and trimming, so "Song " and "song" count as duplicates even
    // with different ids.
    val existingTitles = MusicPlayerManager.queue.map { it.title.lowercase().trim() }.toSet()
    
    // A suggestion is dropped if its id or normalised title is already queued, or it is the
    // current track.
    val filtered = suggestions.filter { suggested ->
        !existingIds.contains(suggested.id) &&
        !existingTitles.contains(suggested.title.lowercase().trim()) &&
        suggested.id != current.id
    }
    
    if (filtered.isNotEmpty()) {
        // Append the new tracks to the end of the queue
        MusicPlayerManager.queue.addAll(filtered)
        Log.d("MusicPlayerManager", "Dynamically queued ${filtered.size} YouTube suggestions for ${current.title}")
    }
}
