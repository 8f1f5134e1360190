/*
 * Applies each non-null cached movie entry to DetailsViewModel, clears any series details so the
 * screen switches to movie mode, and ends loading with no error; null emissions change nothing.
 */
package com.miritro.app.ui.screens.details

import com.miritro.app.data.repository.MovieDetailCache
import kotlinx.coroutines.flow.FlowCollector

internal class MovieCacheCollector(
    private val model: DetailsViewModel
) : FlowCollector<MovieDetailCache?> {
    override suspend fun emit(cache: MovieDetailCache?) {
        if (cache == null) return

        val current = model
        current.movieDetails.value = cache.movie
        current.seriesDetails.value = null
        current.contentType.value = "movie"
        // An empty cached list keeps the related movies already shown.
        if (cache.relatedMovies.isNotEmpty()) {
            current.relatedMovies.value = cache.relatedMovies
        }
        current.isLoading.value = false
        current.detailsError.value = null
    }
}
