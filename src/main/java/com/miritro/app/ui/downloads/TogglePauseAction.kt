/*
 * Binds a download and a context so invoking the object calls VideoDownloadManager.togglePause
 * with that download's id.
 */
package com.miritro.app.ui.downloads

import android.content.Context
import com.miritro.app.data.model.DownloadItem
import com.miritro.app.player.VideoDownloadManager

internal class TogglePauseAction(
    private val item: DownloadItem,
    private val context: Context,
) {
    operator fun invoke() {
        VideoDownloadManager.togglePause(item.id, context)
    }
}
