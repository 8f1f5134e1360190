/*
 * Models one search hit that Gson parses from payloads whose keys vary. Its methods then derive
 * display values from overlapping fields: the poster URL before the poster, the title before the
 * name, and a media kind found by scanning several type-like fields.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName(value = "id", alternate = ["_id"]) val id: String,
    @SerializedName(value = "tmdb_id", alternate = ["tmdbId"]) val tmdbId: String?,
    val title: String?,
    val name: String?,
    val poster: String?,
    @SerializedName("poster_url") val posterUrl: String?,
    val year: String?,
    val type: String?,
    val kind: String?,
    @SerializedName("media_type") val mediaType: String?,
    @SerializedName(value = "content_category", alternate = ["contentCategory", "category", "category_type", "categoryType"]) val contentCategory: String?,
    @SerializedName(value = "content_label", alternate = ["contentLabel", "label", "display_type", "displayType"]) val contentLabel: String?,
    @SerializedName(value = "navigation_type", alternate = ["navigationType", "nav_type", "navType"]) val navigationType: String?,
    @SerializedName(value = "content_type", alternate = ["contentType"]) val contentType: String?,
    @SerializedName("total_views") val totalViews: Long? = null,
    @SerializedName("views_today") val viewsToday: Long? = null,
    @SerializedName("vote_average") val voteAverage: Double? = null,
    @SerializedName("age_rating") val ageRating: String? = null
) {
    fun displayPoster(): String? {
        return posterUrl ?: poster
    }

    /**
     * Returns an empty string, not null, when neither title nor name is set.
     */
    fun displayTitle(): String {
        return title ?: name ?: ""
    }

    fun isMovie(): Boolean {
        // Joins the listed fields into one lowercase string, so a match in any of them counts.
        // Null fields join as the text "null".
        val normalized = listOf(navigationType, contentType, kind, type, mediaType, contentCategory, contentLabel)
            .joinToString(" ")
            .lowercase()
        // A category of "Filme" lowercases to "filme" and so also counts as a movie.
        return normalized.contains("movie") || normalized.contains("filme")
    }

    fun socialCategory(): String {
        val normalized = listOf(contentCategory, contentLabel, type, contentType, kind, mediaType)
            .joinToString(" ")
            .lowercase()
        // Branch order settles overlaps: text holding both "anime" and "movie" yields "movie", and
        // text matching none of the words falls back to "series".
        return when {
            normalized.contains("movie") || normalized.contains("filme") -> "movie"
            normalized.contains("anime") -> "anime"
            normalized.contains("dorama") -> "dorama"
            normalized.contains("novela") -> "novela"
            else -> "series"
        }
    }
}
