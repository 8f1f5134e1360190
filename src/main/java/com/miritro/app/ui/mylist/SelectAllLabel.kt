/*
 * Labels the bulk-selection toggle; both inputs are Compose state, so the text updates when the
 * selection or the history changes.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.ui.theme.textPrimary

internal class SelectAllLabel(private val selectedIds: SnapshotStateList<String>, private val watchHistoryList: State<List<WatchHistoryItem>>) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Only the counts are compared. With 3 of 3 entries selected, the label reads Deselect
        // All. With an empty history and no selection, 0 equals 0, so it also reads Deselect All.
        Text(
            text = if (selectedIds.size == watchHistoryList.value.size) "Deselect All" else "Select All",
            color = textPrimary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
