/*
 * Binds one download and a context so that invoking the object calls
 * VideoDownloadManager.deleteDownload with that download's id.
 */
package com.miritro.app.ui.downloads

import android.content.Context
import com.miritro.app.data.model.DownloadItem
import com.miritro.app.player.VideoDownloadManager

internal class DeleteDownloadAction(
    private val item: DownloadItem,
    private val context: Context,
) {
    operator fun invoke() {
        VideoDownloadManager.deleteDownload(item.id, context)
    }
}
