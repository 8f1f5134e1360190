package app.ui.community

import k2.u1_2

/**
 * Generated equality and copy cover all five fields, including color.
 */
data class LevelInfo(
    val level: Int,
    val name: String,
    val icon: String,
    val color: u1_2,
    val xp: Int
)
