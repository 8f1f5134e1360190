/*
 * Extension helpers that pick a content id, preferring tmdbId over id, and sort favorites and
 * movies into "series" or "movie" by keyword matches on their type fields.
 */
package app.content

import com.miritro.app.models.FavoriteItem
import com.miritro.app.models.Movie
import com.miritro.app.models.SearchResult
import com.miritro.app.models.Series
import java.util.Locale

fun Movie.resolveMovieId(): String = tmdbId ?: id

fun SearchResult.resolveSearchId(): String = tmdbId ?: id

fun Series.resolveSeriesId(): String = tmdbId ?: id

// Cualquier indicio de serie en los campos de tipo clasifica el favorito como serie.
fun FavoriteItem.favoriteContentType(): String {
    // All four fields are joined and lowercased with the root locale, so a keyword in any one of
    // them counts.
    val raw = listOf(contentType, kind, type, mediaType)
        .joinToString(" ")
        .lowercase(Locale.ROOT)
    // Matching is by substring, so a value such as "TV Show" or "animes" yields "series"; anything
    // else is "movie".
    return if (raw.contains("serie") || raw.contains("series") || raw.contains("tv") || raw.contains("anime") || raw.contains("dorama") || raw.contains("novela")) "series"
    else "movie"
}

fun Movie.movieContentType(): String {
    // Unlike favorites, only the first non-null field is checked; if all are null, the empty
    // string falls through to "movie".
    val raw = (contentType ?: kind ?: type ?: "").lowercase(Locale.ROOT)
    return if (raw.contains("serie") || raw.contains("series") || raw.contains("tv") || raw.contains("anime") || raw.contains("dorama") || raw.contains("novela")) "series"
    else "movie"
}
