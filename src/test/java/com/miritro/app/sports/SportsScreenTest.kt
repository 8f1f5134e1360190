/*
 * Opens Sports from the bottom bar and from Home's live sports row, and checks which feed's
 * matches are listed, that a sport chip filters them, and that a chosen match starts playing.
 */
package com.miritro.app.sports

import com.miritro.app.StandIns
import com.miritro.app.waitForText
import com.miritro.app.openHome
import com.miritro.app.seeAllOf
import com.miritro.app.waitUntilPlaying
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
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sports through MainActivity, from the bottom bar and from Home's live sports row, over the stand-in feeds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class SportsScreenTest {
    @get:Rule(order = 0)
    val standIns = StandIns { UserRepository.hasShownWelcomeInSession = true }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = rule.waitForText(text, timeout = 20_000)

    @Test
    fun fromTheBottomBar_listsTheFeedsMatches_aChipNarrowsThem_aLiveMatchPlays() {
        rule.openHome()
        rule.onNodeWithText("Sports").performClick()
        waitFor("Mumbai Mavericks vs Chennai Chargers")
        // The basketball chip hides the cricket match; All brings it back before it is tapped.
        rule.onNodeWithText("🏀 Basketball").performClick()
        rule.onNodeWithText("Lakers vs Celtics").assertExists()
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").assertDoesNotExist()
        rule.onNodeWithText("🔥 All").performClick()
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").performClick()
        rule.waitUntilPlaying()
    }

    @Test
    fun fromHomesLiveSportsRow_withThePrimaryFeedDown_theFallbackFeedsMatchesShow_oneOfThemPlays() {
        // Marked down before Home loads, so both Home's row and its full list are read from a
        // fallback feed.
        stubs.SportsFeeds.down += "feed-primary.example"
        rule.openHome()
        val header = "\uD83D\uDD34 Live Sports & Matches"
        waitFor(header)
        // Opens the full list under that row header.
        rule.seeAllOf(header)
        waitFor("Pearl Coast Open Final Round")
        rule.onNodeWithText("Mumbai Mavericks vs Chennai Chargers").assertDoesNotExist()
        rule.onNodeWithText("Pearl Coast Open Final Round").performClick()
        rule.waitUntilPlaying()
    }
}
