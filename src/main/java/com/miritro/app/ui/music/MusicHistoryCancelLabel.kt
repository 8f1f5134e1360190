/*
 * Renders a Cancel label for Row-scoped content, such as a text button's slot, with nothing else.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.ui.theme.textSecondary

@Composable
fun RowScope.MusicHistoryCancelLabel() {
    // The colour is pinned to textSecondary instead of following the enclosing content colour.
    Text(text = "Cancel", color = textSecondary)
}
