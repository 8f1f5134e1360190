/*
 * Shows a plain "Cancel" label in TextSecondary, callable only with a RowScope receiver.
 */
package com.miritro.app.ui.mylist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.miritro.app.ui.theme.TextSecondary

private object CancelLabel {
    @Composable
    fun RowScope.Content() {
        Text("Cancel", color = TextSecondary)
    }
}
