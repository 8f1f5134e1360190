/*
 * Offline checks of MiritroEngine and ZipStreamEngine helpers under Robolectric: which URLs play
 * directly, how a series is recognised, title and number parsing, sort order, and the round trip
 * of a virtual zip URI.
 */
package com.miritro.app.data.scraper

import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the engine's jobs rest on: what plays directly, what is a series, titles, ordering. */
@RunWith(RobolectricTestRunner::class)
class EngineRulesTest {
    private val e = MiritroEngine

    @Test
    fun directMediaAndSeriesAndTitles() {
        // A media extension still counts with a query string after it; the next URL has no
        // extension and counts by its host alone.
        assertTrue(e.isDirectPlayableMedia("https://cdn.example/a/b.mkv?token=1"))
        assertTrue(e.isDirectPlayableMedia("https://pub-x.r2.dev/file"))
        assertFalse(e.isDirectPlayableMedia("https://vcloud.fit/abc"))
        assertFalse(e.isDirectPlayableMedia("moviebox://1/x"))
        assertTrue(e.isDirectCdnFile("https://host.example/pack/S01.zip"))

        // A season-and-episode tag in the title or a series path in the URL is enough to mark a
        // series.
        assertTrue(e.inferIsSeries("Panchayat S03E02"))
        assertTrue(e.inferIsSeries("Kota", targetUrl = "https://m.example/web-series/kota/"))
        assertFalse(e.inferIsSeries("Stree 2"))

        // Cleaning drops the leading Download, the year, language and quality tags, and turns a
        // bracketed season into plain words.
        assertEquals("Monsoon Express", e.cleanMovieTitle("Download Monsoon Express (2025) Hindi WEB-DL 1080p"))
        assertEquals("Kite Runners Season 1", e.cleanMovieTitle("Download Kite Runners (Season 1) Hindi 720p"))
        assertEquals("Kite Runners", e.cleanBaseSeriesTitle("Kite Runners Season 1"))
        assertEquals(3, e.extractSeasonNumber("Mirzapur S03"))
        // No year gives an empty string, not null.
        assertEquals("", e.extractYear("No year here"))
        // Two hours and fifteen minutes: 2 × 60 + 15 = 135.
        assertEquals(135, e.parseDurationMinutes("2h 15m"))
    }

    @Test
    fun comparatorsOrderBestQualityFirstAndSeasonZeroLast() {
        val qs = listOf("480p SD", "4K Ultra HD", "720p HD", "1080p FHD").map { QualityOption(it, "", "") }
        // Ordered by resolution, highest first, whatever else the label says.
        assertEquals(listOf("4K Ultra HD", "1080p FHD", "720p HD", "480p SD"), qs.sortedWith(QualityDescendingComparator()).map { it.quality })
        val ss = listOf(0, 2, 1).map { SeasonItem(it) }
        // Season 0 sorts after every numbered season.
        assertEquals(listOf(1, 2, 0), ss.sortedWith(SeasonNumberComparator()).map { it.seasonNumber })
    }

    @Test
    fun aVirtualZipUriGivesBackTheArchiveUrlAsBuilt() {
        // The signed URL carries percent escapes that must come back byte for byte, so building
        // and parsing must not decode them.
        val signed = "https://pub-miritro.r2.dev/Pack.zip?X-Amz-Credential=abc%2F20260101%2Fauto&sig=a%2Bb"
        val uri = ZipStreamEngine.buildVirtualZipUri(signed, 100, 5, "a.mkv")
        // Offset 100 and size 5 come back as longs; the entry name is not part of the triple.
        assertEquals(Triple(signed, 100L, 5L), ZipStreamEngine.parseVirtualZipUri(uri))
    }
}
