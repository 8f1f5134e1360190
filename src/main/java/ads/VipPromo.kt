/*
 * Holds a flag for each display point plus the promo texts. isActiveAt is true only when enabled
 * is set and the named point's flag is set. Any unknown point name returns false.
 */
package ads

data class VipPromo(
    val enabled: Boolean = false,
    val gate: Boolean = false,
    val home: Boolean = false,
    val banner: Boolean = false,
    val player: Boolean = false,
    val shots: Boolean = false,
    val headline: String = "Continue a sua história.",
    val cta: String = "Seja VIP",
) {
    fun isActiveAt(point: String): Boolean = enabled && when (point) {
        "gate" -> gate
        "home" -> home
        "banner" -> banner
        "player" -> player
        "shots" -> shots
        else -> false
    }
}
