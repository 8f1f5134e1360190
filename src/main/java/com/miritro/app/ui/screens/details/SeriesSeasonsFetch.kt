/*
 * Calls the API service's seasons request for one series id.
 */
package com.miritro.app.ui.screens.details

import app.auth2.ApiClient

internal class SeriesSeasonsFetch(
    private val seriesId: String
) {
    suspend operator fun invoke() =
        ApiClient.apiService.getSeriesSeasons(seriesId)
}
