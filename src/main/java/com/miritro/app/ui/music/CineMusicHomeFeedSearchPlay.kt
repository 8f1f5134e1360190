/*
 * Click handler that plays its song with a queue built from the current search result.
 */
package com.miritro.app.ui.music

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.MusicSearchResult
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager

internal class SongPlayAction(
    private val context: Context,
    private val song: SongItem,
    private val searchResultObj: MutableState<MusicSearchResult>,
) : Function0<Unit> {
    override fun invoke() {
        // The queue is read when the handler runs, not when it is built. A null top match is
        // dropped, which leaves only the similar results.
        val queue = listOfNotNull(searchResultObj.value.topMatch) + searchResultObj.value.similarResults
        MusicPlayerManager.playSong(context, song, queue)
    }
}
