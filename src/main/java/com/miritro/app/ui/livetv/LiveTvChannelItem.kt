/*
 * Renders the channel card at one grid index, passing it the shared live alpha and routing a click
 * to onChannelClick.
 */
package com.miritro.app.ui.livetv

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.miritro.app.data.model.LiveTvChannel

/** Grid cell for one channel; a click passes the channel together with the filtered list. */
internal class LiveTvChannelItem(
    private val items: List<LiveTvChannel>,
    private val liveAlpha: State<Float>,
    private val onChannelClick: Function2<LiveTvChannel, List<LiveTvChannel>, Unit>,
    private val filteredChannels: List<LiveTvChannel>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val channel: LiveTvChannel = this.items.get(index)
        // Reading liveAlpha.value here makes every cell recompose whenever that state changes.
        LiveTvChannelCard(channel, liveAlpha.value) {
            // The caller receives filteredChannels, not items.
            this.onChannelClick.invoke(channel, this.filteredChannels)
        }
    }
}
