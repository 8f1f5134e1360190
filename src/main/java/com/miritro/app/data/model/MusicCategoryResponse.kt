package com.miritro.app.data.model

/** Paginated songs for a browse category. */
data class MusicCategoryResponse(
    val category: String,
    val page: Int,
    val limit: Int,
    val total: Int,
    val songs: List<SongItem>,
    val hasMore: Boolean
)
