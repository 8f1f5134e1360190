/*
 * Loads movie and series detail for the details screen and publishes the results to shared flows.
 * A movie load runs the detail request and, for non-prefetch loads, a fallback lookup in parallel,
 * then merges the two. It writes the movie, content type, related list and playback sources to
 * their flows, and then caches the detail. Series detail and list queries go through
 * requestWithRetry.
 */
package com.miritro.app.ui.screens.details

import androidx.lifecycle.ViewModel
import app.auth.ContentCacheRepository
import app.auth2.ApiClient
import com.miritro.app.data.repository.MovieDetailCache
import app.errormessages.ErrorMessages
import app.errormessages.SingleFlightGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class DetailsViewModel : ViewModel() {

    // Loads a movie's detail page. Prefetches skip the fallback lookup and the
    // secondary loads; a failed attempt is retried once when retryOnFailure is set.
    private suspend fun loadMovieDetail(
        id: String,
        retryOnFailure: Boolean,
        isPrefetch: Boolean
    ): Boolean = coroutineScope {
        // The fallback lookup starts before the detail request, so both run at the same time.
        val fallback = if (isPrefetch) null else async { fetchFallbackMovie(id) }
        try {
            // The request runs through SingleFlightGroup under a key built from the movie id.
            val response = SingleFlightGroup.getInstance().execute("catalog/movies/$id") {
                ApiClient.apiService.getMovieDetails(id)
            }
            val body = response.body()
            if (response.isSuccessful && body?.data != null) {
                val movie = mergeMovie(body.data, fallback?.await())
                // When the movie has no tmdbId, the catalog id is used for the TMDB lookup.
                val tmdbId = movie.tmdbId ?: id
                movieDetailFlow.value = movie
                contentTypeFlow.value = "movie"
                relatedFlow.value = buildRelatedList(movie.related, movie)
                enrichMovie(movie)
                setTrailerUrl(movie.trailerUrl)
                playbackSourceFlow.value = buildPlaybackSources(movie.sources)
                if (!isPrefetch) {
                    loadCatalogExtras(movie.id, "movie")
                    loadTmdbExtras(tmdbId, "movie")
                }
                // The cache stores the related list that was just published to relatedFlow.
                ContentCacheRepository.saveMovieDetail(id, MovieDetailCache(movie, relatedFlow.value))
                true
            } else {
                // coroutineScope waits for its child coroutines, so cancelling the fallback here
                // stops the scope from waiting on an unused lookup.
                fallback?.cancel()
                if (!retryOnFailure) {
                    detailErrorFlow.value = ErrorMessages.format(response.code(), body?.message)
                    false
                } else {
                    // The retry passes false, so there are at most two attempts, and each attempt
                    // starts its own fallback.
                    loadMovieDetail(id, false, isPrefetch)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not reported as an error or retried.
            throw e
        } catch (e: Exception) {
            fallback?.cancel()
            if (!retryOnFailure) {
                detailErrorFlow.value = ErrorMessages.format(null, ErrorMessages.describe(e))
                false
            } else {
                loadMovieDetail(id, false, isPrefetch)
            }
        }
    }

    private suspend fun fetchMovies(query: String) =
        requestWithRetry { ApiClient.apiService.getMovies(limit = 14, query = query) }

    private suspend fun fetchSeries(query: String) =
        requestWithRetry { ApiClient.apiService.getSeries(limit = 14, query = query) }

    private suspend fun loadSeriesDetail(id: String) = coroutineScope {
        val response = requestWithRetry { ApiClient.apiService.getSeriesDetails(id) }
        // The extras load starts only after the detail response arrives.
        val extras = async { loadSeriesExtras(id) }
        applySeriesDetail(response, extras.await())
    }

}
