/*
 * Describes one favorited entry decoded by Gson, accepting snake_case or camelCase keys for its
 * identifier and type fields.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * The content type may arrive as contentType, kind, type or mediaType, and each is kept as its own
 * nullable field.
 */
data class FavoriteItem(
    val id: String?,
    @SerializedName(value = "content_id", alternate = ["contentId"])
    val contentId: String?,
    @SerializedName(value = "tmdb_id", alternate = ["tmdbId"])
    val tmdbId: String?,
    @SerializedName(value = "content_type", alternate = ["contentType"])
    val contentType: String?,
    val kind: String?,
    val type: String?,
    @SerializedName(value = "media_type", alternate = ["mediaType"])
    val mediaType: String?,
    val title: String?,
    val poster: String?,
    val year: String?,
    @SerializedName("vote_average")
    val voteAverage: Double? = null,
    @SerializedName("age_rating")
    val ageRating: String? = null
)
