/*
 * Packages a song tap as a reusable function object. It holds the Context, the song and the
 * category state until invoke runs. At that moment it starts the song, using whatever list the
 * state then holds as the queue.
 */
package com.miritro.app.ui.music

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager

/**
 * Plays a song and queues the visible category list.
 */
class PlayCategorySongAction(
    private val context: Context,
    private val song: SongItem,
    private val categorySongs: MutableState<List<SongItem>>
) : () -> Unit {
    /** Play a track + auto-queue the visible (loaded) category list. */
    override fun invoke() {
        // The list is read at tap time. Later pages replace the state with a new list, so they
        // never join this queue.
        val queue = categorySongs.value
        MusicPlayerManager.playSong(context, song, queue)
    }
}
