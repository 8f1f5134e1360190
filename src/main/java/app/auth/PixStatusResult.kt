/*
 * Reports a Pix payment's status text alongside a separate paid flag.
 */
package app.auth

data class PixStatusResult(val status: String, val paid: Boolean)
