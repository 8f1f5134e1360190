/*
 * Draws a gray back-arrow icon button that runs the caller's onBack lambda when tapped, labelled
 * "Back" for accessibility.
 */
package com.miritro.app.ui.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun AdminBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.Gray)
    }
}
