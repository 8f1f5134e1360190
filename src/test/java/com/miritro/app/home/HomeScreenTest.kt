package com.miritro.app.home

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onAllNodesWithText
import com.miritro.app.MainActivity
import com.miritro.app.data.repository.UserRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home, Detail and the Live TV tab through MainActivity, over the stand-ins' data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class HomeScreenTest {
    // The stand-ins start before the activity, which asks the backend at once.
    @get:Rule(order = 0)
    val standIns = object : ExternalResource() { override fun before() = stubs.StubServer.start() }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openHome() {
        rule.mainClock.advanceTimeBy(3_000)
        waitFor("See All")
    }

    private fun search(query: String) {
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
    }

    @Test
    fun homeShowsTheMirrorsRows_aTitleOpensDetail_watchNowOpensThePlayer() {
        openHome()
        waitFor("The Salt Road")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        waitFor("WATCH NOW")
        waitFor("Storyline")
        rule.onNodeWithText("WATCH NOW").performClick()
        waitFor("Player: The Salt Road")
    }

    @Test
    fun myListTogglesTheWatchlist() {
        openHome()
        waitFor("The Salt Road")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        waitFor("MY LIST")
        rule.onNodeWithText("MY LIST").performClick()
        waitFor("IN MY LIST")
        assertTrue(UserRepository.getWatchlist(rule.activity).any { it.title == "The Salt Road" })
        rule.onNodeWithText("IN MY LIST").performClick()
        waitFor("MY LIST")
        assertFalse(UserRepository.getWatchlist(rule.activity).any { it.title == "The Salt Road" })
    }

    @Test
    fun searchFindsATitleAndSaysWhenNothingMatches() {
        openHome()
        search("Monsoon Express")
        waitFor("Monsoon Express")
        rule.onNode(hasSetTextAction()).performTextReplacement("qqzzxx")
        waitFor("No results for \"qqzzxx\"")
    }

    @Test
    fun aSeriesShowsItsSeasonsAndAnEpisodePlays() {
        openHome()
        search("Kite Runners")
        val result = hasText("Kite Runners", substring = true) and hasClickAction() and !hasSetTextAction()
        rule.waitUntil(20_000) { rule.onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(result).onFirst().performClick()
        waitFor("Season 1")
        waitFor("E1 •", substring = true)
        rule.onAllNodesWithText("E1 •", substring = true).onFirst().performClick()
        waitFor("Player:", substring = true)
    }

    @Test
    fun liveTvTabListsTheBackendsChannels_chipsFilterThem_aTapPlays() {
        openHome()
        rule.onNodeWithText("Live TV").performClick()
        waitFor("Kids & Cartoons")
        rule.onNodeWithText("Kids & Cartoons").performClick()
        waitFor("Sony Yay! (Kids)")
        rule.onNodeWithText("Tamil").performClick()
        waitFor("Paper Boat Toons")
        assertTrue(rule.onAllNodesWithText("Sony Yay! (Kids)").fetchSemanticsNodes().isEmpty())
        rule.onNodeWithText("Paper Boat Toons").performClick()
        waitFor("Player: Paper Boat Toons")
    }
}
