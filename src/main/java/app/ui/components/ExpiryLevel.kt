/*
 * Pairs an accent colour and an icon with title and subtitle text in a file-private data class.
 */
package app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class ExpiryLevel(
    val accent: Color,
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
)
