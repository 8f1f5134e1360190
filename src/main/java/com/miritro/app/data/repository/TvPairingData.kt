/*
 * Holds a pairing code and token with their lifetime in seconds.
 */
package com.miritro.app.data.repository

data class TvPairingData(
    val pairingCode: String,
    val pairingToken: String,
    val expiresInSeconds: Int
)
