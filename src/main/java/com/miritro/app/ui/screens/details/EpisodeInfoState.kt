/*
 * Holds an episode's loading flag plus optional title, overview and image.
 */
package com.miritro.app.ui.screens.details

internal data class EpisodeInfoState(
    val isLoading: Boolean,
    val title: String?,
    val overview: String?,
    val imageUrl: String?,
)
