/*
 * Checks two Explore rules directly, with no activity. exploreCategoryItems maps a category key to
 * titles from a LiveHomeData, and TitleMatchComparator orders search results. The fixtures place
 * three MediaItems with distinct genres in different home lists, so the source list each key reads
 * can be told apart.
 */
package com.miritro.app.explore

import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.scraper.LiveHomeData
import com.miritro.app.ui.explore.TitleMatchComparator
import com.miritro.app.ui.explore.exploreCategoryItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which titles a category key shows, and how search results are ordered. */
@RunWith(RobolectricTestRunner::class)
class ExploreRulesTest {
    private val bolly = MediaItem("b", "Qa Bombay Nights", genres = listOf("Drama", "Crime"))
    private val tolly = MediaItem("t", "Qa Guntur Heat", genres = listOf("Action"), primaryGenre = "Action")
    private val series = MediaItem("s", "Qa Office Hours Season 1", isSeries = true, genres = listOf("Comedy"), primaryGenre = "Comedy")
    private val home = LiveHomeData(heroBanners = emptyList(), trendingBollywood = listOf(bolly), trendingTollywood = listOf(tolly),
        trendingHollywood = emptyList(), trendingNow = listOf(bolly), popularMovies = listOf(bolly, tolly), webSeries = listOf(series))

    @Test
    fun categoryKeysPickHomesListsOrAGenreAndAllHoldsEverythingOnce() {
        // Tollywood and South Indian both resolve to trendingTollywood.
        assertEquals(listOf(tolly), exploreCategoryItems("Tollywood", home))
        assertEquals(listOf(tolly), exploreCategoryItems("South Indian", home))
        assertEquals(listOf(series), exploreCategoryItems("Web Series", home))
        val all = exploreCategoryItems("All", home)
        // All must hold more than the three fixtures, so it draws on titles beyond this home data.
        // It must also list each title only once, ignoring case.
        assertTrue(all.containsAll(listOf(bolly, tolly, series)) && all.size > 3)
        assertEquals(all.size, all.distinctBy { it.title.lowercase() }.size)
        val crime = exploreCategoryItems("Crime", home)
        // Crime is a genre key matched against primaryGenre or genres, so bolly (Crime only in
        // genres) is included and tolly is not.
        assertTrue(bolly in crime && tolly !in crime && crime.all { m -> m.primaryGenre == "Crime" || "Crime" in m.genres })
        // Filtered to the Qa prefix because the Comedy result may also hold titles from outside
        // the fixtures.
        assertEquals(listOf(series), exploreCategoryItems("Comedy", home).filter { it.title.startsWith("Qa ") })
    }

    @Test
    fun titlesStartingWithTheQueryComeFirstOthersKeepTheirOrder() {
        val items = listOf("Return to Salt Road", "Salt Road", "Old Salt", "salt road 2").map { MediaItem(it, it) }
        // Titles starting with the query, ignoring case, come first. Within each group the input
        // order holds, which sortedWith keeps because it is a stable sort.
        assertEquals(listOf("Salt Road", "salt road 2", "Return to Salt Road", "Old Salt"),
            items.sortedWith(TitleMatchComparator("salt road")).map { it.title })
    }
}
