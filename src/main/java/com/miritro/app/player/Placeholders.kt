package com.miritro.app.player

import android.content.Context
import com.miritro.app.data.model.SongItem

// TODO(Music: mini-player, full player, the music tab, downloads, notification)
object MusicPlayerManager {
    val currentSong: SongItem? = null
    fun pause() {}
    fun stop(context: Context? = null) {}
}
