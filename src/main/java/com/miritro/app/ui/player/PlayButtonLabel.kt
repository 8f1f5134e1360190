/*
 * Draws the inside of a play button within a Row: an 18dp play icon, a 6dp gap, then bold 13sp
 * text. The text reads "Play Bonus Pack" on the bonus tab; otherwise it uses the season number, so
 * season 3 gives "Play Season 3".
 */
package com.miritro.app.ui.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.data.model.SeasonItem
import com.miritro.app.ui.theme.textPrimary

@Composable
internal fun RowScope.PlayButtonLabel(isBonusTab: Boolean, activeSeason: SeasonItem) {
    // The icon has a null content description, so accessibility services rely on the text beside
    // it.
    Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(18.dp), tint = textPrimary)
    Spacer(Modifier.width(6.dp))
    Text(
        text = if (isBonusTab) "Play Bonus Pack" else "Play Season ${activeSeason.seasonNumber}",
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
}
