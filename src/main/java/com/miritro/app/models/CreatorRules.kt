package com.miritro.app.models

/**
 * With duplicate action ids, pointsFor uses only the first matching entry.
 */
data class CreatorRules(
    val actions: List<CreatorRuleAction>,
    val goals: List<CreatorGoal>,
    val top3Days: Int,
    val notCounted: List<String>
) {
    // Points of the matching action, or fallback when it is missing or has no positive points.
    fun pointsFor(actionId: String, fallback: Int): Int =
        actions.firstOrNull { it.id == actionId }?.points?.takeIf { it > 0 } ?: fallback
}
