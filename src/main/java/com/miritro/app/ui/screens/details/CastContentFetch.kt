/*
 * Calls the API service's cast request for one media type and id.
 */
package com.miritro.app.ui.screens.details

import app.auth2.ApiClient

internal class CastContentFetch(
    private val mediaType: String,
    private val id: String
) {
    suspend operator fun invoke() =
        ApiClient.apiService.getContentCast(mediaType, id)
}
