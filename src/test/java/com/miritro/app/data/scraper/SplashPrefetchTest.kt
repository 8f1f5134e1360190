package com.miritro.app.data.scraper

import android.os.Looper
import com.miritro.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The splash's engine start, as MainActivity runs it: init, domain sync, then the home prefetch from the mirrors. */
@RunWith(RobolectricTestRunner::class)
class SplashPrefetchTest {
    @Test
    fun splashSyncsTheMirrorsAndPrefetchesTheHomeFeed() {
        stubs.StubServer.start()
        com.miritro.app.music.resetMusic() // a song left loaded keeps the mini-player animating and starves the splash
        MiritroEngine.cachedHomeData = null
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            val deadline = System.currentTimeMillis() + 20_000
            while (MiritroEngine.cachedHomeData == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            assertEquals("https://new3.vegamovies.futbol", MiritroEngine.vegaBaseUrl)
            val data = MiritroEngine.cachedHomeData!!
            assertTrue(data.popularMovies.any { it.title == "Monsoon Express" && it.targetUrl == "https://new3.vegamovies.futbol/monsoon-express-2025/" })
            assertTrue(data.webSeries.any { it.title == "Dhaba Nights Season 2" && it.isSeries })
            assertTrue(data.newlyReleased2026.any { it.title == "The Salt Road" })
        } finally {
            activity.pause().stop().destroy() // a live activity would keep later compose tests from idling
        }
    }
}
