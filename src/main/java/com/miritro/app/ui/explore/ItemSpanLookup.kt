/*
 * Turns a per-item span function into an index lookup over the list.
 */
package com.miritro.app.ui.explore

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** @see LazyGridScope.items */
internal class ItemSpanLookup<T>(
    private val span: LazyGridItemSpanScope.(item: T) -> GridItemSpan,
    private val items: List<T>
) : LazyGridItemSpanScope.(Int) -> GridItemSpan {
    /**
     * The grid's span scope is passed on unchanged as the span function's receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span.invoke(scope, items[index])
}
