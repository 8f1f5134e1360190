/*
 * Drives My List through the real activity: each test saves history or a watchlist entry through
 * UserRepository, walks Home, Profile, My List, then checks both the screen and what the
 * repository still holds. The helpers wait on visible text, and the splash is passed by advancing
 * the compose clock. Rows are saved in the order a, b, c, and the tests expect the newest, c, to
 * be listed first.
 */
package com.miritro.app.mylist

import com.miritro.app.StandIns
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.miritro.app.MainActivity
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.data.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** My List's jobs through MainActivity: Home -> Profile -> My List, over what UserRepository keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class MyListScreenTest {
    /**
     * Order 0 makes StandIns the outer rule: it is in place before the order-1 rule launches
     * MainActivity and is undone after the activity closes.
     */
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()
    private val ctx get() = rule.activity

    private fun waitFor(text: String, timeout: Long = 20_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun back() = rule.runOnUiThread { ctx.onBackPressedDispatcher.onBackPressed() }

    private fun home() {
        // The compose clock moves only when advanced; if Home is not up yet, 3 s are skipped to
        // get past the splash.
        if (rule.onAllNodesWithText("Live TV").fetchSemanticsNodes().isEmpty()) rule.mainClock.advanceTimeBy(3_000)
        waitFor("Live TV")
    }

    /** Home -> Profile -> My List. */
    private fun openMyList() {
        home()
        click("Profile")
        click("My List")
        waitFor("Watch History")
    }

    /**
     * Saves one entry with mediaId "m_" plus the id, episode 2, and a position of pos out of total
     * milliseconds, the two numbers the row labels are derived from.
     */
    private fun watched(id: String, title: String, pos: Long, total: Long, isSeries: Boolean = false) =
        UserRepository.saveWatchProgress(ctx, WatchHistoryItem(id = id, mediaId = "m_$id", title = title, isSeries = isSeries,
            episodeNumber = 2, lastPositionMs = pos, totalDurationMs = total, streamUrl = "https://cdn.example/$id.mp4"))

    @Test
    fun aWatchedTitleShowsItsTimeLeft_theMenuSharesAndOpensDetails_resumePlaysIt() {
        watched("a", "Kite Runners", 5_000, 0, isSeries = true)
        watched("b", "Monsoon Express", 7_150_000, 7_200_000)
        watched("c", "The Salt Road", 1_800_000, 7_200_000)
        openMyList()
        // The Salt Road: 7,200,000 − 1,800,000 = 5,400,000 ms, which is 1 h 30 m left; Monsoon
        // Express, 50 s short of its end, shows as completed instead.
        rule.onNodeWithText("1h 30m left • 2024", substring = true).assertExists()
        rule.onNodeWithText("Completed • 2024", substring = true).assertExists()
        // Kite Runners has a total of 0, so no time left can be given, and as a series it shows
        // its season and episode.
        rule.onNodeWithText("S1:E2 • Recently watched").assertExists()

        // Index 0 is the newest row, The Salt Road, as the shared text below confirms.
        rule.onAllNodesWithContentDescription("More Options")[0].performClick()
        click("Share Link")
        // The share is started as a chooser, so the intent carrying the text is read from the
        // started activity's EXTRA_INTENT.
        val shared = shadowOf(ctx).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("The Salt Road"))

        rule.onAllNodesWithContentDescription("More Options")[0].performClick()
        click("View Details")
        waitFor("WATCH NOW")
        back()
        waitFor("Watch History")

        // The newest row resumes: the player opens on it.
        rule.onAllNodesWithContentDescription("Resume")[0].performClick()
        rule.waitUntil(20_000) { rule.activity.isPlayerActive }
    }

    @Test
    fun multiSelectDeleteRemovesTheChosenRowsOnly() {
        listOf("a" to "Kite Runners", "b" to "Monsoon Express", "c" to "The Salt Road").forEach { (id, t) ->
            watched(id, t, 60_000, 7_200_000)
        }
        openMyList()
        // Manage turns rows into a selection where tapping a title toggles it; two taps give the
        // count of 2.
        click("Manage")
        click("Kite Runners")
        click("The Salt Road")
        rule.onNodeWithText("2 selected").assertExists()
        click("Remove")
        click("Confirm Delete")
        rule.waitForIdle()
        rule.onNodeWithText("Kite Runners").assertDoesNotExist()
        rule.onNodeWithText("The Salt Road").assertDoesNotExist()
        rule.onNodeWithText("Monsoon Express").assertExists()
        // The repository is checked too, so the deletion must reach storage and not only the list
        // on screen.
        assertEquals(listOf("b"), UserRepository.getWatchHistory(ctx).map { it.id })
    }

    @Test
    fun bothEmptyListsSaySo_aTitleSavedFromDetailShowsInTheSavedList_removeTakesItOut() {
        openMyList()
        rule.onNodeWithText("No watch history yet").assertExists()
        click("Saved List")
        rule.onNodeWithText("Your list is empty").assertExists()

        // Home -> a title's Detail -> MY LIST, then back to My List's saved list.
        rule.onAllNodesWithText("Home").onFirst().performClick()
        waitFor("The Salt Road")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        waitFor("MY LIST")
        click("MY LIST")
        waitFor("IN MY LIST")
        back()
        click("Profile")
        click("My List")
        click("Saved List")
        waitFor("The Salt Road")
        // With one saved title there is exactly one Remove button, which
        // onNodeWithContentDescription requires.
        rule.onNodeWithContentDescription("Remove").performClick()
        rule.onNodeWithText("Your list is empty").assertExists()
        assertEquals(emptyList<MediaItem>(), UserRepository.getWatchlist(ctx))
    }
}
