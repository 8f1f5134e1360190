/*
 * Renders one continue-listening card for the song at index i, with a play action bound to that
 * song and the given context.
 */
package com.miritro.app.ui.music

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miritro.app.data.model.SongItem

internal class ContinueListeningItem(private val items: List<SongItem>, private val context: Context) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val targetSong = items.get(i)
        ContinueListeningCard(targetSong, PlaySongAction(context, targetSong))
    }
}
