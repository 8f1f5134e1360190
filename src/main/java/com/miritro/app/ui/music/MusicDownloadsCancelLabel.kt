/*
 * Renders a plain Cancel label in textSecondary. It can be used only inside Row content, such as a
 * button's slot.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.ui.theme.textSecondary

/**
 * RowScope receiver means this can only be called from Row-scoped content.
 */
@Composable
fun RowScope.MusicDownloadsCancelLabel() {
    Text(text = "Cancel", color = textSecondary)
}
