/*
 * Invoking it passes the bound download's mediaItem to onMediaSelected, the same as
 * OpenDownloadedMediaAction.
 */
package com.miritro.app.ui.downloads

import com.miritro.app.data.model.DownloadItem
import com.miritro.app.data.model.MediaItem

internal class OpenMediaAction(
    private val onMediaSelected: (MediaItem) -> Unit,
    private val item: DownloadItem,
) {
    operator fun invoke() {
        onMediaSelected(item.mediaItem)
    }
}
