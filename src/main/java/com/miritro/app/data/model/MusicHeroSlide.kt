/*
 * Holds the data for one hero slide, optionally linked to a song.
 */
package com.miritro.app.data.model

/**
 * Only id, title and artist are required; the other fields have defaults.
 */
data class MusicHeroSlide(
    val id: String,
    val title: String,
    val artist: String,
    val badge: String = "Trending",
    val artworkUrl: String = "",
    val song: SongItem? = null
)
