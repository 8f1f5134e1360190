/*
 * Groups an optional spotlight, moments and genres, each defaulting to null.
 */
package com.miritro.app.models

data class GenreShowcase(
    val spotlight: ShowcaseSpotlight? = null,
    val moments: List<ShowcaseMoment>? = null,
    val genres: List<ShowcaseGenre>? = null
)
