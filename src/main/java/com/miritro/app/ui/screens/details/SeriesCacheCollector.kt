/*
 * Applies each non-null cached series entry to DetailsViewModel, clears movie details, and ends
 * loading with no error; null emissions change nothing.
 */
package com.miritro.app.ui.screens.details

import com.miritro.app.data.repository.SeriesDetailCache
import kotlinx.coroutines.flow.FlowCollector

internal class SeriesCacheCollector(
    private val model: DetailsViewModel
) : FlowCollector<SeriesDetailCache?> {
    override suspend fun emit(cache: SeriesDetailCache?) {
        if (cache == null) return

        val current = model
        current.seriesDetails.value = cache.series
        current.movieDetails.value = null
        current.contentType.value = "series"
        // Seasons are replaced even when the cached list is empty, unlike the related list below,
        // which is only replaced when it is non-empty.
        current.seasons.value = cache.seasons
        if (cache.relatedSeries.isNotEmpty()) {
            current.relatedSeries.value = cache.relatedSeries
        }
        current.isLoading.value = false
        current.detailsError.value = null
    }
}
