/*
 * Bundles a Genre list with GenreSpotlightCache entries; both lists default empty.
 */
package com.miritro.app.data.repository

import com.miritro.app.models.Genre

data class GenreSpotlightsPayload(
    val genres: List<Genre> = emptyList(),
    val spotlights: List<GenreSpotlightCache> = emptyList(),
)
