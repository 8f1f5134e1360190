/*
 * Runs Explore inside MainActivity in a tall 1400x2000 dp layout, reached both from a Home row's
 * See All and from the bottom bar. The shared helpers openHome, seeAllOf and waitForText drive
 * navigation. UserRepository's search history is read back to check what the screen saved and
 * removed. The StandIns block marks the welcome as already shown this session, so no popup covers
 * Home.
 */
package com.miritro.app.explore

import com.miritro.app.StandIns
import com.miritro.app.waitForText
import com.miritro.app.openHome
import com.miritro.app.seeAllOf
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
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Explore through MainActivity: from Home's "see all" and from the bottom bar, over the stand-in mirrors. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class ExploreScreenTest {
    @get:Rule(order = 0)
    val standIns = StandIns { UserRepository.hasShownWelcomeInSession = true }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = rule.waitForText(text, timeout = 20_000)

    @Test
    fun seeAllFromHomeOpensExploreOnThatCategory() {
        rule.openHome()
        val header = "📺 Web Series & Originals"
        // Scrolls the list that holds See All buttons until the Web Series header is composed,
        // since that header may start off screen.
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("See All"))).performScrollToNode(hasText(header))
        rule.seeAllOf(header)
        waitFor("Dhaba Nights Season 2")
        rule.onNodeWithText("Web Series & Originals", substring = true).assertExists()
        // Monsoon Express is a popular movie, not a series, so its absence shows the list is
        // narrowed to the category.
        rule.onNodeWithText("Monsoon Express").assertDoesNotExist()
    }

    @Test
    fun searchKeepsTheQuery_itsChipRerunsIt_itsIconDeletesIt_noMatchSaysSo_aResultOpensDetail() {
        // History is cleared first so earlier searches cannot upset the exact list check below.
        UserRepository.clearSearchHistory(rule.activity)
        rule.openHome()
        rule.onNodeWithText("Explore").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("salt road")
        waitFor("The Salt Road")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        waitFor("WATCH NOW")
        // Opening a result saves the query exactly as typed.
        assertEquals(listOf("salt road"), UserRepository.getSearchHistory(rule.activity))

        // Back comes to a fresh Explore, the query kept as a history chip.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("salt road")
        // Text has next to no width under Robolectric, so a touch lands in the delete icon's 48dp target: use the chip's click action.
        rule.onNodeWithText("salt road").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("The Salt Road")
        rule.onNodeWithContentDescription("Clear search").performClick()
        // Clearing the field brings back the history chips. The chip's Remove icon deletes the
        // entry from the screen and from stored history, as the next two checks confirm.
        rule.onNodeWithContentDescription("Remove").performClick()
        rule.onNodeWithText("salt road").assertDoesNotExist()
        assertEquals(emptyList<String>(), UserRepository.getSearchHistory(rule.activity))

        rule.onNode(hasSetTextAction()).performTextInput("Qwxzv Nowhere")
        // A query that no title contains yields the quoted no-results message.
        waitFor("No results for \"Qwxzv Nowhere\"")
    }
}
