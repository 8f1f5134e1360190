package com.miritro.app.player

import com.miritro.app.data.model.SongItem

/**
 * A dynamic album with its display metadata and tracks.
 */
data class DynamicAlbum(
    val title: String,
    val subtitle: String,
    val movieName: String,
    val artworkUrl: String,
    val tracks: List<SongItem>
)
