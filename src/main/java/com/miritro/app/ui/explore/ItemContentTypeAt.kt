/*
 * Turns a per-item content-type function into an index-based one that reads from items.
 */
package com.miritro.app.ui.explore

import com.miritro.app.data.model.MediaItem

class ItemContentTypeAt(private val contentType: (MediaItem?) -> Any?, private val items: List<MediaItem>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
