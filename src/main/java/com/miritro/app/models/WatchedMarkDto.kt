/*
 * Carries one watched flag for an item keyed by type and tmdbId; Gson maps two snake_case keys.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Season and episode default to 0 when a Kotlin caller omits them.
 */
data class WatchedMarkDto(
    val type: String,
    @SerializedName("tmdb_id") val tmdbId: Long,
    val season: Int = 0,
    val episode: Int = 0,
    val watched: Boolean,
    @SerializedName("updated_at_ms") val updatedAtMs: Long,
)
