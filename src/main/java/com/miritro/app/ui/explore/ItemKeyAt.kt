/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package com.miritro.app.ui.explore

import com.miritro.app.data.model.MediaItem

class ItemKeyAt(private val key: (MediaItem) -> Any, private val items: List<MediaItem>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
