/*
 * Lays out the inside of a download button as an icon, a small gap and a label, with the label
 * naming either an episode or a movie.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.ui.theme.accentGold

/**
 * An extension on RowScope, so the icon, spacer and text sit side by side in the caller's Row,
 * such as a button's content slot.
 */
@Composable
internal fun RowScope.DownloadButtonContent(isActuallySeries: Boolean) {
    Icon(
        Icons.Default.Download, "Download",
        modifier = Modifier.size(19.dp),
        tint = accentGold
    )
    androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(8.dp))
    // A true isActuallySeries gives "Download Episode 1", and false gives "Download Movie".
    Text(
        if (isActuallySeries) "Download Episode 1" else "Download Movie",
        color = Color.White, fontSize = 14.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold
    )
}
