/*
 * Shows a quality label as small bold text whose color reflects its state. Lack of 4K support
 * takes priority over selection, so an unsupported badge stays gray even when selected. Otherwise
 * a selected badge uses miritroRed and an unselected one uses textSecondary.
 */
package com.miritro.app.ui.player

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.miritro.app.ui.theme.miritroRed
import com.miritro.app.ui.theme.textSecondary

@Composable
internal fun QualityBadge(is4kUnsupported: Boolean, isSelected: Boolean, badge: String) {
    Text(
        text = badge,
        color = if (is4kUnsupported) Color.Gray else if (isSelected) miritroRed else textSecondary,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
