/*
 * Pairs one Genre with a Movie list that defaults to empty.
 */
package com.miritro.app.data.repository

import com.miritro.app.models.Genre
import com.miritro.app.models.Movie

data class GenreSpotlightCache(
    val genre: Genre,
    val references: List<Movie> = emptyList(),
)
