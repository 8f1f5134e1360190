/*
 * Click handler that opens the single album it was built with each time it is invoked.
 */
package com.miritro.app.ui.music

import com.miritro.app.data.model.AlbumItem

internal class AlbumRowClickAction(
    private val onOpenAlbum: Function1<AlbumItem, Unit>,
    private val album: AlbumItem,
) : Function0<Unit> {
    override fun invoke() {
        onOpenAlbum(album)
    }
}
