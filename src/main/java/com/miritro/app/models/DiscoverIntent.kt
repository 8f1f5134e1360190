/*
 * Optional discover filters; each field defaults to null when unset.
 */
package com.miritro.app.models

data class DiscoverIntent(
    val genres: List<String>? = null,
    val type: String? = null,
    val short: Boolean? = null,
    val keywords: List<String>? = null,
)
