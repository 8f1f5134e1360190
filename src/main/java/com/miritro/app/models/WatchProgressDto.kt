/*
 * Records one watch-progress entry for Gson: an item keyed by type and tmdb_id, with position,
 * duration and update time in milliseconds and optional display strings.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * Season, episode and durationMs default to 0 in Kotlin, while type, tmdbId, positionMs and
 * updatedAtMs have no default.
 */
data class WatchProgressDto(
    val type: String,
    @SerializedName("tmdb_id") val tmdbId: Long,
    val season: Int = 0,
    val episode: Int = 0,
    @SerializedName("audio_type") val audioType: String? = null,
    @SerializedName("position_ms") val positionMs: Long,
    @SerializedName("duration_ms") val durationMs: Long = 0,
    val hidden: Boolean = false,
    @SerializedName("updated_at_ms") val updatedAtMs: Long,
    val title: String? = null,
    val poster: String? = null,
    val backdrop: String? = null,
    val year: String? = null,
    @SerializedName("series_type") val seriesType: String? = null,
    @SerializedName("episode_title") val episodeTitle: String? = null,
    val still: String? = null
)
