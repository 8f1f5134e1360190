/*
 * Fills a button's Row slot with an 18 dp play icon, a gap and a bold Start Listening label. No
 * colours are set here, so all three take the enclosing content colour.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The enclosing Row places icon, spacer and text in this order. Reordering the calls moves the
 * icon after the label.
 */
@Composable
fun RowScope.StartListeningButtonContent() {
    // Null description makes screen readers skip the icon, since the text already names the
    // action.
    Icon(imageVector = Icons.Default.PlayArrow, contentDescription = null, modifier = Modifier.size(18.dp))
    // The 6 dp gap keeps the icon from touching the label. Removing it would butt the two
    // together.
    Spacer(modifier = Modifier.width(6.dp))
    Text(text = "Start Listening", fontWeight = FontWeight.Bold)
}
