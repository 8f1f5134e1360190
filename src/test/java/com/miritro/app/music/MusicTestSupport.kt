package com.miritro.app.music

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.activity.compose.setContent
import com.miritro.app.MainActivity
import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.player.MusicPlayerManager
import com.miritro.app.ui.music.CineMusicHomeFeed
import com.miritro.app.ui.music.FloatingMusicMiniPlayer
import com.miritro.app.ui.music.FullMusicPlayerDialog

/**
 * The engine's coroutines resume on the main looper, which Robolectric keeps paused: waits that
 * watch the engine run what is due on it.
 */
fun idleMain() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

/** The engine is an object: what one test played must not leak into the next. */
fun resetMusic() {
    // An earlier test's player lost its playback thread with that test's loopers: start from none.
    MusicPlayerManager.exoPlayer = null
    MusicPlayerManager.stop()
    MusicPlayerManager.seekTo(0)
    MusicPlayerManager.queue.clear()
    MusicPlayerManager.musicHistory.clear()
    MusicPlayerManager.continueListening.clear()
    MusicPlayerManager.playlistSongs.clear()
    MusicDownloadManager.downloadedSongs.clear()
    if (MusicPlayerManager.isShuffle) MusicPlayerManager.toggleShuffle()
    if (MusicPlayerManager.isRepeat) MusicPlayerManager.toggleRepeat()
}

/**
 * Until Home's Music tab lands, the tests host the music tab the way MiriTroApp hosts the music
 * overlays: the feed, with the mini-player at the bottom and the full player dialog.
 */
fun MainActivity.showMusicTab() {
    setContent {
    MaterialTheme(colorScheme = darkColorScheme()) {
        Box(Modifier.fillMaxSize()) {
            CineMusicHomeFeed()
            FloatingMusicMiniPlayer(Modifier.align(Alignment.BottomCenter))
            FullMusicPlayerDialog()
        }
    }
}
}
