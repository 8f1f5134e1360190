/*
 * Lays out an icon followed by bold "Clear History" text at 12 sp, as content for a Row such as a
 * button body.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.ClearHistoryButtonContent() {
    // The icon has a null content description because the text beside it already names the action.
    Icon(imageVector = Icons.Default.DeleteSweep, contentDescription = null, modifier = Modifier.size(16.dp))
    // Keeps a fixed 4 dp gap between the 16 dp icon and the label.
    Spacer(modifier = Modifier.width(4.dp))
    Text(text = "Clear History", fontSize = 12.sp, fontWeight = FontWeight.Bold)
}
