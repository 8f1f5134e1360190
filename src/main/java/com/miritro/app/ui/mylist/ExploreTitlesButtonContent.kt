/*
 * Lays out the inside of an Explore Titles button row: bold white 13 sp text, a 6 dp gap, then a
 * 14 dp forward arrow.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private object ExploreTitlesButtonContent {
    @Composable
    fun RowScope.Content() {
        Text(
            "Explore Titles",
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.width(6.dp))
        // The arrow is auto-mirrored, so it flips in right-to-left layouts. A null description
        // leaves the text beside it as the only announced label, and with no tint set it uses the
        // current content color.
        Icon(
            Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
        )
    }
}
