/*
 * Renders the list entry at an index as a song row. The row gets a play action built from the
 * context, the song and the search-result state, and a menu action that pairs the song with the
 * selected-for-menu state.
 */
package com.miritro.app.ui.music

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.MusicSearchResult
import androidx.compose.runtime.MutableState

import com.miritro.app.data.model.SongItem

import kotlin.Unit

class SongRowContent(
    private val items: List<Any?>,
    private val context: Context,
    private val searchResultObj: MutableState<MusicSearchResult>,
    private val selectedSongForMenu: MutableState<SongItem?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val song = items[index] as SongItem
        SongRowItem(song, SongPlayAction(context, song, searchResultObj), SelectSongForMenuAction(song, selectedSongForMenu))
    }
}
