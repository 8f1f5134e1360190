/*
 * Converts Movie and Series models into ExploreItem rows and compares UI states by their filters
 * alone; the two mappers differ in key prefix, navType, label and genre source.
 */
package app.catalog

import app.content.resolveMovieId
import app.content.resolveSeriesId
import app.theme.contentTypeLabel
import com.miritro.app.models.Movie
import com.miritro.app.models.Series

object ExploreMappers {
    /**
     * True only when tab, genre id, year and sort all match; items, paging and loading flags are
     * ignored, so states with different results but equal filters count as the same.
     */
    fun hasSameFilters(left: ExploreUiState, right: ExploreUiState): Boolean =
        left.selectedTabIndex == right.selectedTabIndex &&
            left.selectedGenreId == right.selectedGenreId &&
            left.selectedYear == right.selectedYear &&
            left.sort == right.sort

    /**
     * Genres prefer a non-blank genreNames and otherwise join the first two genre names, so Drama,
     * Crime, Horror gives "Drama, Crime"; a null isCam becomes false.
     */
    fun toMovieItem(movie: Movie): ExploreItem {
        val id = resolveMovieId(movie)
        return ExploreItem(
            key = "m:$id",
            navType = "movie",
            navId = id,
            title = movie.displayTitle(),
            poster = movie.displayPoster(),
            label = "FILME",
            year = movie.year,
            freshness = movie.freshness,
            ageRating = movie.ageRating,
            voteAverage = movie.voteAverage,
            runtimeMinutes = movie.runtime,
            genres = movie.genreNames?.takeIf { it.isNotBlank() }
                ?: movie.genres?.take(2)?.joinToString(", ") { it.name },
            views = movie.totalViews,
            isCam = movie.isCam == true,
            overview = movie.displayOverview(),
        )
    }

    /**
     * Unlike movies, series use only the genre list, leave isCam false and take their label from
     * kind, type or contentType.
     */
    fun toSeriesItem(series: Series): ExploreItem {
        val id = resolveSeriesId(series)
        return ExploreItem(
            key = "s:$id",
            navType = "series",
            navId = id,
            title = series.displayTitle(),
            poster = series.displayPoster(),
            label = contentTypeLabel(arrayOf(series.kind, series.type, series.contentType), true),
            year = series.year,
            freshness = series.freshness,
            ageRating = series.ageRating,
            voteAverage = series.voteAverage,
            runtimeMinutes = series.runtime,
            genres = series.genres?.take(2)?.joinToString(", ") { it.name },
            views = series.totalViews,
            overview = series.displayOverview(),
        )
    }
}
