package com.miritro.app.home

import com.miritro.app.StandIns
import com.miritro.app.waitForText
import com.miritro.app.shown
import com.miritro.app.openHome
import com.miritro.app.measureAfterLayoutAsADrawWould
import com.miritro.app.waitUntilPlaying
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import coil.imageLoader
import com.miritro.app.MainActivity
import com.miritro.app.data.model.WatchHistoryItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.LiveTvEngine
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.data.scraper.syncDynamicScraperDomains
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home, Detail and the Live TV tab through MainActivity, over the stand-ins' data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class HomeScreenTest {
    @get:Rule(order = 0)
    val standIns = StandIns { UserRepository.hasShownWelcomeInSession = true }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String, substring: Boolean = false) = rule.waitForText(text, substring, 20_000)

    private fun search(query: String) {
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
    }

    private fun waitForPlayer() = rule.waitUntil(20_000) { rule.activity.isPlayerActive }

    @Test
    fun aTitleOpensDetailWithItsPost_myListToggles_backReturns_watchNowPlays() {
        rule.openHome()
        waitFor("The Salt Road")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        waitFor("Two smugglers cross the salt flats", substring = true)
        waitFor("1080p", substring = true)
        rule.onNodeWithText("MY LIST").performClick()
        waitFor("IN MY LIST")
        assertTrue(UserRepository.getWatchlist(rule.activity).any { it.title == "The Salt Road" })
        rule.onNodeWithText("IN MY LIST").performClick()
        waitFor("MY LIST")
        assertFalse(UserRepository.getWatchlist(rule.activity).any { it.title == "The Salt Road" })
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("See All")
        rule.onAllNodesWithText("The Salt Road").onFirst().performClick()
        waitFor("WATCH NOW")
        rule.onNodeWithText("WATCH NOW").performClick()
        waitForPlayer()
    }

    /** Coil keeps in memory only the images it loaded. */
    private fun loadedImages() = rule.activity.imageLoader.memoryCache?.keys.orEmpty().map { it.key }

    @Test
    fun homesRowsAndHeroShowTheMirrorsPosters() {
        rule.openHome()
        val posters = listOf("https://new3.vegamovies.futbol/wp-content/uploads/salt-road.jpg", "https://rogmovies.onl/wp-content/uploads/chandni.jpg")
        rule.waitUntil(20_000) { loadedImages().containsAll(posters) }
    }

    @Test
    fun theBottomBarSwitchesToEachTab() {
        rule.openHome()
        for (tab in listOf("Explore", "Sports", "Downloads", "Profile")) {
            rule.onNode(hasText(tab) and hasClickAction()).performClick()
            // Each screen shows the bar on its own tab; Home's rows are gone (Downloads has a "See All" of its own).
            rule.waitUntil(10_000) { rule.onAllNodes(hasText(tab) and isSelected()).fetchSemanticsNodes().isNotEmpty() }
            if (tab != "Downloads") assertFalse(rule.shown("See All"))
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            waitFor("See All")
        }
    }

    @Test
    fun searchFindsATitleAndSaysWhenNothingMatches() {
        rule.openHome()
        search("Monsoon Express")
        waitFor("Monsoon Express")
        rule.onNode(hasSetTextAction()).performTextReplacement("qqzzxx")
        waitFor("No results for \"qqzzxx\"")
    }

    @Test
    fun aSeriesShowsItsSeasons_anEpisodePlaysAsThatEpisode_continueWatchingResumesIt() {
        rule.openHome()
        search("Kite Runners")
        val result = hasText("Kite Runners", substring = true) and hasClickAction() and !hasSetTextAction()
        rule.waitUntil(20_000) { rule.onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(result).onFirst().performClick()
        waitFor("Season 2")
        rule.onNodeWithText("Season 2").performClick()
        waitFor("E3 •", substring = true)
        rule.onAllNodesWithText("E3 •", substring = true).onFirst().performClick()
        waitForPlayer()
        waitFor("S2 E3 • Episode 3")
        // The stand-in's file is 6:33 long: once the player knows it, move past the start and leave.
        waitFor("06:33")
        rule.onNodeWithContentDescription("Forward 10 seconds").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("WATCH NOW")
        UserRepository.getWatchHistory(rule.activity).single().run { assertTrue(id.endsWith("_s2e3") && streamUrl.endsWith("/Kite.Runners.S02E03.720p.WEB-DL.mkv")) }
        // The progress also reaches the backend, under the session's token.
        rule.waitUntil(10_000) { synchronized(stubs.BackendAuth) { stubs.BackendAuth.history.any { (token, item) -> token == UserRepository.currentUser.value?.token && item.getString("id").endsWith("_s2e3") } } }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("⏱ Continue Watching")
        waitFor("S2:E3", substring = true)
        rule.onAllNodesWithText("S2:E3", substring = true).onFirst().performClick()
        waitFor("S2 E3 • Episode 3")
    }

    @Test
    fun continueWatchingShowsAWatchedTitleAndResumesIt() {
        // What the player records while a title plays; only the history holds this title.
        UserRepository.saveWatchProgress(rule.activity, WatchHistoryItem(
            id = "mb_8812001", mediaId = "mb_8812001", title = "Harbour Lights", isSeries = true, episodeNumber = 2,
            lastPositionMs = 600_000, totalDurationMs = 2_400_000, targetUrl = "moviebox://8812001/harbour-lights-Xa81"
        ))
        try {
            rule.openHome()
            waitFor("⏱ Continue Watching")
            rule.onNode(hasText("Harbour Lights") and hasClickAction()).performClick()
            waitForPlayer()
        } finally {
            UserRepository.clearWatchHistory(rule.activity)
        }
    }

    @Test
    fun theWelcomePopupShowsWhenTheBackendsConfigEnablesIt() {
        stubs.BackendConfig.config.getAsJsonObject("welcome").addProperty("isEnabled", true)
        UserRepository.fetchWelcomePopupConfig()
        rule.waitUntil(10_000) { UserRepository.welcomePopupConfig.value.isEnabled }
        UserRepository.hasShownWelcomeInSession = false
        rule.openHome()
        waitFor("The stand-in's welcome message.")
        rule.onNodeWithText("Close").performClick()
        waitFor("See All")
        assertTrue(rule.onAllNodesWithText("The stand-in's welcome message.").fetchSemanticsNodes().isEmpty())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun anAdminSeesTheDomainWarningForAFailingMirrorAndSavesANewDomain() {
        runBlocking { UserRepository.login(rule.activity, "owner@mail.example", "YOUR_ADMIN_PASSWORD") }
        rule.openHome()
        stubs.MirrorSites.down += "new3.vegamovies.futbol"
        rule.onNodeWithContentDescription("Refresh").performClick()
        waitFor("⚠ Server Domains Unreachable")
        measureAfterLayoutAsADrawWould()
        rule.onNodeWithText("Edit").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("")
        rule.onNodeWithText("Verify & Update").performClick()
        waitFor("URL must start with http:// or https://")
        rule.onNode(hasSetTextAction()).performTextReplacement("https://vegamovies-new.example")
        rule.onNodeWithText("Verify & Update").performClick()
        rule.waitUntil(20_000) { rule.onAllNodesWithText("⚠ Server Domains Unreachable").fetchSemanticsNodes().isEmpty() }
        assertEquals("https://vegamovies-new.example", MiritroEngine.vegaBaseUrl)
        // The backend keeps it: a fresh domain sync hands it back.
        MiritroEngine.vegaBaseUrl = "https://new3.vegamovies.futbol"
        runBlocking { MiritroEngine.syncDynamicScraperDomains(rule.activity) }
        assertEquals("https://vegamovies-new.example", MiritroEngine.vegaBaseUrl)
        MiritroEngine.vegaBaseUrl = "https://new3.vegamovies.futbol"
    }

    private fun logoLoaded(host: String) = rule.waitUntil(20_000) { loadedImages().any { host in it } }

    @Test
    fun liveTvTabListsTheBackendsChannels_chipsFilterThem_aTapPlays() {
        rule.openHome()
        rule.onNodeWithText("Live TV").performClick()
        waitFor("Kids & Cartoons")
        rule.onNodeWithText("Kids & Cartoons").performClick()
        waitFor("Sony Yay! (Kids)")
        rule.onNodeWithText("Tamil").performClick()
        waitFor("Paper Boat Toons")
        assertTrue(rule.onAllNodesWithText("Sony Yay! (Kids)").fetchSemanticsNodes().isEmpty())
        logoLoaded("/hls/logos/")
        rule.onNodeWithText("Paper Boat Toons").performClick()
        rule.waitUntilPlaying()
    }

    @Test
    fun liveTvWithTheBackendDownShowsTheBuiltInList_aChannelPlaysFromItsOrigin() {
        stubs.BackendLiveTv.down = true
        rule.openHome()
        rule.onNodeWithText("Live TV").performClick()
        waitFor("Star Plus HD")
        assertTrue(rule.onAllNodesWithText("Harbour News 24").fetchSemanticsNodes().isEmpty())
        logoLoaded("jiotvimages.cdn.jio.com")
        rule.onNodeWithText("Sony Entertainment HD").performClick()
        rule.waitUntilPlaying()
    }
}
