/*
 * Bundles a creator's points, ranks, goals, missions, streak and eligibility; computed properties
 * derive goal progress and open mission counts. Only rules has no default.
 */
package com.miritro.app.models

data class RalbeRoState(
    val enabled: Boolean = true,
    val periodMonth: String? = null,
    val monthLabel: String? = null,
    val endsOn: String? = null,
    val pointsMonth: Int = 0,
    val pointsWeek: Int = 0,
    val pointsToday: Int = 0,
    val rankWeek: Int? = null,
    val rankMonth: Int? = null,
    val goals: List<CreatorGoal> = emptyList(),
    val nextGoal: CreatorNextGoal? = null,
    val missionsToday: List<CreatorMission> = emptyList(),
    val todayBonus: CreatorTodayBonus = CreatorTodayBonus(),
    val missionsWeek: List<CreatorMission> = emptyList(),
    val missionsStart: List<CreatorMission> = emptyList(),
    val streak: CreatorStreak = CreatorStreak(),
    val claimable: List<CreatorClaimable> = emptyList(),
    val eligibilityOk: Boolean = true,
    val eligibilityReasons: List<String> = emptyList(),
    val rules: CreatorRules,
    val isLegacy: Boolean = false,
) {
    /**
     * True only if no next goal remains and a non-empty goal list is all reached.
     */
    val allGoalsReached: Boolean
        get() = nextGoal == null && goals.isNotEmpty() && goals.all { it.reached }

    val focusGoal: CreatorGoal?
        get() {
            // Without a next goal, the first goal is used, or null when goals is empty.
            val idx = nextGoal?.index
                ?: return goals.firstOrNull()
            // When no goal matches that index, a goal is built from nextGoal's points and
            // totalDays instead.
            return goals.firstOrNull { it.index == idx }
                ?: CreatorGoal(index = idx, points = nextGoal.points, totalDays = nextGoal.totalDays)
        }

    val openTodayMissions: Int
        get() = missionsToday.count { !it.done }

    /** Points awarded per post (from rules, default 10). */
    val postPoints: Int
        get() = rules.pointsFor("post", 10)
}
