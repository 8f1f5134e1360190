package com.miritro.app.data.model

/**
 * Every property except seasonNumber has a default, so seasonNumber alone builds one.
 */
data class SeasonItem(
    val seasonNumber: Int,
    val episodes: List<EpisodeItem> = emptyList(),
    val title: String = "",
    val postUrl: String = "" // Post URL for that season's page
)
