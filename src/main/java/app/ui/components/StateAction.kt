/*
 * Describes a labelled action with a click callback and an optional icon.
 */
package app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class StateAction(
    val label: String,
    val onClick: () -> Unit,
    val icon: ImageVector? = null
)
