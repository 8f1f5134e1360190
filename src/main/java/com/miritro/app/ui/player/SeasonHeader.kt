/*
 * Renders a bold section heading for a season, padded 14dp horizontally and 7dp vertically. It
 * shows a star-prefixed "Bonus Episodes" for the bonus group, otherwise "Season N" from the
 * season's number.
 */
package com.miritro.app.ui.player

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.data.model.SeasonItem
import com.miritro.app.ui.theme.textPrimary

@Composable
internal fun SeasonHeader(isBonus: Boolean, season: SeasonItem) {
    Text(
        text = if (isBonus) "\u2b50 Bonus Episodes" else "Season ${season.seasonNumber}",
        color = textPrimary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp)
    )
}
