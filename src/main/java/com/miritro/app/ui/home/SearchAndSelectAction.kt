package com.miritro.app.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.repository.UserRepository

// Saves the current search query to history, then opens the selected result.
internal class SearchAndSelectAction(
    private val context: Context,
    private val searchQuery: MutableState<String>,
    private val item: MediaItem,
    private val onMediaSelected: (MediaItem) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The query is read when the action runs, not when it is built, and it is saved before the
        // result opens.
        UserRepository.addSearchQuery(context, searchQuery.value)
        onMediaSelected(item)
    }
}
