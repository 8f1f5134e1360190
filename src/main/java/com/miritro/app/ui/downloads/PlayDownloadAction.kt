/*
 * Starts playback of a download by passing its streamUrl and title to onPlayDirect, unless the url
 * is an absolute path to a file that no longer exists.
 */
package com.miritro.app.ui.downloads

import android.content.Context
import android.widget.Toast
import com.miritro.app.data.model.DownloadItem
import java.io.File

// Logical actions
internal class PlayDownloadAction(
    private val item: DownloadItem,
    private val context: Context,
    private val onPlayDirect: (String, String) -> Unit,
) {
    operator fun invoke() {
        val file = File(item.streamUrl)
        // Only values starting with "/" are checked on disk; any other streamUrl goes straight to
        // onPlayDirect.
        if (item.streamUrl.startsWith("/") && !file.exists()) {
            Toast.makeText(context, "Downloaded video file not found on device storage", Toast.LENGTH_SHORT).show()
        } else {
            onPlayDirect(item.streamUrl, item.title)
        }
    }
}
