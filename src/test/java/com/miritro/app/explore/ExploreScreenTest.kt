package com.miritro.app.explore

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.miritro.app.MainActivity
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.ui.explore.ExploreScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Explore against the stand-in mirrors. Home is still a placeholder in this tree (no "see all", no
 * bottom bar), so MainActivity can't reach Explore yet: the screen is composed in MainActivity with
 * MiriTroApp's arguments.
 */
@RunWith(RobolectricTestRunner::class)
class ExploreScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val opened = mutableListOf<MediaItem>()

    @Before
    fun setUp() {
        stubs.StubServer.start()
        MiritroEngine.vegaBaseUrl = "https://new3.vegamovies.futbol"
        MiritroEngine.rogBaseUrl = "https://rogmovies.onl"
        MiritroEngine.isVegaHealthy = true
        MiritroEngine.isRogHealthy = true
        MiritroEngine.cachedHomeData = null
        UserRepository.clearSearchHistory(rule.activity)
    }

    private fun explore(category: String = "All", title: String = "") = rule.runOnUiThread { rule.activity.setContent {
        ExploreScreen(onMediaClick = { opened += it }, onPlayDirect = { _, _ -> }, onNavigateToHome = {}, onNavigateToSports = {},
            onNavigateToDownloads = {}, onNavigateToMyList = {}, onNavigateToProfile = {}, onBack = {},
            initialCategory = category, initialTitle = title)
    } }

    private fun waitFor(text: String) = rule.waitUntil(30_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun seeAllFromHomeShowsThatCategorysTitles() {
        explore("Web Series", "Web Series & Originals")
        waitFor("Dhaba Nights Season 2")
        rule.onNodeWithText("Web Series & Originals").assertExists()
        rule.onNodeWithText("Monsoon Express").assertDoesNotExist()
    }

    @Test
    fun searchListsATitleKeepsTheQueryAndItsChipRerunsOrIsDeleted() {
        explore()
        rule.onNode(hasSetTextAction()).performTextInput("salt road")
        waitFor("The Salt Road")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        assertEquals("The Salt Road", opened.single().title)
        assertEquals(listOf("salt road"), UserRepository.getSearchHistory(rule.activity))

        rule.onNodeWithContentDescription("Clear search").performClick()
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
