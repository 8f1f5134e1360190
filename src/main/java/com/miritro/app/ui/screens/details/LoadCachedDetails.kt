package com.miritro.app.ui.screens.details

import app.auth.ContentCacheRepository

/**
 * Observa o cache local de detalhes (série ou filme, conforme o label)
 * e aplica cada valor emitido ao DetailsViewModel.
 */
internal class LoadCachedDetails(
    private val label: String,
    private val contentId: String,
    private val model: DetailsViewModel
) {
    suspend operator fun invoke() {
        // Only the exact label "series" takes this path; any other label is handled as a movie.
        if (label == "series") {
            // collect returns only when the flow completes, so this call suspends for as long as
            // the observation runs.
            ContentCacheRepository
                .observeSeriesDetail(contentId)
                .collect(SeriesCacheCollector(model))
        } else {
            ContentCacheRepository
                .observeDetail(contentId)
                .collect(MovieCacheCollector(model))
        }
    }
}
