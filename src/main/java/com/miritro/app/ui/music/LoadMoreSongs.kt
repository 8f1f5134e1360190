/*
 * Fetches the next page of songs for the selected category and appends it to the shared list
 * state.
 */
package com.miritro.app.ui.music

import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.SongItem
import com.miritro.app.data.repository.MusicRepository

/**
 * Pagination for the home category song list.
 */
internal suspend fun loadMoreSongs(
    nextPage: Int,
    selectedCategory: MutableState<String>,
    categorySongs: MutableState<List<SongItem>>,
    hasMore: MutableState<Boolean>
) {
    val res = MusicRepository.getCategorySongs(
        selectedCategory.value,
        nextPage,
        50
    )
    // Appends rather than replaces, so earlier pages keep their order ahead of the new page.
    categorySongs.value = categorySongs.value + res.songs
    hasMore.value = res.hasMore
}
