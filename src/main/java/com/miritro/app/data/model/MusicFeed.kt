package com.miritro.app.data.model

/** Aggregated music tab feed. */
data class MusicFeed(
    val heroSlides: List<MusicHeroSlide> = emptyList(),
    val continueListening: List<SongItem> = emptyList(),
    val topAlbums: List<AlbumItem> = emptyList(),
    val categories: List<MusicCategoryItem> = emptyList(),
    val popularTracks: List<SongItem> = emptyList()
)
