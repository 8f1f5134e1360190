/*
 * Holds one album's display data; trackCount is its own field, not derived from tracks.
 */
package com.miritro.app.data.model

data class AlbumItem(
    val id: String,
    val title: String,
    val artist: String,
    val year: String = "2024",
    val trackCount: Int = 8,
    val artworkUrl: String = "",
    val tracks: List<SongItem> = emptyList()
)
