/*
 * Drives the Music tab inside MainActivity on a phone-sized screen: the feed, the mini and full
 * players, albums, search and offline downloads. Actions go through Compose, while results are
 * read from the MusicPlayerManager and MusicDownloadManager singletons. Their state changes on the
 * main looper, so until() idles it on each poll. The @After stop runs on the UI thread after every
 * test, including failed ones.
 */
package com.miritro.app.music

import com.miritro.app.StandIns
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.media3.common.Player
import com.miritro.app.MainActivity
import com.miritro.app.player.MusicDownloadManager
import com.miritro.app.player.MusicPlayerManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home's Music tab through MainActivity, over the backend's music stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MusicTabTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** A playing player keeps writing state: the next test would never see Compose idle. */
    @After
    fun stopMusic() = rule.runOnUiThread { MusicPlayerManager.stop() }

    /**
     * Matches by substring, so partial labels such as OFFLINE SONGS (1) still count.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Limits a control to the full player, which is shown as a dialog, so a same-named control
     * outside it is not picked.
     */
    private fun inPlayer(description: String) = rule.onNode(hasContentDescription(description) and hasAnyAncestor(isDialog()))

    /** Engine state changes on the main looper: idle it while waiting. */
    private fun until(cond: () -> Boolean) = rule.waitUntil(10_000) { idleMain(); cond() }

    private fun openMusic() {
        // Advances the compose test clock 3 s, then waits for the Live TV label before opening the
        // Music tab.
        rule.mainClock.advanceTimeBy(3_000)
        waitFor("Live TV")
        rule.onNodeWithText("Music").performClick()
        // TOP & TRENDING marks the music feed as loaded.
        waitFor("TOP & TRENDING")
    }

    private fun search(query: String) = rule.onNode(hasSetTextAction()).performTextInput(query)

    @Test
    fun theFeedPlaysASong_theMiniPlayerOpensTheFullPlayer_itsControlsActOnTheEngine() {
        openMusic()
        // The feed is the scrollable list that holds the song (the tabs above scroll too).
        rule.waitUntil(10_000) {
            val lists = rule.onAllNodes(hasScrollAction())
            // Tries each scrollable node in turn. Scrolling a list that lacks the song throws, so
            // runCatching keeps the search going until one list succeeds.
            lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(hasText("Raat Ki Rani")) }.isSuccess }
        }
        // ExoPlayer loads the song's stream from the stand-in and plays it; a listener sees it, as the song may end between two looks.
        var played = ""
        // The player is captured before the tap so a listener can be attached ahead of playback.
        val player = MusicPlayerManager.playerInstance!!
        rule.runOnUiThread {
            player.addListener(object : Player.Listener {
                // Records only the first media id that starts playing, and the listener is added
                // on the UI thread.
                override fun onIsPlayingChanged(isPlaying: Boolean) { if (isPlaying && played.isEmpty()) played = player.currentMediaItem?.mediaId ?: "" }
            })
        }
        rule.onNodeWithText("Raat Ki Rani").performClick()
        until { played.isNotEmpty() }
        assertEquals("ms_hin_2", played)

        // The mini-player shows it; a tap on its card opens the full player.
        val card = hasClickAction() and hasAnyDescendant(hasContentDescription("Album Tracks"))
        // The card is the clickable node that holds Album Tracks, and a touch at 30% across and
        // halfway down it opens the full player.
        rule.onNode(card).performTouchInput { click(Offset(width * 0.3f, height / 2f)) }
        waitFor("NOW PLAYING")
        // The stand-in's songs last seconds: repeat keeps the one playing, like and next act on it.
        inPlayer("Repeat").performClick()
        assertEquals(Player.REPEAT_MODE_ONE, MusicPlayerManager.playerInstance?.repeatMode)
        val song = MusicPlayerManager.currentSong!!.id
        inPlayer("Like").performClick()
        assertTrue(MusicPlayerManager.isSongLiked(song))
        // The expected next song is the queue entry right after the current one, read before the
        // tap.
        val next = MusicPlayerManager.queue[MusicPlayerManager.queue.indexOfFirst { it.id == song } + 1].id
        Thread.sleep(510) // next/previous take one call per 500 ms (the last track change counts)
        inPlayer("Next").performClick()
        until { MusicPlayerManager.currentSong?.id == next }
    }

    @Test
    fun allAlbumsAndASearchsAlbumRowOpenTheAlbum_itsTracksPlay() {
        openMusic()
        // The stand-in's songs last about a second here: repeat keeps one playing while the test looks.
        MusicPlayerManager.toggleRepeat()
        rule.onNodeWithText("All Albums").performClick()
        waitFor("Punjab Roads")
        // The sheet's card (the feed's row holds one too), by its click action: a touch on the sheet at times went unseen here.
        rule.onNode(hasText("Punjab Roads") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Tractor Beat")
        rule.onNodeWithText("Tractor Beat").performClick()
        // The track must be both playing and the Punjabi album's second song.
        until { MusicPlayerManager.isPlaying && MusicPlayerManager.currentSong?.id == "ms_pun_2" }

        // Back leaves the album so the search field is reachable again.
        rule.onNodeWithContentDescription("Back").performClick()
        search("City")
        waitFor("City Lights")
        rule.onNodeWithText("City Lights").performClick()
        waitFor("Play All")
        rule.onNodeWithText("Play All").performClick()
        until { MusicPlayerManager.currentSong?.id == "ms_hin_4" && MusicPlayerManager.isPlaying }
    }

    @Test
    fun aSongDownloadedFromItsOptions_isListedInDownloads_playsOffline_andIsDeleted() {
        openMusic()
        search("Tractor")
        waitFor("Tractor Beat")
        rule.onNodeWithContentDescription("Options").performClick()
        // Download is taken from inside the options dialog, so other Download labels on screen do
        // not match.
        rule.onNode(hasText("Download") and hasAnyAncestor(isDialog())).performClick()
        until { MusicDownloadManager.isSongDownloaded("ms_pun_2") }

        // Music's own nav, not the app bar's Downloads tab.
        rule.onNode(hasText("Downloads") and !isSelectable()).performClick()
        waitFor("OFFLINE SONGS (1)")
        // The saved file's path is captured now so its deletion can be checked later.
        val file = java.io.File(MusicDownloadManager.downloadedSongs[0].localFilePath)
        // The stand-in's songs last about a second here: repeat keeps one playing while the test looks.
        MusicPlayerManager.toggleRepeat()
        rule.onNodeWithText("Tractor Beat").performClick()
        until { MusicPlayerManager.isPlaying }
        assertEquals("file://$file", MusicPlayerManager.currentSong?.streamUrl)

        rule.onNodeWithContentDescription("Remove").performClick()
        waitFor("No downloaded songs yet")
        // Remove deletes the file on disk, not just the row.
        assertFalse(file.exists())
    }
}
