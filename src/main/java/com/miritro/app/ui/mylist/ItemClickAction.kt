/*
 * Handles a tap on a watch history entry. In selection mode it toggles the entry's id in the
 * shared selected-id list. Otherwise it converts the entry into a MediaItem and passes it to the
 * selection callback.
 */
package com.miritro.app.ui.mylist

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.WatchHistoryItem

internal class ItemClickAction(private val isSelected: Boolean, private val selectedIds: SnapshotStateList<String>, private val item: WatchHistoryItem, private val onMediaSelected: (MediaItem) -> Unit, private val isSelectionMode: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        if (isSelectionMode.value) {
            // isSelected is fixed when the action is built, so the toggle direction follows the
            // state at that composition rather than a fresh lookup in selectedIds.
            if (isSelected) {
                selectedIds.remove(item.id)
            } else {
                selectedIds.add(item.id)
            }
        } else {
            onMediaSelected(
                MediaItem(
                    id = item.mediaId,
                    title = item.title,
                    posterUrl = item.posterUrl,
                    backdropUrl = item.backdropUrl,
                    rating = item.rating,
                    year = item.year,
                    genres = item.genres,
                    isSeries = item.isSeries,
                    targetUrl = item.targetUrl
                )
            )
        }
    }
}
