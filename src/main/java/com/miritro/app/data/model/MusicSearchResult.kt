package com.miritro.app.data.model

/** Unified music search response. */
data class MusicSearchResult(
    val topMatch: SongItem? = null,
    val similarResults: List<SongItem> = emptyList(),
    val albums: List<AlbumItem> = emptyList()
)
