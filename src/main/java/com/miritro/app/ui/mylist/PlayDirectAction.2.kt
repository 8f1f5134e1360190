/*
 * Click handler that starts playback of its media item by passing its target URL, its title, the
 * item itself and 0.
 */
package com.miritro.app.ui.mylist

import com.miritro.app.data.model.MediaItem

class PlayDirectAction(
    private val onPlayDirect: (String, String, MediaItem, Long) -> Unit,
    private val media: MediaItem,
) : () -> Unit {
    override fun invoke() {
        onPlayDirect(media.targetUrl, media.title, media, 0L)
    }
}
