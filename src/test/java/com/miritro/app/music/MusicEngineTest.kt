/*
 * Tests MusicPlayerManager, MusicDownloadManager and MusicNotificationReceiver directly against
 * the application context, with no activity. setUp starts the stubs server, calls resetMusic,
 * grants notification permission and initializes the player, and tearDown releases it. Together
 * they give each test the same starting point in these singletons. Because their work lands on the
 * main looper, waitFor sleeps and idles it between checks, and skip() sleeps past the 500 ms
 * throttle on next and previous.
 */
package com.miritro.app.music

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.miritro.app.data.model.SongItem
import com.miritro.app.notification.MusicNotificationReceiver
import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.player.MusicPlayerManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MusicEngineTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Every song shares one stream URL; only id and language differ, and language decides which
     * songs the queue keeps.
     */
    private fun song(id: String, lang: String = "Hindi") =
        SongItem(id, "Song $id", "Artist", language = lang, streamUrl = "https://app-backend.example/static/music/ms_hin_1.wav")

    /** next/previous are throttled to one call per 500 ms. */
    private fun skip() = Thread.sleep(510)

    /**
     * Polls on wall-clock time, sleeping 50 ms and idling the main looper on each pass so posted
     * callbacks run, and fails with timed out after 10 s.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(50)
            idleMain()
        }
    }

    @Before
    fun setUp() {
        stubs.StubServer.start()
        resetMusic()
        // POST_NOTIFICATIONS is granted so the player's notification can be posted and inspected.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        MusicPlayerManager.initialize(ctx)
    }

    @After
    fun tearDown() = MusicPlayerManager.release()

    @Test
    fun queueRulesForNextPreviousShuffleRepeat() {
        val (a, b, c) = listOf(song("a"), song("b"), song("c"))
        // The list passed in places a Punjabi song among Hindi ones to exercise language
        // filtering.
        MusicPlayerManager.playSong(ctx, a, listOf(a, b, song("p", "Punjabi"), c))
        val ids = MusicPlayerManager.queue.map { it.id }
        // Other languages are dropped; the queue is topped up to 25 with same-language backfill.
        assertEquals(listOf("a", "b", "c"), ids.take(3))
        assertFalse("p" in ids)
        // 25 is the three Hindi songs given plus 22 backfilled ones.
        assertEquals(25, ids.size)
        // skip() waits 510 ms first, so this call clears the 500 ms throttle.
        skip(); MusicPlayerManager.playNext(ctx)
        assertEquals("b", MusicPlayerManager.currentSong?.id)
        MusicPlayerManager.playNext(ctx) // within 500 ms: ignored
        assertEquals("b", MusicPlayerManager.currentSong?.id)
        skip(); MusicPlayerManager.playPrevious(ctx)
        assertEquals("a", MusicPlayerManager.currentSong?.id)
        // Previous from the first song wraps to the last one.
        skip(); MusicPlayerManager.playPrevious(ctx)
        assertEquals(ids.last(), MusicPlayerManager.currentSong?.id)
        MusicPlayerManager.toggleRepeat()
        // The first toggle from the default sets the player to REPEAT_MODE_ONE.
        assertEquals(Player.REPEAT_MODE_ONE, MusicPlayerManager.playerInstance?.repeatMode)
        // Shuffle only picks songs not played yet.
        MusicPlayerManager.toggleShuffle()
        skip(); MusicPlayerManager.playNext(ctx)
        // With shuffle on, next avoids a, b and the last song, all already played.
        assertFalse(MusicPlayerManager.currentSong?.id in listOf("a", "b", ids.last()))
        // History lists the songs played, newest first.
        assertEquals(ids.last(), MusicPlayerManager.musicHistory[1].id)
    }

    @Test
    fun likeAddsToThePlaylistAndUnlikeKeepsIt() {
        val a = song("a")
        MusicPlayerManager.toggleLike(a, ctx)
        assertTrue(MusicPlayerManager.isSongLiked("a"))
        assertTrue(MusicPlayerManager.isSongInPlaylist("a"))
        MusicPlayerManager.toggleLike(a, ctx)
        assertFalse(MusicPlayerManager.isSongLiked("a"))
        // Unliking clears only the liked flag, and the playlist entry stays.
        assertTrue(MusicPlayerManager.isSongInPlaylist("a"))
    }

    @Test
    fun downloadSavesTheSongForOfflinePlay() {
        MusicDownloadManager.downloadSong(ctx, song("ms_hin_1"))
        // Download completion is polled through isSongDownloaded while the main looper is idled.
        waitFor { MusicDownloadManager.isSongDownloaded("ms_hin_1") }
        val saved = MusicDownloadManager.downloadedSongs.single()
        assertTrue(File(saved.localFilePath).length() > 0)
        assertTrue(MusicDownloadManager.toSongItem(saved).streamUrl.startsWith("file://"))
    }

    @Test
    fun notificationButtonsActOnThePlayer() {
        val (a, b) = listOf(song("a"), song("b"))
        // The stand-in's songs last about a second here: repeat keeps one playing while the test looks.
        MusicPlayerManager.toggleRepeat()
        MusicPlayerManager.playSong(ctx, a, listOf(a, b))
        waitFor { MusicPlayerManager.isPlaying }
        // Robolectric's notification manager shadow lets the test read posted notifications.
        val notifications = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        waitFor { notifications.allNotifications.isNotEmpty() }
        // While playing, the three actions must read Previous, Pause and Next, in that order.
        assertEquals(listOf("Previous", "Pause", "Next"), notifications.allNotifications.last().actions.map { it.title.toString() })
        // The receiver is called directly with each action intent, as the system would call it for
        // a button tap.
        MusicNotificationReceiver().onReceive(ctx, Intent(MusicNotificationReceiver.ACTION_PLAY_PAUSE))
        waitFor { !MusicPlayerManager.isPlaying }
        // Clears the throttle, since playSong counted as the last track change.
        skip()
        MusicNotificationReceiver().onReceive(ctx, Intent(MusicNotificationReceiver.ACTION_NEXT))
        assertEquals("b", MusicPlayerManager.currentSong?.id)
        MusicNotificationReceiver().onReceive(ctx, Intent(MusicNotificationReceiver.ACTION_STOP))
        // Stop must remove the notification as well as end playback.
        assertTrue(notifications.allNotifications.isEmpty())
    }
}
