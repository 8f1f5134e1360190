/*
 * An ad placement with its format, primary unit, optional fallback and cadence.
 */
package ads

data class AdPlacement(
    val id: String,
    val format: String,
    val primary: AdNetworkUnit,
    val fallback: AdNetworkUnit?,
    val cadence: PlacementCadence,
)
