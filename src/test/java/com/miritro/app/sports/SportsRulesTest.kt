/*
 * Checks which matches matchesInCategory keeps for a chip, over four matches named by sport, and
 * the order SportsEngine reads its feeds in, against the test server with hosts marked down.
 */
package com.miritro.app.sports

import com.miritro.app.data.model.SportMatchItem
import com.miritro.app.data.scraper.SportsEngine
import com.miritro.app.ui.sports.matchesInCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which matches a chip keeps, and the order the engine falls back through the feeds. */
@RunWith(RobolectricTestRunner::class)
class SportsRulesTest {
    @Test
    fun aChipKeepsItsSportAndOthersKeepsTheSportsWithoutAChip() {
        // Every field that is set comes from the sport name, so ids read as sport names.
        val ms = listOf("Cricket", "Football", "Kabaddi", "Other Sports").map { SportMatchItem(it, it, it, "", it, "", "") }
        assertEquals(listOf("Cricket"), matchesInCategory(ms, "Cricket").map { it.id })
        assertEquals(listOf("Kabaddi", "Other Sports"), matchesInCategory(ms, "Others").map { it.id })
        assertEquals(ms, matchesInCategory(ms, "All"))
    }

    @Test
    fun theAlternateFeedIsReadOnlyWhenTheDrmFeedIsDownToo() = runBlocking {
        stubs.StubServer.start()
        stubs.SportsFeeds.down += setOf("feed-primary.example", "feed-drm.example")
        // With the primary and DRM feeds down only the alternate's a-301 comes back; once the DRM
        // feed is up again its d-201 is returned instead, so the alternate is not used.
        assertEquals(listOf("a-301"), SportsEngine.getMatches(forceRefresh = true).map { it.id })
        stubs.SportsFeeds.down -= "feed-drm.example"
        assertEquals(listOf("d-201"), SportsEngine.getMatches(forceRefresh = true).map { it.id })
    }
}
