/*
 * Draws the fullscreen toggle icon. It shows the exit glyph when resizeModeIndex is 1 and the
 * enter glyph for any other value, recomposing whenever that state changes.
 */
package com.miritro.app.ui.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.miritro.app.ui.theme.textPrimary

class FullscreenIcon(private val resizeModeIndex: MutableIntState) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (resizeModeIndex.intValue == 1) Icons.Default.FullscreenExit else Icons.Default.Fullscreen,
            contentDescription = "Toggle Fullscreen",
            tint = textPrimary
        )
    }
}
