/*
 * Shows the bold confirmation title asking whether to clear all downloads, in the theme's primary
 * text color.
 */
package com.miritro.app.ui.music

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.miritro.app.ui.theme.textPrimary

@Composable
fun ClearDownloadsDialogTitle() {
    Text(text = "Clear All Downloads?", color = textPrimary, fontWeight = FontWeight.Bold)
}
