/*
 * Describes one shot as Gson decodes it from server JSON. @SerializedName maps snake_case keys
 * such as player_url and likes_count onto camelCase properties, while keys without it must match
 * the property name exactly.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * playerUrl, the two counts and userLiked are non-null with empty, zero or false defaults, and all
 * other metadata is nullable. userLiked is read through FlexibleBooleanAdapter rather than Gson's
 * plain boolean handling.
 */
data class Shot(
    val id: Long,
    val title: String? = null,
    val caption: String? = null,
    @SerializedName("player_url") val playerUrl: String = "",
    @SerializedName("poster_url") val posterUrl: String? = null,
    /** Seconds, as returned by the server. */
    @SerializedName("duration_seconds") val durationSeconds: Int? = null,
    @SerializedName("audio_type") val audioType: String? = null,
    val quality: String? = null,
    @SerializedName("tmdb_id") val tmdbId: Long? = null,
    @SerializedName("linked_type") val linkedType: String? = null,
    @SerializedName("linked_id") val linkedId: Long? = null,
    val category: String? = null,
    @SerializedName("series_id") val seriesId: Long? = null,
    @SerializedName("episode_number") val episodeNumber: Int? = null,
    @SerializedName("series_title") val seriesTitle: String? = null,
    @SerializedName("views_count") val viewsCount: Long = 0,
    @SerializedName("likes_count") val likesCount: Int = 0,
    /** The viewer's own like state. */
    @SerializedName("user_liked")
    @JsonAdapter(FlexibleBooleanAdapter::class)
    val userLiked: Boolean = false,
)
