package com.miritro.app

import ads.AdConfigRepository
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class MiritroAppTest {
    @Before
    fun startStandIns() = StubServer.start()

    @Test
    fun onCreateRunsItsChainAndAReturnFromBackgroundAsksForTheAppOpenAd() {
        val app = ApplicationProvider.getApplicationContext<MiritroApp>()

        // Coil builds its loader from the Application: the 256 MB disk cache is set only there.
        assertEquals(256L * 1024 * 1024, Coil.imageLoader(app).diskCache!!.maxSize)

        // A cold start asks for no app-open ad; coming back from the background does, and the ad
        // configuration it goes by comes from the backend stand-in.
        val appOpenRequests = app.getSharedPreferences("miritro_ad_frequency", Context.MODE_PRIVATE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(0, appOpenRequests.getInt("app_open_tc", 0))
        activity.pause().stop()
        activity.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, appOpenRequests.getInt("app_open_tc", 0))
        val deadline = System.currentTimeMillis() + 10_000
        while (AdConfigRepository.getCachedConfig() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(
            listOf("app_open", "navigation_inter", "player_unlock", "home_banner"),
            AdConfigRepository.getCachedConfig()?.placements?.map { it.id },
        )
        // Destroyed here, so the music player it built is released with this test's loopers.
        activity.pause().stop().destroy()
    }
}
