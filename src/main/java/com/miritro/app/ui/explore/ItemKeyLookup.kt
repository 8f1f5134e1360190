/*
 * Maps a list index to its item's key through the per-item function.
 */
package com.miritro.app.ui.explore

/** @see LazyGridScope.items */
internal class ItemKeyLookup<T>(
    private val key: (item: T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
