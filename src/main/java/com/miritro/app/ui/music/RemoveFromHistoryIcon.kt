/*
 * Draws the 16 dp close glyph for removing a history entry. It has no click handling, so the
 * caller wraps it in a button or clickable that performs the removal.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RemoveFromHistoryIcon() {
    // Icon-only, so this description is the sole accessible label. The tint is a fixed ARGB
    // literal rather than a theme colour.
    Icon(imageVector = Icons.Default.Close, contentDescription = "Remove from history", modifier = Modifier.size(16.dp), tint = Color(2298478591L))
}
