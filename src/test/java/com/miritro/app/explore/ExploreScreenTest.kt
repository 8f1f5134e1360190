package com.miritro.app.explore

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.miritro.app.MainActivity
import com.miritro.app.data.repository.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Explore through MainActivity: from Home's "see all" and from the bottom bar, over the stand-in mirrors. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class ExploreScreenTest {
    @get:Rule(order = 0)
    val standIns = object : ExternalResource() {
        override fun before() {
            stubs.StubServer.start()
            // A song an earlier test left loaded keeps the mini-player animating: Compose never idles.
            com.miritro.app.music.resetMusic()
            UserRepository.hasShownWelcomeInSession = true
        }
        // Outages, domains and the home feed a test changed don't reach the next test.
        override fun after() {
            stubs.StubServer.start()
            com.miritro.app.data.scraper.MiritroEngine.cachedHomeData = null
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openHome() {
        rule.mainClock.advanceTimeBy(3_000)
        waitFor("See All")
    }

    /** Taps the "See All" on the header's line (the rows' semantics are flat: every header is a sibling of every "See All"). */
    private fun seeAllOf(header: String) {
        val y = rule.onNodeWithText(header).fetchSemanticsNode().boundsInRoot.center.y
        val node = rule.onAllNodesWithText("See All").fetchSemanticsNodes().minBy { kotlin.math.abs(it.boundsInRoot.center.y - y) }
        rule.onNode(androidx.compose.ui.test.SemanticsMatcher("See All of $header") { it.id == node.id }).performClick()
    }

    @Test
    fun seeAllFromHomeOpensExploreOnThatCategory() {
        openHome()
        val header = "📺 Web Series & Originals"
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("See All"))).performScrollToNode(hasText(header))
        seeAllOf(header)
        waitFor("Dhaba Nights Season 2")
        rule.onNodeWithText("Web Series & Originals", substring = true).assertExists()
        rule.onNodeWithText("Monsoon Express").assertDoesNotExist()
    }

    @Test
    fun searchKeepsTheQuery_itsChipRerunsIt_itsIconDeletesIt_noMatchSaysSo_aResultOpensDetail() {
        UserRepository.clearSearchHistory(rule.activity)
        openHome()
        rule.onNodeWithText("Explore").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("salt road")
        waitFor("The Salt Road")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        waitFor("WATCH NOW")
        assertEquals(listOf("salt road"), UserRepository.getSearchHistory(rule.activity))

        // Back comes to a fresh Explore, the query kept as a history chip.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("salt road")
        // Text has next to no width under Robolectric, so a touch lands in the delete icon's 48dp target: use the chip's click action.
        rule.onNodeWithText("salt road").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("The Salt Road")
        rule.onNodeWithContentDescription("Clear search").performClick()
        rule.onNodeWithContentDescription("Remove").performClick()
        rule.onNodeWithText("salt road").assertDoesNotExist()
        assertEquals(emptyList<String>(), UserRepository.getSearchHistory(rule.activity))

        rule.onNode(hasSetTextAction()).performTextInput("Qwxzv Nowhere")
        waitFor("No results for \"Qwxzv Nowhere\"")
    }
}
