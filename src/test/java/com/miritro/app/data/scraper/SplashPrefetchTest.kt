/*
 * Launches MainActivity under Robolectric and waits for the splash's engine start to fill
 * MiritroEngine's shared home cache. It then checks the mirror base URL that the domain sync left
 * and that each feed list holds a known title taken from the mirror pages. The StandIns rule has
 * order 0, so it is the outer rule and is in place before the compose rule starts the activity.
 */
package com.miritro.app.data.scraper

import com.miritro.app.StandIns
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.miritro.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The splash's engine start, as MainActivity runs it: init, domain sync, then the home prefetch from the mirrors. */
@RunWith(RobolectricTestRunner::class)
class SplashPrefetchTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    // The compose rule closes the activity after the test: a live one would keep later compose tests from idling.
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashSyncsTheMirrorsAndPrefetchesTheHomeFeed() {
        // cachedHomeData turning non-null marks the end of the init, sync and prefetch sequence,
        // and it is polled for up to 20 s.
        rule.waitUntil(20_000) { MiritroEngine.cachedHomeData != null }
        // The domain sync must have replaced the engine's base URL before the feed is read.
        assertEquals("https://new3.vegamovies.futbol", MiritroEngine.vegaBaseUrl)
        val data = MiritroEngine.cachedHomeData!!
        assertTrue(data.popularMovies.any { it.title == "Monsoon Express" && it.targetUrl == "https://new3.vegamovies.futbol/monsoon-express-2025/" })
        assertTrue(data.webSeries.any { it.title == "Dhaba Nights Season 2" && it.isSeries })
        assertTrue(data.newlyReleased2026.any { it.title == "The Salt Road" })
    }
}
