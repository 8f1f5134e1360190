/*
 * Holds a level number with its name, icon, color and xp value.
 */
package app.ui.community

import androidx.compose.ui.graphics.Color

data class LevelInfo(
    val level: Int,
    val name: String,
    val icon: String,
    val color: Color,
    val xp: Int
)
