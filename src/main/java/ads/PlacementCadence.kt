package ads

/**
 * How often a placement may show: after every [triggerEveryN] triggers, at least
 * [minIntervalSeconds] apart, at most [dailyCap] a day (0 = no cap).
 */
data class PlacementCadence(
    val triggerEveryN: Int = 1,
    val minIntervalSeconds: Int = 0,
    val dailyCap: Int = 0,
)
