/*
 * Holds a shared composable lambda for a retry button's label, created once so every caller reuses
 * the same instance.
 */
package app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal object StateViewsSingletons {
    /**
     * Declared on RowScope so it can be passed directly as a button's content slot.
     */
    val retryButtonContent: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Tentar",
                color = Color(0xFFF3DCB4),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
}
