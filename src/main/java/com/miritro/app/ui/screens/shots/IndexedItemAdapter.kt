/*
 * Wraps a key lambda as an index-only function by looking up each index's pair in items.
 */
package com.miritro.app.ui.screens.shots

import com.miritro.app.models.Shot

class IndexedItemAdapter(
    private val key: (index: Int, item: Pair<Int, Shot>) -> Any,
    private val items: List<Pair<Int, Shot>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
