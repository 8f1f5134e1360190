/*
 * Draws bold "Clear All" text; it can only be called inside a Row because it extends RowScope.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun RowScope.ClearAllLabel() {
    Text(text = "Clear All", fontWeight = FontWeight.Bold)
}
