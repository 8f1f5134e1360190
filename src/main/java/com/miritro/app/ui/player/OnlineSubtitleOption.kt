/*
 * Holds one online subtitle choice as three strings, including its subId.
 */
package com.miritro.app.ui.player

data class OnlineSubtitleOption(
    val language: String,
    val subId: String,
    val name: String
)
