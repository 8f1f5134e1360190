/*
 * Draws a bottom navigation label at 11 sp, in bold when isSelected and normal weight otherwise,
 * and fits slots that expect a composable function taking no arguments.
 */
package com.miritro.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class MiritroBottomNavLabel(
    private val label: String,
    private val isSelected: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
