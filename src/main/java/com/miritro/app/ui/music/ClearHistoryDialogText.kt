/*
 * Shows the warning body text for the clear-history confirmation, in 13 sp type with the theme's
 * secondary text color.
 */
package com.miritro.app.ui.music

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.miritro.app.ui.theme.textSecondary

@Composable
fun ClearHistoryDialogText() {
    Text(text = "Are you sure you want to clear your entire Cine Music listening history?", color = textSecondary, fontSize = 13.sp)
}
