/*
 * Lists three fixed download-quality options in a bottom sheet, highlighting and check-marking the
 * one equal to the shared downloadQuality state. Tapping a row updates that state, stores the
 * choice through UserRepository, closes the sheet through the shared flag and confirms with a
 * toast.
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
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextPrimary

// Bottom sheet body for picking the default download quality.
@Composable
internal fun ColumnScope.DownloadQualitySheetContent(
    downloadQuality: MutableState<String>,
    context: Context,
    showDownloadQualitySheet: MutableState<Boolean>,
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text(
            text = "Select Default Download Quality",
            color = TextPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(14.dp))
        // The display labels double as stored values, so selection is exact string equality. A
        // saved value not in this list leaves no row highlighted.
        listOf("High (1080p)", "Medium (720p)", "Data Saver (480p)").forEach { qActive ->
            val isActive = qActive == downloadQuality.value
            // Modifier order matters here. Clip before background rounds the highlight, and
            // clickable before padding makes the whole padded row tappable with a clipped ripple.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (isActive) Color(0xFF220B10) else Color.Transparent)
                    .clickable {
                        downloadQuality.value = qActive
                        // Only the label string is stored. The in-memory state set above is what
                        // recomposes the rows.
                        UserRepository.setDownloadQuality(context, qActive)
                        showDownloadQualitySheet.value = false
                        Toast.makeText(context, "Download quality set to $qActive", Toast.LENGTH_SHORT).show()
                    }
                    .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = qActive,
                    color = TextPrimary,
                    fontWeight = FontWeight.Medium
                )
                // This is the same test as isActive, so only the selected row gets the check. It
                // has no contentDescription because the row text already names the option.
                if (qActive == downloadQuality.value) {
                    Icon(Icons.Default.Check, contentDescription = null, tint = MiritroRed)
                }
            }
        }
    }
}
