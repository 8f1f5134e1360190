package ads

/** Chooses ad placements for the shots feed */
object PlacementHelper {

    /**
     * For example, 80 becomes 50 and -3 becomes 0.
     */
    fun clampToRange(n: Int): Int = n.coerceIn(0, 50)

    fun placementIdFor(response: AdConfig?): String =
        selectPlacement(response?.placements?.map { it.id } ?: emptyList())

    fun resolvePlacement(
        transition: Transition,
        isAd: Boolean,
        selectedIndex: Int,
        chunkSize: Int,
        episodePlacementId: String,
    ): String? {
        if (transition !is Transition.Moved) return null
        // Only moves to a new item going forward can yield a placement.
        if (!transition.isNew || !transition.forward) return null
        if (!isAd) return "shots_feed"
        // For example, with chunkSize 10, index 10 gives null and 11 gives the episode id.
        if (selectedIndex <= clampToRange(chunkSize)) return null
        return episodePlacementId
    }

    /** Single-element list with the placement to request */
    fun placementList(response: AdConfig?, isAd: Boolean): List<String> {
        if (isAd) return listOf(placementIdFor(response))
        return listOf("shots_feed")
    }

    /** Pick the best placement ID from available placements */
    fun selectPlacement(placementIds: Collection<String>): String {
        if (placementIds.contains("shots_episode")) return "shots_episode"
        if (placementIds.contains("shots_infeed")) return "shots_infeed"
        // Used even when absent, so an empty or null response still yields "shots_episode".
        return "shots_episode"
    }

    /** True when at least minGap milliseconds have passed since last */
    fun hasElapsed(now: Long, last: Long, minGap: Long = 30_000L): Boolean = now - last >= minGap
}
