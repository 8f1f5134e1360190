/*
 * Streak state whose defaults give zero days, bonus 10 points at 3.
 */
package com.miritro.app.models

data class CreatorStreak(
    val days: Int = 0,
    val todayActive: Boolean = false,
    val nextBonusAt: Int = 3,
    val nextBonusPoints: Int = 10
)
