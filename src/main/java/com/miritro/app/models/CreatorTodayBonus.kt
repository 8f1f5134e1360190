/*
 * Bonus state; defaults are 10 points, not done, doneCount 0, total 3.
 */
package com.miritro.app.models

data class CreatorTodayBonus(
    val points: Int = 10,
    val done: Boolean = false,
    val doneCount: Int = 0,
    val total: Int = 3
)
