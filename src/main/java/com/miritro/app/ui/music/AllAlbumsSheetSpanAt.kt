/*
 * Turns a per-album span function into the per-index form a lazy grid asks for. The grid's span
 * scope is passed through unchanged.
 */
package com.miritro.app.ui.music

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.miritro.app.data.model.AlbumItem
import kotlin.jvm.internal.Lambda

class AllAlbumsSheetSpanAt(
    private val span: Function2<LazyGridItemSpanScope, AlbumItem, GridItemSpan>,
    private val items: List<AlbumItem>,
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(itemScope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index past the end of items throws here.
        return span.invoke(itemScope, items[index])
    }
}
