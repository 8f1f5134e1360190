package com.miritro.app.music

import com.miritro.app.StandIns
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.media3.common.Player
import com.miritro.app.MainActivity
import com.miritro.app.player.MusicPlayerManager
import org.junit.After
import org.junit.Assert.assertEquals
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

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun inPlayer(description: String) = rule.onNode(hasContentDescription(description) and hasAnyAncestor(isDialog()))

    /** Engine state changes on the main looper: idle it while waiting. */
    private fun until(cond: () -> Boolean) = rule.waitUntil(10_000) { idleMain(); cond() }

    @Test
    fun theFeedPlaysASong_theMiniPlayerOpensTheFullPlayer_itsControlsActOnTheEngine() {
        rule.mainClock.advanceTimeBy(3_000)
        waitFor("Live TV")
        rule.onNodeWithText("Music").performClick()
        waitFor("TOP & TRENDING")
        // The feed is the scrollable list that holds the song (the tabs above scroll too).
        rule.waitUntil(10_000) {
            val lists = rule.onAllNodes(hasScrollAction())
            lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(hasText("Raat Ki Rani")) }.isSuccess }
        }
        rule.onNodeWithText("Raat Ki Rani").performClick()
        // ExoPlayer loads the song's stream from the stand-in and plays it.
        until { MusicPlayerManager.isPlaying }
        assertEquals("ms_hin_2", MusicPlayerManager.currentSong?.id)

        // The mini-player shows it; a tap on its card opens the full player.
        val card = hasClickAction() and hasAnyDescendant(hasContentDescription("Album Tracks"))
        rule.onNode(card).performTouchInput { click(Offset(width * 0.3f, height / 2f)) }
        waitFor("NOW PLAYING")
        // The stand-in's songs last seconds: repeat keeps the one playing, like and next act on it.
        inPlayer("Repeat").performClick()
        assertEquals(Player.REPEAT_MODE_ONE, MusicPlayerManager.playerInstance?.repeatMode)
        val song = MusicPlayerManager.currentSong!!.id
        inPlayer("Like").performClick()
        assertTrue(MusicPlayerManager.isSongLiked(song))
        val next = MusicPlayerManager.queue[MusicPlayerManager.queue.indexOfFirst { it.id == song } + 1].id
        Thread.sleep(510) // next/previous take one call per 500 ms (the last track change counts)
        inPlayer("Next").performClick()
        until { MusicPlayerManager.currentSong?.id == next }
    }
}
