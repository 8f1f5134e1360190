package ads

/**
 * Stateless ad-placement cadence checker.
 */
object PlacementChecker {

    /**
     * Returns true if [placement] is allowed to show right now given the
     * current [state], global [settings], and wall-clock time [now].
     *
     * Rules (AND):
     *  1. Global min-interval (only when [checkCooldown] is set)
     *  2. Placement cooldown
     *  3. minTotal impressions
     *  4. dailyCap (0 = unlimited)
     */
    fun isPlacementAllowed(
        placement: AdPlacement,
        settings: AdSettings,
        state: PlacementState,
        now: Long,
        checkCooldown: Boolean
    ): Boolean {
        // 1. Global pacing
        if (checkCooldown) {
            val globalMin = settings.globalMinIntervalSeconds * 1000L
            // A zero or negative interval turns global pacing off.
            if (globalMin > 0 && now - state.globalLast < globalMin) return false
        }
        // 2. Placement cooldown
        if (now - state.lastTime < placement.cadence.minIntervalSeconds * 1000L) return false
        // 3. minTotal impressions
        if (state.totalCount < placement.cadence.triggerEveryN) return false
        // 4. dailyCap
        if (placement.cadence.dailyCap > 0) {
            // Day number since the epoch in UTC, so the count resets at UTC midnight. For example,
            // now = 90,000,000 ms is day 1.
            val today = now / (24L * 60 * 60 * 1000)
            // A count saved on an earlier day counts as zero.
            val shownToday = if (state.saveDay == today) state.dayCount else 0
            if (shownToday >= placement.cadence.dailyCap) return false
        }
        return true
    }

    /**
     * Returns true if at least 1200 ms have elapsed since [last].
     */
    fun isCooldownElapsed(now: Long, last: Long): Boolean {
        return (now - last) >= 1200L
    }
}
