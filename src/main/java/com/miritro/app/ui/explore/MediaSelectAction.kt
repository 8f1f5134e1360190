/*
 * Selection callback that stores the current search query through UserRepository and then passes
 * the chosen media item on.
 */
package com.miritro.app.ui.explore

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.repository.UserRepository

internal class MediaSelectAction(
    private val context: Context,
    private val onMediaSelected: (MediaItem) -> Unit,
    private val media: MediaItem,
    private val searchQuery: MutableState<String>,
    ) : () -> Unit {
    override fun invoke() {
        // Empty queries are skipped, so a selection made without typing a search stores nothing.
        if (searchQuery.value.isNotEmpty()) {
            UserRepository.addSearchQuery(context, searchQuery.value)
        }
        onMediaSelected(media)
    }
}
