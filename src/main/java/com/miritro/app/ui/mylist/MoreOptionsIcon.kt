/*
 * Draws an 18 dp vertical more-options icon, labelled "More Options" for accessibility.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun MoreOptionsIcon() {
    // The tint is a fixed literal, not a theme value, so theme changes do not affect it.
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = "More Options",
        tint = Color(0xFF8E8E98),
        modifier = Modifier.size(18.dp)
    )
}
