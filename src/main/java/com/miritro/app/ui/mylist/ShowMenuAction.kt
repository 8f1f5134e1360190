/*
 * Stores the tapped watch history entry in the shared selectedItemForMenu state, replacing any
 * entry held there before.
 */
package com.miritro.app.ui.mylist

import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.WatchHistoryItem

internal class ShowMenuAction(private val item: WatchHistoryItem, private val selectedItemForMenu: MutableState<WatchHistoryItem?>) : Function0<Unit> {
    override fun invoke() {
        selectedItemForMenu.value = item
    }
}
