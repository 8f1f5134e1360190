/*
 * Draws the small 18 dp three-dot options glyph. It has no click handling of its own, so the
 * caller must wrap it in a button or a clickable modifier to open a menu.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.ui.theme.textSecondary

@Composable
fun OptionsIcon() {
    // Icon-only, so "Options" is the only accessible label. The tint follows the theme's
    // textSecondary.
    Icon(imageVector = Icons.Default.MoreVert, contentDescription = "Options", modifier = Modifier.size(18.dp), tint = textSecondary)
}
