package com.miritro.app.player

import com.miritro.app.StandIns
import com.miritro.app.playerView
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.getOrNull
import com.miritro.app.MainActivity
import com.miritro.app.data.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The player as MiriTroApp opens it: from Detail, Home's continue-watching row, Live TV and Sports, over the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class CinePlayerTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    // Effects resume on the main thread, as in the app (the test's own dispatcher would resume them on IO threads, where toasts fail).
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    val rule = createAndroidComposeRule<MainActivity>(effectContext = kotlinx.coroutines.Dispatchers.Main)

    /** A player left playing would keep writing state into the next test's frames. */
    @org.junit.After
    fun stopThePlayer() { rule.runOnUiThread { rule.playerView()?.player?.stop() } }

    /** ExoPlayer reports on the main looper, which Robolectric runs only when idled. */
    private fun waitUntil(condition: () -> Boolean) = try { rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); condition() } } catch (e: Throwable) {
        println("DEBUG playing=" + playing() + " texts=" + rule.onAllNodes(SemanticsMatcher("any") { true }, useUnmergedTree = true).fetchSemanticsNodes().mapNotNull { it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text)?.joinToString() ?: it.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription)?.joinToString() })
        throw e
    }
    private fun waitFor(text: String, substring: Boolean = false) =
        waitUntil { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    private fun waitReady() = waitUntil { rule.playerView()?.player?.playbackState == androidx.media3.common.Player.STATE_READY }
    private fun click(text: String, substring: Boolean = false) = rule.onAllNodesWithText(text, substring = substring).onFirst().performClick()

    /** The stream the player's view shows. */
    private fun playing(): String? = rule.playerView()?.player?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun home() { rule.mainClock.advanceTimeBy(3_000); waitFor("Live TV") }

    private fun openDetail(title: String) {
        home()
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(title)
        val result = hasText(title, substring = true) and hasClickAction() and !hasSetTextAction()
        waitUntil { rule.onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(result).onFirst().performClick()
        waitFor("WATCH NOW")
    }

    @Test
    fun watchNowPlaysTheResolvedStream_theQualityMenuSwitches_aRightSideDragRaisesTheVolume_backCloses() {
        openDetail("Monsoon Express")
        click("WATCH NOW")
        waitReady()
        assertTrue(playing()!!.startsWith("https://pub-miritro.r2.dev/Monsoon.Express.2025.Hindi."))
        val first = playing()
        click("Quality:", substring = true)
        waitFor("720p HD")
        val other = if (first!!.contains(".720p.")) "1080p" else "720p"
        click(if (other == "720p") "720p HD" else "1080p FHD")
        waitUntil { playing()!!.startsWith("https://pub-miritro.r2.dev/Monsoon.Express.2025.Hindi.$other.") }
        waitReady()
        // A slow upward drag on the right half raises the volume, though each event moves less than a step.
        val audio = rule.activity.getSystemService(android.media.AudioManager::class.java)!!
        val volume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC)
        rule.onRoot().performTouchInput { swipe(Offset(width * 0.85f, height * 0.65f), Offset(width * 0.85f, height * 0.35f), 2_000) }
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > volume)
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("WATCH NOW")
        assertEquals(null, rule.playerView())
    }

    @Test
    fun theEpisodeDrawerSwitchesEpisode() {
        home()
        waitFor("Kite Runners Season 1")
        rule.onAllNodesWithText("Kite Runners Season 1").onLast().performClick()
        waitFor("Season 1")
        waitFor("E1 •", substring = true)
        click("E1 •", substring = true)
        waitUntil { playing()?.contains("S01E01") == true }
        click("Episodes")
        waitFor("Episode 2")
        click("Episode 2")
        waitUntil { playing()?.contains("S01E02") == true }
        rule.onNodeWithText("S1 E2", substring = true).assertExists()
    }

    @Test
    fun thePositionIsSavedAndContinueWatchingResumesFromIt() {
        openDetail("Monsoon Express")
        click("WATCH NOW")
        waitReady()
        repeat(3) { rule.onNodeWithContentDescription("Forward 10 seconds").performClick() }
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("WATCH NOW")
        val saved = UserRepository.getContinueWatching(rule.activity).single().lastPositionMs
        assertTrue(saved >= 30_000L)
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("⏱ Continue Watching")
        click("Monsoon Express")
        waitUntil { (rule.playerView()?.player?.currentPosition ?: 0L) >= saved }
    }

    @Test
    fun minimizeShowsTheScreenBehind_restoreBringsThePlayerBack() {
        openDetail("Monsoon Express")
        click("WATCH NOW")
        waitReady()
        rule.onNodeWithContentDescription("Minimize").performClick()
        waitFor("WATCH NOW")
        assertTrue(playing()!!.startsWith("https://pub-miritro.r2.dev/Monsoon.Express."))
        rule.onNodeWithContentDescription("Restore Player").performClick()
        waitUntil { rule.onAllNodesWithText("WATCH NOW").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("Forward 10 seconds").assertExists()
    }

    @Test
    fun liveTvChannelListSwitchesChannel_aFailingChannelMovesToItsBackup() {
        home()
        click("Live TV")
        waitFor("Star Plus HD")
        click("Star Plus HD")
        // Its own stream's host can't be reached: the player moves to the channel's backup.
        waitUntil { playing()?.endsWith("/STARPLUS/index.m3u8") == true }
        click("Channels")
        click("Colors HD")
        waitUntil { playing()?.contains("/smil:colorsaudev.smil/") == true }
    }

    @Test
    fun aSportsMatchsCommentaryLanguageSwitchesItsStream() {
        home()
        click("Sports")
        waitFor("Mumbai Mavericks", substring = true)
        click("Mumbai Mavericks", substring = true)
        waitUntil { playing() == "https://feed-primary.example/live/p-101/hindi/720p.m3u8" }
        click("Commentary:", substring = true)
        click("ENGLISH")
        waitUntil { playing() == "https://feed-primary.example/live/p-101/english/auto.m3u8" }
    }
}
