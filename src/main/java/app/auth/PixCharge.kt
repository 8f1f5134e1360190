/*
 * Describes a Pix charge: optional code, cents amount, plan, period, sandbox flag.
 */
package app.auth

data class PixCharge(
    val messageId: String,
    val pixCode: String?,
    val amountCents: Int,
    val currency: String,
    val planCode: String,
    val periodDays: Int,
    val sandbox: Boolean,
)
