/*
 * Per-index content of the watch history lazy list. It looks up the entry at the given index,
 * works out whether that entry is selected and renders RealWatchHistoryCard. The card gets four
 * action objects built from the shared selection state and the callbacks.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.WatchHistoryItem

class WatchHistoryItemContent(
    private val items: List<*>,
    private val selectedIds: SnapshotStateList<String>,
    private val isSelectionMode: MutableState<Boolean>,
    private val onPlayDirect: (String, String, MediaItem, Long) -> Unit,
    private val selectedItemForMenu: MutableState<*>,
    private val onMediaSelected: (MediaItem) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // Every element of items must be a WatchHistoryItem; any other type throws
        // ClassCastException here.
        val item = items[index] as WatchHistoryItem
        // Reading selectedIds and isSelectionMode.value during composition makes the card
        // recompose whenever the selection or the mode changes.
        val isSelected = selectedIds.contains(item.id)
        RealWatchHistoryCard(
            item,
            isSelectionMode.value,
            isSelected,
            ToggleSelectionAction(isSelected, selectedIds, item),
            PlayWatchHistoryAction(item, onPlayDirect),
            ShowItemMenuAction(item, selectedItemForMenu),
            SelectItemAction(isSelected, selectedIds, item, onMediaSelected, isSelectionMode),
        )
    }
}
