/*
 * Calls the API service's movie playback request for one movie id.
 */
package com.miritro.app.ui.screens.details

import app.auth2.ApiClient

internal class MoviePlaybackFetch(
    private val movieId: String
) {
    suspend operator fun invoke() =
        ApiClient.apiService.getMoviePlayback(movieId)
}
