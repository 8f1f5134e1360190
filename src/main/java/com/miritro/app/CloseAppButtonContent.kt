/*
 * Supplies a RowScope content lambda, such as a Material button's content, showing a bold white
 * 15sp "Close App" label.
 */
package com.miritro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val CloseAppButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        "Close App", color = Color.White,
        fontSize = 15.sp, fontWeight = FontWeight.Bold,
    )
}
