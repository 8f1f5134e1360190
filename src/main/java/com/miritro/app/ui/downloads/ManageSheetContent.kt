/*
 * Draws the body of the storage manager sheet: a heading, a summary line built from the download
 * list and the free-space text, then either a delete-all control or an empty-state note. The
 * caller owns both the snapshot list and the sheet-visibility state. This content reads them while
 * drawing and writes to both only when delete-all is tapped.
 */
package com.miritro.app.ui.downloads

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.model.DownloadItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textMuted
import com.miritro.app.ui.theme.textPrimary
import com.miritro.app.ui.theme.textSecondary

@Composable
internal fun ColumnScope.ManageSheetContent(
    downloads: SnapshotStateList<DownloadItem>,
    availableSpace: String,
    context: Context,
    showManageSheet: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text("Storage & Downloads Manager", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        
        // This is a constant zero, and it is shown only when the list is empty, e.g. "Used: 0 MB |
        // Available: " followed by availableSpace.
        val totalUsedMb = 0
        val freeSpacePart = availableSpace
        // A non-empty list shows a count instead, so three items give "Downloads: 3 items |
        // Available: " with the same free-space text.
        Text(
            text = if (downloads.isEmpty()) "Used: $totalUsedMb MB | Available: $freeSpacePart" else "Downloads: ${downloads.size} items | Available: $freeSpacePart",
            color = textSecondary,
            fontSize = 14.sp
        )
        
        Spacer(Modifier.height(20.dp))
        // Because downloads is a snapshot list, this branch recomposes whenever items are added or
        // removed, which swaps the button for the note.
        if (downloads.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0x33E50914))
                    .clickable {
                        // Clearing the observed list first empties the on-screen state at once.
                        // The repository call then deletes the stored downloads, and the sheet is
                        // dismissed last.
                        downloads.clear()
                        UserRepository.deleteAllDownloads(context)
                        // Writing false to the caller's state is how this content closes the
                        // sheet.
                        showManageSheet.value = false
                    }
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                Text("Delete All Downloads", color = miritroRed, fontWeight = FontWeight.Bold)
            }
        } else {
            Text(
                "No offline downloads currently stored on this device.",
                color = textMuted,
                fontSize = 13.5.sp,
                modifier = Modifier.padding(vertical = 4.dp)
            )
        }
        Spacer(Modifier.height(16.dp))
    }
}
