/*
 * Maps a lazy grid index to the content type computed for the channel at that index.
 */
package com.miritro.app.ui.livetv

import com.miritro.app.data.model.LiveTvChannel

internal class LiveTvChannelContentType(
    private val contentType: Function1<LiveTvChannel, Any?>,
    private val items: List<LiveTvChannel>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
