/*
 * Pairs a highlighted genre with related genres, which are empty by default.
 */
package app.genres

import com.miritro.app.models.Genre

data class GenreSpotlight(
    val genre: Genre,
    val references: List<Genre> = emptyList()
)
