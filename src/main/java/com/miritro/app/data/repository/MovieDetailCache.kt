/*
 * Holds one Movie plus a related Movie list, empty by default.
 */
package com.miritro.app.data.repository

import com.miritro.app.models.Movie

data class MovieDetailCache(
    val movie: Movie,
    val relatedMovies: List<Movie> = emptyList(),
)
