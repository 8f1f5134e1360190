/*
 * Helpers for music tests, which share one engine object: idleMain runs what the paused main
 * looper has queued, and resetMusic drops the player reference, stops and rewinds playback,
 * empties every list the engine and the download manager keep, and turns shuffle and repeat off,
 * so each test starts from the same state.
 */
package com.miritro.app.music

import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.player.MusicPlayerManager

/**
 * The engine's coroutines resume on the main looper, which Robolectric keeps paused: waits that
 * watch the engine run what is due on it.
 */
fun idleMain() = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()

/** The engine is an object: what one test played must not leak into the next. */
fun resetMusic() {
    // A player is released in the test that built it (MainActivity.onDestroy, or the test's @After): one
    // left by an earlier test has lost its playback thread's looper, and its release() would wait forever.
    MusicPlayerManager.exoPlayer = null
    MusicPlayerManager.stop()
    MusicPlayerManager.seekTo(0)
    MusicPlayerManager.queue.clear()
    MusicPlayerManager.musicHistory.clear()
    MusicPlayerManager.continueListening.clear()
    MusicPlayerManager.playlistSongs.clear()
    MusicDownloadManager.downloadedSongs.clear()
    // The toggles flip their flags, so each runs only while its flag is set; an unconditional call
    // would switch it on.
    if (MusicPlayerManager.isShuffle) MusicPlayerManager.toggleShuffle()
    if (MusicPlayerManager.isRepeat) MusicPlayerManager.toggleRepeat()
}
