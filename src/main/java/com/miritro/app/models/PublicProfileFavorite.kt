/*
 * Models one favorited title from a public profile as parsed by Gson, where each SerializedName
 * lists the alternate JSON keys it accepts, and adds display helpers that pick a poster, a
 * fallback title and a category label.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName
import app.auth2.ApiClient

data class PublicProfileFavorite(
    val id: String?,
    @SerializedName(value = "content_type", alternate = ["contentType", "media_type"])
    val contentType: String?,
    @SerializedName(value = "content_id", alternate = ["contentId", "tmdb_id", "tmdbId"])
    val contentId: String?,
    val title: String?,
    val poster: String?,
    @SerializedName(value = "poster_url", alternate = ["posterUrl"])
    val posterUrl: String?,
    val year: String?,
    val type: String?,
    @SerializedName(value = "created_at", alternate = ["createdAt", "liked_at", "likedAt"])
    val createdAt: String?,
) {
    /**
     * Prefers posterUrl over poster, and turns a null result from resolving the URL into an empty
     * string.
     */
    fun displayPoster(): String = ApiClient.resolveUrl(posterUrl ?: poster).orEmpty()
    fun displayTitle(): String = title ?: "Titulo"

    // Classifies the favorite from its type and content type; anything not matched is a series.
    fun displayType(): String {
        val value = listOfNotNull(type, contentType).joinToString(" ").lowercase()
        // Checks run in order, so a value holding both words, such as "anime movie", yields ANIME.
        return when {
            "anime" in value -> "ANIME"
            "dorama" in value -> "DORAMA"
            "novela" in value -> "NOVELA"
            "movie" in value || "filme" in value -> "FILME"
            else -> "SERIE"
        }
    }
}
