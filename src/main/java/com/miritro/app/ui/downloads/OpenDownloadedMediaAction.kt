/*
 * Invoking it hands the bound download's mediaItem to the onMediaSelected callback.
 */
package com.miritro.app.ui.downloads

import com.miritro.app.data.model.DownloadItem
import com.miritro.app.data.model.MediaItem

internal class OpenDownloadedMediaAction(
    private val onMediaSelected: (MediaItem) -> Unit,
    private val item: DownloadItem,
) {
    operator fun invoke() {
        onMediaSelected(item.mediaItem)
    }
}
