/*
 * Draws the album card at a grid index; tapping it dismisses the sheet first and then passes that
 * album to the selection callback.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.AlbumItem

class AllAlbumsSheetItemContent(
    private val items: List<AlbumItem>,
    private val onDismiss: () -> Unit,
    private val onSelectAlbum: Function1<AlbumItem, Unit>,
) {

    @Composable
    fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // An index outside the list throws rather than drawing an empty card.
        val item = items[index]
        AlbumCard(item) {
            onDismiss()
            onSelectAlbum(item)
        }
    }
}
