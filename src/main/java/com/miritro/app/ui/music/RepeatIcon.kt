/*
 * Draws a 24 dp repeat icon whose glyph never changes, so only the tint shows the flag.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary

internal class RepeatIcon(private val isRepeat: Boolean) {
    @Composable
    fun Content() {
        // A true isRepeat gives MiritroRed, and false gives the theme's TextSecondary.
        Icon(
            Icons.Default.Repeat,
            "Repeat",
            tint = if (isRepeat) MiritroRed else TextSecondary,
            modifier = Modifier.size(24.dp)
        )
    }
}
