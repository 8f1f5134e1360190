/*
 * Click handler that hands its stored media item to the selection callback.
 */
package com.miritro.app.ui.mylist

import com.miritro.app.data.model.MediaItem

class SelectMediaAction(
    private val onMediaSelected: (MediaItem) -> Unit,
    private val media: MediaItem,
) : () -> Unit {
    override fun invoke() {
        onMediaSelected(media)
    }
}
