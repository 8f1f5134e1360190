/*
 * Ad configuration whose findPlacement returns the first placement with a matching id, or null.
 */
package ads

data class AdConfig(
    val skipAll: Boolean,
    val placements: List<AdPlacement>,
    val settings: AdSettings = AdSettings(),
    val vipPromo: VipPromo = VipPromo(),
) {
    fun findPlacement(id: String): AdPlacement? = placements.firstOrNull { it.id == id }
}
