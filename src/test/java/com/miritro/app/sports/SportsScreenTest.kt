package com.miritro.app.sports

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miritro.app.MainActivity
import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.data.scraper.SportsEngine
import com.miritro.app.ui.sports.SportsScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Expires SportsEngine's one-minute cache, so each test reads the feeds. */
fun expireSportsCache() = SportsEngine::class.java.getDeclaredField("lastCacheTime").run { isAccessible = true; setLong(null, 0L) }

/**
 * Sports against the stand-in feeds. Home is still a placeholder in this tree (no bottom bar, no live
 * sports row), so MainActivity can't reach Sports yet: the screen is composed in MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
class SportsScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val played = mutableListOf<Pair<SportMatchItem, String>>()

    @Before
    fun setUp() {
        stubs.StubServer.start()
        expireSportsCache()
    }

    private fun sports() = rule.runOnUiThread { rule.activity.setContent {
        SportsScreen(onPlayMatch = { m, url -> played += m to url }, onNavigateToHome = {}, onNavigateToExplore = {},
            onNavigateToDownloads = {}, onNavigateToMyList = {}, onNavigateToProfile = {})
    } }

    private fun waitFor(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsTheFeedsMatchesAChipNarrowsThemAndALiveMatchPlaysItsStream() {
        sports()
        waitFor("Mumbai Mavericks vs Chennai Chargers")
        rule.onNodeWithText("🏀 Basketball").performClick()
        rule.onNodeWithText("Lakers vs Celtics").assertExists()
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").assertDoesNotExist()
        rule.onNodeWithText("🔥 All").performClick()
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").performClick()
        val (match, url) = played.single()
        assertEquals("https://feed-primary.example/live/p-101/hindi/720p.m3u8", url)
        assertEquals(setOf("HINDI", "ENGLISH"), match.streamsByLanguage.keys)
    }

    @Test
    fun withThePrimaryFeedDownTheFallbackFeedsMatchesShow() {
        stubs.SportsFeeds.down += "feed-primary.example"
        sports()
        waitFor("Pearl Coast Open Final Round")
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").assertDoesNotExist()
        rule.onNodeWithText("Pearl Coast Open Final Round").performClick()
        assertEquals("https://feed-drm.example/live/d-201/720.m3u8", played.single().second)
    }
}
