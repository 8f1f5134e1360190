/*
 * Runs MiritroEngine's network jobs against StubServer: domain sync, health alerts, search, post
 * details, seasons, stream resolution and season-pack zips. setUp starts the server and resets the
 * engine's global state before each test. Its vega base is one that the alert test shows no longer
 * answers, so tests that need a working mirror set vega themselves. Clearing the season and stream
 * caches and the MovieboxEngine token makes each test resolve afresh. Every test wraps its suspend
 * calls in runBlocking, so they finish before the assertions run.
 */
package com.miritro.app.data.scraper

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.miritro.app.data.model.MediaItem
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's jobs, through MiritroEngine, against the stand-in mirrors, hosts and backend. */
@RunWith(RobolectricTestRunner::class)
class MiritroEngineTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The base the backend's domain sync gives and the mirror the tests read from.
     */
    private val vega = "https://new3.vegamovies.futbol"

    @Before
    fun setUp() {
        stubs.StubServer.start()
        MiritroEngine.vegaBaseUrl = "https://new2.vegamovies.futbol"
        MiritroEngine.rogBaseUrl = "https://rogmovies.onl"
        MiritroEngine.isVegaHealthy = true
        MiritroEngine.isRogHealthy = true
        MiritroEngine.cachedHomeData = null
        // These caches live on the object and outlive a test, so a cached result could hide a
        // resolver that fails.
        MiritroEngine.seriesSeasonsCache.clear()
        MiritroEngine.streamResolutionCache.clear()
        MovieboxEngine.invalidateToken()
    }

    @Test
    fun domainSyncTakesTheBackendsMirrorsAndInitRestoresThem() = runBlocking {
        // Sync takes the base from the backend; init must restore it after it is overwritten, so
        // the synced value is kept where init reads it.
        MiritroEngine.syncDynamicScraperDomains(context)
        assertEquals(vega, MiritroEngine.vegaBaseUrl)
        MiritroEngine.vegaBaseUrl = "https://old.example"
        MiritroEngine.init(context)
        assertEquals(vega, MiritroEngine.vegaBaseUrl)
    }

    @Test
    fun aMirrorThatStopsAnsweringRaisesTheAdminAlert() = runBlocking {
        val alerts = mutableListOf<String>()
        // The third callback argument is ignored; each alert is recorded as its type and domain.
        MiritroEngine.setOnAdminScraperAlert { type, domain, _ -> alerts += "$type $domain" }
        MiritroEngine.fetchLiveHomeContent(forceRefresh = true) // new2 is gone
        assertEquals(listOf("DOMAIN_DOWN https://new2.vegamovies.futbol"), alerts)
        // Only the mirror that failed loses its health flag.
        assertTrue(!MiritroEngine.isVegaHealthy && MiritroEngine.isRogHealthy)
    }

    @Test
    fun searchFindsAMirrorTitleAndNothingForAnUnknownOne() = runBlocking {
        MiritroEngine.vegaBaseUrl = vega
        // A lowercase part of the title finds it, so search ignores case and matches within
        // titles.
        val found = MiritroEngine.searchCatalog("salt road")
        assertTrue(found.any { it.title == "The Salt Road" && it.targetUrl == "$vega/the-salt-road-2026/" })
        assertTrue(MiritroEngine.searchCatalog("Qwxzv Nowhere").isEmpty())
    }

    @Test
    fun postDetailsAndASeriesSeasonsAndEpisodes() = runBlocking {
        MiritroEngine.vegaBaseUrl = vega
        val movie = MiritroEngine.fetchPostDetails("$vega/monsoon-express-2025/", MediaItem("m", "Monsoon Express"))
        assertEquals("7.8", movie.rating)
        assertEquals(listOf("Arjun Rao", "Kavya Sen"), movie.artists)
        assertEquals("Meera Kapoor", movie.director)
        assertTrue(movie.overview.startsWith("A night train"))
        // Qualities come back best first.
        assertEquals(listOf("1080p FHD", "720p HD", "480p SD"), movie.qualityOptions.map { it.quality })

        val series = MediaItem("s", "Kite Runners Season 1", isSeries = true, targetUrl = "$vega/kite-runners-season-1/", sourceSite = "Miritro2")
        val seasons = MiritroEngine.fetchRealOrMovieboxEpisodes(series)
        assertEquals(listOf(1, 2), seasons.map { it.seasonNumber })
        assertEquals(listOf(1, 2, 3), seasons[0].episodes.map { it.episodeNumber })
        assertEquals(listOf("1080p", "720p"), seasons[0].episodes[1].qualities.map { it.quality })
        // A second lookup must give the same seasons as the first fetch.
        assertEquals(seasons, MiritroEngine.getSeasonsForMedia(series))
    }

    @Test
    fun streamResolutionTurnsPostAndHostLinksIntoCdnFiles() = runBlocking {
        MiritroEngine.vegaBaseUrl = vega
        val cdn = "https://pub-miritro.r2.dev/"
        // The arguments after the title are episode, season, isSeries and quality, so a movie
        // passes 1 and 1. Here 1080p selects the 1080p file.
        assertEquals(cdn + "Monsoon.Express.2025.Hindi.1080p.WEB-DL.mkv",
            MiritroEngine.resolveStreamUrlRace("$vega/monsoon-express-2025/", "Monsoon Express", 1, 1, false, "1080p"))
        // Episode 2 of season 1 resolves to the S01E02 file.
        assertEquals(cdn + "Kite.Runners.S01E02.720p.WEB-DL.mkv",
            MiritroEngine.resolveStreamUrlRace("$vega/kite-runners-season-1/", "Kite Runners Season 1", 2, 1, true, "720p"))
        // A file-host link resolves to the same CDN as a post does.
        assertEquals(cdn + "Monsoon.Express.2025.Hindi.720p.WEB-DL.mkv",
            MiritroEngine.resolveStreamUrlRace("https://hubcloud.ist/drive/monsoon-720", "Monsoon Express", 1, 1, false, "720p"))
        assertEquals(cdn + "The.Salt.Road.2026.1080p.WEB-DL.mkv",
            MiritroEngine.resolveStreamUrlRace("https://fastdl.zip/embed?download=saltroad-1080", "The Salt Road", 1, 1, false, "1080p"))
    }

    @Test
    fun aMovieBoxSeriesGetsItsSeasonsAndAnEpisodeStream() = runBlocking {
        val show = MediaItem("mb_8812001", "Harbour Lights", isSeries = true, targetUrl = "moviebox://8812001/harbour-lights-Xa81", sourceSite = "Miritro3")
        // Two seasons with four and three episodes, in the order they are returned.
        assertEquals(listOf(4, 3), MiritroEngine.fetchRealOrMovieboxEpisodes(show).map { it.episodes.size })
        // Season 2 and episode 3 appear both in the URI's query and in the arguments.
        assertEquals("https://mb-cdn.example/streams/8812001-s2e3-720p.mp4",
            MiritroEngine.resolveStreamUrlRace("moviebox://8812001/harbour-lights-Xa81?se=2&ep=3", "", 3, 2, true, "720p"))
        assertEquals("a quality above all offered takes the best", "https://mb-cdn.example/streams/8812001-s2e3-1080p.mp4",
            MiritroEngine.resolveStreamUrlRace("moviebox://8812001/harbour-lights-Xa81?se=2&ep=3", "", 3, 2, true, "4K Ultra HD"))
    }

    @Test
    fun aSeasonPackZipGivesEpisodesStreamedFromInsideIt() = runBlocking {
        MiritroEngine.vegaBaseUrl = vega
        val post = MediaItem("s", "Kite Runners Season 1", isSeries = true, targetUrl = "$vega/kite-runners-season-1/")
        val seasons = MiritroEngine.inspectPostForZipEpisodes(post)
        assertEquals(listOf(1, 2, 3), seasons.single().episodes.map { it.episodeNumber })
        // The second episode's stream is a virtual zip URI pointing into the pack.
        val (zipUrl, offset, size) = ZipStreamEngine.parseVirtualZipUri(seasons[0].episodes[1].qualities[0].streamUrl)!!
        assertEquals("https://pub-miritro.r2.dev/Kite.Runners.S01.720p.WEB-DL.Pack.zip", zipUrl)
        assertEquals(398_000_000L, size)
        // Data starts after the ZIP local header's fixed 30 bytes and the entry name, 48
        // characters here, so at offset + 78; the expectation leaves no room for an extra field.
        assertEquals(offset + 30 + "Kite Runners/Kite.Runners.S01E02.720p.WEB-DL.mkv".length, ZipStreamEngine.resolveDataOffset(zipUrl, offset))
    }
}
