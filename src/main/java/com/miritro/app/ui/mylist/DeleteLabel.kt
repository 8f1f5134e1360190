/*
 * Shows a bold white "Delete" label; as a RowScope extension it can only be called inside a Row
 * scope.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

private object DeleteLabel {
    @Composable
    fun RowScope.Content() {
        Text("Delete", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
