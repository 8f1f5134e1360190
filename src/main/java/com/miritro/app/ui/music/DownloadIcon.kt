/*
 * Draws a 24 dp download-state icon for a song, choosing both the glyph and the tint from two
 * flags.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Downloading
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.miritro.app.ui.theme.MiritroRed

internal class DownloadIcon(private val isDownloaded: Boolean, private val isDownloading: Boolean) {
    @Composable
    fun Content() {
        // isDownloaded is checked first, so when both flags are true the check-circle and its
        // fixed tint win. Downloading alone shows MiritroRed, and neither flag shows a white
        // download arrow.
        Icon(
            if (isDownloaded) Icons.Default.CheckCircle else if (isDownloading) Icons.Default.Downloading else Icons.Default.Download,
            "Download Song",
            tint = if (isDownloaded) Color(0xFF00E5FF) else if (isDownloading) MiritroRed else Color.White,
            modifier = Modifier.size(24.dp)
        )
    }
}
