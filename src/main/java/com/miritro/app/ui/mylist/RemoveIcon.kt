/*
 * The function takes no parameters and sets no click handling, so each call draws the same Delete
 * glyph, and any action must come from whatever wraps it.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.ui.theme.MiritroRed

@Composable
fun RemoveIcon() {
    // Always tinted MiritroRed at 18 dp. "Remove" is the description accessibility services
    // announce.
    Icon(
        Icons.Default.Delete,
        contentDescription = "Remove",
        tint = MiritroRed,
        modifier = Modifier.size(18.dp)
    )
}
