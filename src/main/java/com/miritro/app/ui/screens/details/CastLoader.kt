/*
 * Loads cast for a details screen: it fetches catalog cast, publishes it to the view model, then
 * fetches enrichment and uses its cast when the catalog gave none.
 */
package com.miritro.app.ui.screens.details

import app.errormessages.SingleFlightGroup
import app.metadata.tmdb.TmdbEnricher
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException

internal class CastLoader(
    private val mediaType: String,
    private val id: String,
    private val viewModel: DetailsViewModel
) {
    suspend operator fun CoroutineScope.invoke() {
        // Only "series" is kept; any other value, e.g. "movie", becomes "movies".
        val normalizedType = if (mediaType == "series") "series" else "movies"
        var castAndCrewItems: List<CastAndCrewItem> = emptyList()
        try {
            // The request is keyed by normalized type and id, e.g. catalog/cast/movies/42.
            val castResponse = SingleFlightGroup.default.singleFlight("catalog/cast/$normalizedType/$id") {
                CastContentFetch(
                    mediaType = normalizedType,
                    id = id
                )()
            }
            castAndCrewItems = if (castResponse.isSuccessful) {
                castResponse.body()?.cast.orEmpty()
            } else {
                emptyList()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            castAndCrewItems = emptyList()
        }

        // Set before enrichment, so catalog cast does not wait on it.
        viewModel.castState.value = castAndCrewItems

        // This uses the raw mediaType, so only "movie" counts as a movie; a null result returns
        // with castState and enrichment left as they are.
        val enrichment = TmdbEnricher.getEnrichment(
            isMovie = mediaType == "movie",
            itemId = id
        ) ?: return

        viewModel.enrichment.value = enrichment
        // Fall back to the enrichment cast when the catalog returned none.
        if (castAndCrewItems.isEmpty() && enrichment.cast.isNotEmpty()) {
            viewModel.castState.value = enrichment.cast
        }
    }
}
