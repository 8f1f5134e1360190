/*
 * Draws a 24 dp Icon from the given vector, with the label as its content description, and fits
 * any slot that expects a composable function taking no arguments.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class MiritroBottomNavIcon(
    private val icon: ImageVector,
    private val label: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(imageVector = icon, contentDescription = label, modifier = Modifier.size(24.dp))
    }
}
