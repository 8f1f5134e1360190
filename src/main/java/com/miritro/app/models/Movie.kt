/*
 * Movie maps one title record from JSON via Gson, accepting both snake_case and camelCase keys for
 * most fields so either payload shape fills the same property. Several facts arrive under two
 * separate fields, such as title and name, and the display helpers below merge each pair by
 * preferring the first. The related list nests further Movie objects.
 */
package com.miritro.app.models

import com.miritro.app.core.json.FlexibleBooleanAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * When a JSON object carries more than one of a property's names, Gson keeps whichever value it
 * reads last.
 */
data class Movie(
    @SerializedName("id", alternate = ["_id"])
    val id: String,
    @SerializedName("tmdb_id", alternate = ["tmdbId"])
    val tmdbId: String?,
    @SerializedName("imdb_id", alternate = ["imdbId"])
    val imdbId: String? = null,
    val title: String?,
    val name: String?,
    val overview: String?,
    val description: String?,
    @SerializedName("poster_url", alternate = ["posterUrl"])
    val posterUrl: String?,
    val poster: String?,
    @SerializedName("backdrop_url", alternate = ["backdropUrl"])
    val backdropUrl: String?,
    val backdrop: String?,
    val year: String?,
    val duration: String?,
    val runtime: Int?,
    val rating: String?,
    @SerializedName("vote_average")
    val voteAverage: Double?,
    val quality: String?,
    @JsonAdapter(FlexibleBooleanAdapter::class)
    @SerializedName("is_cam", alternate = ["isCam"])
    val isCam: Boolean? = null,
    @SerializedName("total_views", alternate = ["totalViews"])
    val totalViews: Int?,
    @SerializedName("video_url", alternate = ["videoUrl"])
    val videoUrl: String?,
    @SerializedName("trailer_url", alternate = ["trailerUrl", "trailer"])
    val trailerUrl: String?,
    val genres: List<Genre>?,
    val cast: List<CastMember>?,
    val related: List<Movie>?,
    val links: List<ContentLink>?,
    @SerializedName("age_rating", alternate = ["ageRating"])
    val ageRating: String? = null,
    @SerializedName("genre_names", alternate = ["genreNames"])
    val genreNames: String? = null,
    val freshness: Freshness? = null,
    val kind: String?,
    val type: String?,
    @SerializedName("content_type", alternate = ["contentType", "media_type"])
    val contentType: String?,
    @SerializedName("logo", alternate = ["logo_url", "logoUrl"])
    val logo: String? = null,
    val tagline: String? = null,
    val sources: List<ContentSource>? = null
) {
    // Title "Dune" wins over name; with title null and name "Dune" the result is "Dune"; with both
    // null it is "". Callers therefore always receive a non-null String.
    fun displayTitle() = title ?: name ?: ""
    fun displayOverview() = overview ?: description ?: ""
    // Unlike the title helpers, the image helpers return null when both fields are absent.
    fun displayPoster() = posterUrl ?: poster
    fun displayBackdrop() = backdropUrl ?: backdrop
    // A blank logo such as " " becomes null, so callers only need a null check. displayPoster and
    // displayBackdrop pass blank strings through unchanged.
    fun displayLogo() = if (logo.isNullOrBlank()) null else logo
    fun displayTagline() = if (tagline.isNullOrBlank()) null else tagline
}
