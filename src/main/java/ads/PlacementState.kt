package ads

/** What AdFrequencyCap has stored for one placement, as PlacementChecker weighs it. */
data class PlacementState(
    val globalLast: Long,
    val lastTime: Long,
    val totalCount: Int,
    val saveDay: Long,
    val dayCount: Int,
)
