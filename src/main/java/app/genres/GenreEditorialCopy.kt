/*
 * Groups the text and colors used to present a genre editorially.
 */
package app.genres

import androidx.compose.ui.graphics.Color

data class GenreEditorialCopy(
    val kicker: String,
    val headline: String,
    val description: String,
    val accent: Color,
    val fallbackColors: List<Color>
)
