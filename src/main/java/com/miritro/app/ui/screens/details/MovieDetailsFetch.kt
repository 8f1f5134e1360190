/*
 * Calls the API service's movie details request for one movie id.
 */
package com.miritro.app.ui.screens.details

import app.auth2.ApiClient

internal class MovieDetailsFetch(
    private val movieId: String
) {
    suspend operator fun invoke() =
        ApiClient.apiService.getMovieDetails(movieId)
}
