/*
 * Two flags for shots; constructor defaults leave enabled false and beta true.
 */
package com.miritro.app.models

data class ShotsStatus(
    val enabled: Boolean = false,
    val beta: Boolean = true
)
