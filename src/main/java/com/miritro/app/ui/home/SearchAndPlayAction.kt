/*
 * Bundles a search-result tap into an object that is itself a () -> Unit, so it can stand in for a
 * click handler. Each call first records the query, then routes the item by its isSeries flag.
 */
package com.miritro.app.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.repository.UserRepository

// Saves the current search query to history; series open their details, everything else plays directly.
internal class SearchAndPlayAction(
    private val context: Context,
    private val searchQuery: MutableState<String>,
    private val item: MediaItem,
    private val onMediaSelected: (MediaItem) -> Unit,
    private val onPlayDirect: (String, String, MediaItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The query is read when the action runs, not when it is built, so the saved text is
        // whatever the field holds at tap time.
        UserRepository.addSearchQuery(context, searchQuery.value)
        if (item.isSeries) {
            onMediaSelected(item)
        } else {
            // Playback gets targetUrl and title taken from the item, plus the whole item as a
            // third argument.
            onPlayDirect(item.targetUrl, item.title, item)
        }
    }
}
