/*
 * Shows five streaming-quality labels inside the caller's column and marks the one equal to the
 * shared streamingQuality value. Tapping a row sets that shared value, saves it through
 * UserRepository, sets the caller's sheet-visibility flag to false, and shows a toast. Both
 * MutableState values belong to the caller, so the changes made here recompose the caller's
 * screen.
 */
package com.miritro.app.ui.settings

import android.content.Context
import android.widget.Toast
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textPrimary

@Composable
fun ColumnScope.StreamQualitySheetContent(
    streamingQuality: MutableState<String>,
    context: Context,
    showStreamQualitySheet: MutableState<Boolean>
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text("Select Default Streaming Quality", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(14.dp))
        // The full label text is both the value that gets stored and the value compared against.
        // If the saved value matches none of these labels, no row is highlighted. Renaming a label
        // changes what gets persisted.
        val qualities = listOf("Auto (Recommended)", "4K Ultra HD (2160p)", "Full HD (1080p)", "HD (720p)", "Data Saver (480p)")
        qualities.forEach { quality ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (quality == streamingQuality.value) Color(0xFF220B10) else Color.Transparent)
                    .clickable {
                        // Updating the in-memory state first makes the highlight and check mark
                        // follow the new choice as soon as recomposition runs, before the sheet
                        // goes away.
                        streamingQuality.value = quality
                        // The same label string that the rows compare against is what gets saved.
                        UserRepository.setStreamingQuality(context, quality)
                        showStreamQualitySheet.value = false
                        Toast.makeText(context, "Streaming quality set to $quality", Toast.LENGTH_SHORT).show()
                    }
                    .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(quality, color = textPrimary, fontWeight = FontWeight.Medium)
                // This uses the same equality test as the background, so the check mark and the
                // highlight always appear on the same row.
                if (quality == streamingQuality.value) {
                    Icon(Icons.Default.Check, contentDescription = null, tint = miritroRed)
                }
            }
        }
    }
}
