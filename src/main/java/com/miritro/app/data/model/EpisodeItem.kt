/*
 * Describes one episode, with duration defaulting to "45m" and qualities to none.
 */
package com.miritro.app.data.model

data class EpisodeItem(
    val episodeNumber: Int,
    val title: String,
    val duration: String = "45m",
    val qualities: List<QualityOption> = emptyList()
)
