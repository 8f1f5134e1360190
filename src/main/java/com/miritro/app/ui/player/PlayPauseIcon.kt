/*
 * Draws a 40 dp play/pause icon from the shared isPlaying state. Pause shows while the state is
 * true and PlayArrow while it is false.
 */
package com.miritro.app.ui.player

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miritro.app.ui.theme.textPrimary

class PlayPauseIcon(private val isPlaying: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // The content description is chosen from the same flag, so the spoken label always matches
        // the glyph on screen.
        Icon(
            imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
            contentDescription = if (isPlaying.value) "Pause" else "Play",
            modifier = Modifier.size(40.dp),
            tint = textPrimary
        )
    }
}
