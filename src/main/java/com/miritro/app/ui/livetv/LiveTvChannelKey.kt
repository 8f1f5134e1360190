/*
 * Turns an index into the key of the channel at that index; lazy layouts require unique keys.
 */
package com.miritro.app.ui.livetv

import com.miritro.app.data.model.LiveTvChannel

internal class LiveTvChannelKey(private val key: Function1<LiveTvChannel, Any>, private val items: List<LiveTvChannel>) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }
}
