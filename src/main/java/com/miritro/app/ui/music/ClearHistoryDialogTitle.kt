/*
 * Shows the bold title of the clear-history confirmation, in the theme's primary text color.
 */
package com.miritro.app.ui.music

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.miritro.app.ui.theme.textPrimary

@Composable
fun ClearHistoryDialogTitle() {
    Text(text = "Clear Listen History?", color = textPrimary, fontWeight = FontWeight.Bold)
}
