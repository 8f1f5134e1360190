/*
 * No-argument action that plays its bound song through the music player manager, passing along the
 * manager's continue-listening value.
 */
package com.miritro.app.ui.music

import android.content.Context
import com.miritro.app.data.model.SongItem
import com.miritro.app.player.MusicPlayerManager

internal class PlaySongAction(
    private val context: Context,
    private val song: SongItem
) : Function0<Unit> {
    override operator fun invoke() {
        MusicPlayerManager.playSong(context, song, MusicPlayerManager.continueListening)
    }
}
