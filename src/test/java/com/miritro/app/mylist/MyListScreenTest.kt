package com.miritro.app.mylist

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miritro.app.MainActivity
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.mylist.MyListScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * My List's jobs. MainActivity can't reach the screen yet (Home and Profile are placeholders in this
 * tree), so each test composes MyListScreen directly in MainActivity, with the lambdas MiriTroApp passes
 * replaced by recorders.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MyListScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val played = mutableListOf<Pair<String, Long>>()
    private val opened = mutableListOf<MediaItem>()
    private val ctx get() = rule.activity

    private fun history(id: String, title: String, pos: Long, total: Long, isSeries: Boolean = false) =
        WatchHistoryItem(id = id, mediaId = "m_$id", title = title, isSeries = isSeries, episodeNumber = 2,
            lastPositionMs = pos, totalDurationMs = total, streamUrl = "https://cdn.example/$id.mp4")

    @Before
    fun setUp() {
        // UserRepository is an object: its flows outlive one test's preferences.
        UserRepository.clearWatchHistory(ctx)
        UserRepository.getWatchlist(ctx).forEach { UserRepository.removeFromWatchlist(ctx, it.id) }
    }

    private fun show() {
        rule.runOnUiThread {
            ctx.setContent {
                MyListScreen(
                    onMediaClick = { opened += it },
                    onPlayDirectWithSeek = { url, _, _, seek -> played += url to seek },
                    onNavigateToHome = {}, onNavigateToExplore = {}, onNavigateToSports = {},
                    onNavigateToDownloads = {}, onNavigateToProfile = {}, onNavigateToSearch = {}
                )
            }
        }
        rule.waitForIdle()
    }

    @Test
    fun aWatchedTitleShowsItsTimeLeftAndResumesWhereItStopped() {
        UserRepository.saveWatchProgress(ctx, history("a", "Kite Runners", 5_000, 0, isSeries = true))
        UserRepository.saveWatchProgress(ctx, history("b", "Monsoon Express", 7_150_000, 7_200_000))
        UserRepository.saveWatchProgress(ctx, history("c", "The Salt Road", 1_800_000, 7_200_000))
        show()
        rule.onNodeWithText("1h 30m left • 2024", substring = true).assertExists()
        rule.onNodeWithText("Completed • 2024", substring = true).assertExists()
        rule.onNodeWithText("S1:E2 • Recently watched").assertExists()
        rule.onAllNodesWithContentDescription("Resume")[0].performClick()
        assertEquals(listOf("https://cdn.example/c.mp4" to 1_800_000L), played)
    }

    @Test
    fun theMenuResumesSharesAndOpensDetails() {
        UserRepository.saveWatchProgress(ctx, history("c", "The Salt Road", 1_800_000, 7_200_000))
        show()
        rule.onNodeWithContentDescription("More Options").performClick()
        rule.onNodeWithText("Resume Playback").performClick()
        assertEquals(listOf("https://cdn.example/c.mp4" to 1_800_000L), played)

        rule.onNodeWithContentDescription("More Options").performClick()
        rule.onNodeWithText("Share Link").performClick()
        val chooser = shadowOf(ctx).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(true, shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("The Salt Road"))

        rule.onNodeWithContentDescription("More Options").performClick()
        rule.onNodeWithText("View Details").performClick()
        assertEquals(listOf("m_c"), opened.map { it.id })
    }

    @Test
    fun multiSelectDeleteRemovesTheChosenRowsOnly() {
        listOf("a" to "Kite Runners", "b" to "Monsoon Express", "c" to "The Salt Road").forEach { (id, t) ->
            UserRepository.saveWatchProgress(ctx, history(id, t, 60_000, 7_200_000))
        }
        show()
        rule.onNodeWithText("Manage").performClick()
        rule.onNodeWithText("Kite Runners").performClick()
        rule.onNodeWithText("The Salt Road").performClick()
        rule.onNodeWithText("2 selected").assertExists()
        rule.onNodeWithText("Remove").performClick()
        rule.onNodeWithText("Confirm Delete").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Kite Runners").assertDoesNotExist()
        rule.onNodeWithText("The Salt Road").assertDoesNotExist()
        rule.onNodeWithText("Monsoon Express").assertExists()
        assertEquals(listOf("b"), UserRepository.getWatchHistory(ctx).map { it.id })
    }

    @Test
    fun theSavedListPlaysAndRemovesAndBothEmptyListsSaySo() {
        show()
        rule.onNodeWithText("No watch history yet").assertExists()
        UserRepository.addToWatchlist(ctx, MediaItem("s1", "Kite Runners", isSeries = true, targetUrl = "https://rogmovies.onl/kite/"))
        rule.onNodeWithText("Saved List").performClick()
        rule.onNodeWithText("Web Series • 2024").assertExists()
        rule.onNodeWithContentDescription("Play").performClick()
        assertEquals(listOf("https://rogmovies.onl/kite/" to 0L), played)
        rule.onNodeWithContentDescription("Remove").performClick()
        rule.onNodeWithText("Your list is empty").assertExists()
        rule.onAllNodesWithContentDescription("Remove").assertCountEquals(0)
        assertEquals(emptyList<MediaItem>(), UserRepository.getWatchlist(ctx))
    }
}
