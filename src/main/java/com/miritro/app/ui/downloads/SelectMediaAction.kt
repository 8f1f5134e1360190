/*
 * Holds one media item and passes it to onMediaSelected when invoked.
 */
package com.miritro.app.ui.downloads

import com.miritro.app.data.model.MediaItem

private class SelectMediaAction(
    private val onMediaSelected: (MediaItem) -> Unit,
    private val item: MediaItem,
) {
    operator fun invoke() {
        onMediaSelected(item)
    }
}
