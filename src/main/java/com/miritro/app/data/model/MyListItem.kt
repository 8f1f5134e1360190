package com.miritro.app.data.model

/** UI item for My List screen. */
data class MyListItem(
    val id: String,
    val title: String,
    val thumbnailUrl: String,
    val type: String,
    val metadataLine: String,
    val genres: List<String>,
    val streamUrl: String,
    val mediaItem: MediaItem
)
