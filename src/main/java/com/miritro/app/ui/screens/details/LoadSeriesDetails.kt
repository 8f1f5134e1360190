/*
 * Fetches series details through SingleFlightGroup.default, keyed by the catalog path for this id,
 * then fills the series state of DetailsViewModel and writes the result to the content cache. When
 * prefetch is false, a SeriesLoadTask runs as a child of the given scope, and its seasons take
 * precedence over those in the response. Any failed response or exception cancels that task before
 * the code either falls back to movie loading or sets detailsError. Coroutine cancellation is
 * rethrown untouched.
 */
package com.miritro.app.ui.screens.details

import app.auth.ContentCacheRepository
import app.errormessages.ErrorMessages
import app.errormessages.SingleFlightGroup
import com.miritro.app.data.repository.SeriesDetailCache
import com.miritro.app.models.Season
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Carrega os detalhes de uma série a partir do endpoint catalog/series.
 * Quando fallbackToMovie é verdadeiro e a série não é encontrada (ou a
 * requisição falha), tenta comportamento de filme. Retorna true se a série
 * foi encontrada ou, no fallback, o resultado do carregamento do filme.
 */
internal class LoadSeriesDetails(
    private val prefetch: Boolean,
    private val tmdbId: String,
    private val model: DetailsViewModel,
    private val fallbackToMovie: Boolean
) {
    suspend operator fun invoke(scope: CoroutineScope): Boolean {
        // Busca as temporadas em paralelo com a busca da própria série.
        val seasonsDeferred: Deferred<List<Season>?>? =
            if (prefetch) {
                // With prefetch, no seasons task is started, so seasons come only from the
                // response body.
                null
            } else {
                scope.async {
                    SeriesLoadTask(model, tmdbId)(this)
                }
            }

        try {
            val response = SingleFlightGroup.default.singleFlight(
                key = "catalog/series/$tmdbId",
                loader = SeriesDetailsLoader(tmdbId)
            )
            val data = response.body()?.data

            if (response.isSuccessful && data != null) {
                // If the response has no tmdbId, the requested id is used; this value is used only
                // for the playback source lookup below.
                val seriesTmdbId = data.tmdbId ?: tmdbId
                model.seriesDetails.value = data
                model.contentType.value = "series"
                model.relatedSeries.value = excludeSameSeries(data.related, data)
                model.setTrailer(data.trailerUrl)
                model.playbackSource.value = groupSources(data.sources)
                // Precedence is task result, then response seasons, then an empty list. For
                // example, if the task returns null and data.seasons is null, seasons become
                // emptyList().
                model.seasons.value = if (seasonsDeferred != null) {
                    seasonsDeferred.await() ?: data.seasons ?: emptyList()
                } else {
                    data.seasons ?: emptyList()
                }
                // Runs after seasons are assigned, so it sees the final list.
                model.loadSeasons(data)

                // The favorite check and the playback source fetch are skipped while prefetching.
                if (!prefetch) {
                    model.checkFavorite(data.id, "series")
                    model.loadPlaybackSources(seriesTmdbId, "series")
                }
                // The cache snapshot reads seasons and relatedSeries back from the model, so it
                // stores exactly what was just applied, including the filtered related list.
                ContentCacheRepository.saveSeriesDetail(
                    contentId = tmdbId,
                    detail = SeriesDetailCache(
                        series = data,
                        seasons = model.seasons.value,
                        relatedSeries = model.relatedSeries.value
                    )
                )
                return true
            }

            // Cancels the unused seasons task so it stops running after the series lookup fails.
            seasonsDeferred?.cancel()
            return if (fallbackToMovie) {
                model.loadMovieDetails(tmdbId, asFallback = false, prefetch = prefetch)
            } else {
                // Builds the message from the HTTP status code, with the body's message as the
                // fallback.
                model.detailsError.value = ErrorMessages.messageForStatus(
                    code = response.code(),
                    fallback = response.body()?.message
                )
                false
            }
        } catch (error: CancellationException) {
            // Rethrown before the generic catch, so cancelling the scope never triggers the movie
            // fallback or an error message.
            throw error
        } catch (error: Exception) {
            seasonsDeferred?.cancel()
            return if (fallbackToMovie) {
                model.loadMovieDetails(tmdbId, asFallback = false, prefetch = prefetch)
            } else {
                // There is no response here, so no status code is passed, and the exception
                // supplies the text.
                model.detailsError.value = ErrorMessages.messageForStatus(
                    code = null,
                    fallback = ErrorMessages.throwableMessage(error)
                )
                false
            }
        }
    }
}
