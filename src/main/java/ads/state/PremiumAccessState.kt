/*
 * Immutable snapshot of premium access that PremiumAccessManager publishes and caches; the
 * defaults describe a user with no access.
 */
package ads.state

data class PremiumAccessState(
    val hasAccess: Boolean = false,
    val status: String? = null,
    val premiumUntil: String? = null,
    val daysUntilExpiration: Int? = null,
    val planName: String? = null,
    val sessionExpired: Boolean = false,
    val reason: String? = null,
    val lastSuccessfulSyncAt: Long? = null,
)
