/*
 * Adapts a per-channel span lambda to the index-based form lazy grids take, looking up the channel
 * at the index; returning GridItemSpan(maxLineSpan), for example, fills a row.
 */
package com.miritro.app.ui.livetv

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.miritro.app.data.model.LiveTvChannel

internal class LiveTvChannelSpan(
    private val span: Function2<LazyGridItemSpanScope, LiveTvChannel, GridItemSpan>,
    private val items: List<LiveTvChannel>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return this.span.invoke(scope, this.items.get(index))
    }
}
