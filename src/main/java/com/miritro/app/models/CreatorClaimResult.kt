/*
 * The three closed outcomes of a creator claim: granted, pending or failed.
 */
package com.miritro.app.models

sealed class CreatorClaimResult {
    data class Granted(val days: Int?, val premiumUntil: String?) : CreatorClaimResult()
    object Pending : CreatorClaimResult()
    /**
     * The code and httpCode fields may be null, but reasons is always a list.
     */
    data class Failed(
        val code: String?,
        val reasons: List<String>,
        val httpCode: Int?
    ) : CreatorClaimResult()
}
