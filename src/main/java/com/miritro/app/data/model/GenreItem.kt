/*
 * Describes one genre by name and emoji icon, with the Compose colors for its gradient.
 */
package com.miritro.app.data.model

import androidx.compose.ui.graphics.Color

data class GenreItem(
    val id: String,
    val name: String,
    val iconEmoji: String,
    val gradientColors: List<Color>
)
