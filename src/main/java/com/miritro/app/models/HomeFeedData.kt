/*
 * Holds home feed sections as nullable lists of Movie, Series and TorsaTo, each read from the JSON
 * key its SerializedName gives.
 */
package com.miritro.app.models

import com.google.gson.annotations.SerializedName

/**
 * The first eight lists have no default, so Kotlin callers must pass each one; new_episodes and
 * shot_series may be left out, and shot_series fills torsaTo.
 */
data class HomeFeedData(
    val featured: List<Movie>?,
    val trending: List<Movie>?,
    val releases: List<Movie>?,
    @SerializedName("latest_movies") val latestMovies: List<Movie>?,
    @SerializedName("latest_series") val latestSeries: List<Series>?,
    @SerializedName("latest_anime") val latestAnime: List<Series>?,
    @SerializedName("latest_dorama") val latestDorama: List<Series>?,
    @SerializedName("latest_novela") val latestNovela: List<Series>?,
    @SerializedName("new_episodes") val newEpisodes: List<Series>? = null,
    @SerializedName("shot_series") val torsaTo: List<TorsaTo>? = null
)
