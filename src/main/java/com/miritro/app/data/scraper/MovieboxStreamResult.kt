package com.miritro.app.data.scraper

import com.miritro.app.data.model.QualityOption

/**
 * Holds a resolved Moviebox stream URL with its resolution, quality options, referer, title and
 * audio versions. The defaults are 1080p and empty lists.
 */
data class MovieboxStreamResult(
    val streamUrl: String,
    val resolution: String = "1080p",
    val qualities: List<QualityOption> = emptyList(),
    val referer: String = "https://mzfi.me/",
    val title: String = "",
    val availableAudios: List<MovieboxAudioVersion> = emptyList()
)
