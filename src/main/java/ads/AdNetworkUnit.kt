/*
 * Pairs an ad network name with a unit ID on that network.
 */
package ads

data class AdNetworkUnit(val network: String, val unitId: String)
