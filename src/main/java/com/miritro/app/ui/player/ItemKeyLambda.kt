/*
 * Maps a lazy-list index to the key that keySelector gives the episode at that index.
 */
package com.miritro.app.ui.player

import com.miritro.app.data.model.EpisodeItem

class ItemKeyLambda(
    private val keySelector: (EpisodeItem) -> Any,
    private val items: List<EpisodeItem>
) {
    operator fun invoke(index: Int): Any = keySelector(items[index])
}
