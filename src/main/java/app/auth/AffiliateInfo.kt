/*
 * Pairs a validity flag with a name that may be absent.
 */
package app.auth

data class AffiliateInfo(val valid: Boolean, val name: String?)
