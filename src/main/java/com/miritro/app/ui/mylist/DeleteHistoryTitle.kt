/*
 * Shows the bold "Delete Watch History?" title text in the theme's TextPrimary color.
 */
package com.miritro.app.ui.mylist

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.miritro.app.ui.theme.TextPrimary

private object DeleteHistoryTitle {
    @Composable
    fun Content() {
        Text("Delete Watch History?", color = TextPrimary, fontWeight = FontWeight.Bold)
    }
}
