/*
 * Provides RowScope content for an unlock button: a lock icon, then a bold 15sp label, laid out
 * left to right.
 */
package com.miritro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * No color is set, so icon and label take the surrounding content color; the null description
 * leaves the icon unannounced, and the 8dp spacer separates it from the text.
 */
internal val UnlockButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Filled.Lock, contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text("Unlock MiriTro", fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
