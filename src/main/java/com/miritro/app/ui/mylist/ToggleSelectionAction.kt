/*
 * Flips one entry's membership in the shared selected-id list, removing its id if it was selected
 * and adding it otherwise.
 */
package com.miritro.app.ui.mylist

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.miritro.app.data.model.WatchHistoryItem

internal class ToggleSelectionAction(private val isSelected: Boolean, private val selectedIds: SnapshotStateList<String>, private val item: WatchHistoryItem) : Function0<Unit> {
    override fun invoke() {
        if (isSelected) {
            selectedIds.remove(item.id)
        } else {
            selectedIds.add(item.id)
        }
    }
}
