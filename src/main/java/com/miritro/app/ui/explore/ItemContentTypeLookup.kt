/*
 * Turns a per-item content-type function into an index lookup over the list.
 */
package com.miritro.app.ui.explore

/** @see LazyGridScope.items */
internal class ItemContentTypeLookup<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
