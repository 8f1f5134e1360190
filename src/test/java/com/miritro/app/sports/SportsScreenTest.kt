package com.miritro.app.sports

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miritro.app.MainActivity
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.SportsEngine
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Expires SportsEngine's one-minute cache, so each test reads the feeds. */
fun expireSportsCache() = SportsEngine::class.java.getDeclaredField("lastCacheTime").run { isAccessible = true; setLong(null, 0L) }

/** Sports through MainActivity, from the bottom bar and from Home's live sports row, over the stand-in feeds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class SportsScreenTest {
    @get:Rule(order = 0)
    val standIns = object : ExternalResource() {
        override fun before() {
            stubs.StubServer.start()
            // A song an earlier test left loaded keeps the mini-player animating: Compose never idles.
            com.miritro.app.music.resetMusic()
            UserRepository.hasShownWelcomeInSession = true
            expireSportsCache()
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
    fun fromTheBottomBar_listsTheFeedsMatches_aChipNarrowsThem_aLiveMatchPlays() {
        openHome()
        rule.onNodeWithText("Sports").performClick()
        waitFor("Mumbai Mavericks vs Chennai Chargers")
        rule.onNodeWithText("🏀 Basketball").performClick()
        rule.onNodeWithText("Lakers vs Celtics").assertExists()
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").assertDoesNotExist()
        rule.onNodeWithText("🔥 All").performClick()
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").performClick()
        rule.waitUntil(10_000) { rule.activity.isPlayerActive }
    }

    @Test
    fun fromHomesLiveSportsRow_withThePrimaryFeedDown_theFallbackFeedsMatchesShow() {
        stubs.SportsFeeds.down += "feed-primary.example"
        openHome()
        val header = "\uD83D\uDD34 Live Sports & Matches"
        waitFor(header)
        seeAllOf(header)
        waitFor("Pearl Coast Open Final Round")
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").assertDoesNotExist()
        rule.onNodeWithText("Pearl Coast Open Final Round").performClick()
        rule.waitUntil(10_000) { rule.activity.isPlayerActive }
    }
}
