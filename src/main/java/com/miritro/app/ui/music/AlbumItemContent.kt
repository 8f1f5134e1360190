/*
 * Renders the entry at an index as an album row whose click action pairs the open callback with
 * that album.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.miritro.app.data.model.AlbumItem


class AlbumItemContent(
    private val items: List<Any?>,
    private val onOpenAlbum: Function1<AlbumItem, Unit>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the entry is not an AlbumItem.
        val album = items[index] as AlbumItem
        AlbumRowItem(album, AlbumRowClickAction(onOpenAlbum, album))
    }
}
