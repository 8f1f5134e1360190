/*
 * Holds a genre name plus two Movie lists, both empty by default.
 */
package com.miritro.app.data.repository

import com.miritro.app.models.Movie

data class GenreDetailCache(
    val genreName: String,
    val movies: List<Movie> = emptyList(),
    val series: List<Movie> = emptyList(),
)
