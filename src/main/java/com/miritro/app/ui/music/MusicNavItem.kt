/*
 * Holds one music navigation entry's title, icon and position index.
 */
package com.miritro.app.ui.music

import androidx.compose.ui.graphics.vector.ImageVector

data class MusicNavItem(
    val title: String,
    val icon: ImageVector,
    val index: Int
)
