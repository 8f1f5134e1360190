/*
 * Gson-decoded record with title, synopsis, poster, trailer, category and episode totals, with
 * snake_case keys mapped by @SerializedName.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * trailerUrl also accepts trailerUrl or trailer keys, and Gson keeps whichever appears last.
 * userSaved goes through FlexibleBooleanAdapter, and latestEpisodeAt stays a raw string.
 */
data class TorsaTo(
    val id: Long,
    val title: String? = null,
    val synopsis: String? = null,
    @SerializedName("poster_url") val posterUrl: String? = null,
    @SerializedName(value = "trailer_url", alternate = ["trailerUrl", "trailer"])
    val trailerUrl: String? = null,
    val category: String? = null,
    @SerializedName("episodes_count") val episodesCount: Int = 0,
    @SerializedName("latest_episode_at") val latestEpisodeAt: String? = null,
    @SerializedName("user_saved")
    @JsonAdapter(FlexibleBooleanAdapter::class)
    val userSaved: Boolean = false,
)
