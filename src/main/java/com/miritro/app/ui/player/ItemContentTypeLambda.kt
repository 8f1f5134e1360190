/*
 * Maps a lazy-list index to the content type that contentTypeSelector gives the episode at that
 * index.
 */
package com.miritro.app.ui.player

import com.miritro.app.data.model.EpisodeItem

class ItemContentTypeLambda(
    private val contentTypeSelector: (EpisodeItem) -> Any?,
    private val items: List<EpisodeItem>
) {
    operator fun invoke(index: Int): Any? = contentTypeSelector(items[index])
}
