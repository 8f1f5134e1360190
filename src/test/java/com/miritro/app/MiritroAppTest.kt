/*
 * Checks what MiritroApp sets up when it starts: Coil's disk cache size and the counting of
 * app-open ad requests. The test reads the app_open_tc counter and takes the activity to CREATED
 * and back to RESUMED, which acts as a return from the background. It idles the main looper so the
 * resume's work runs, then expects one request. It then polls AdConfigRepository until a config is
 * cached and checks the placement ids, in order.
 */
package com.miritro.app

import ads.AdConfigRepository
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiritroAppTest {
    /**
     * Order 0 makes StandIns the outer rule, so its reset finishes before the activity launches.
     */
    @get:Rule(order = 0)
    val standIns = StandIns()

    // The compose rule closes the activity after the test: its composition must not outlive it.
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun onCreateRunsItsChainAndAReturnFromBackgroundAsksForTheAppOpenAd() {
        val app = ApplicationProvider.getApplicationContext<MiritroApp>()

        // Coil builds its loader from the Application: the 256 MB disk cache is set only there.
        assertEquals(256L * 1024 * 1024, Coil.imageLoader(app).diskCache!!.maxSize)

        // A cold start asks for no app-open ad; coming back from the background does, and the ad
        // configuration it goes by comes from the backend stand-in.
        val appOpenRequests = app.getSharedPreferences("miritro_ad_frequency", Context.MODE_PRIVATE)
        assertEquals(0, appOpenRequests.getInt("app_open_tc", 0))
        // CREATED stops the activity without destroying it, so the following resume is a return
        // and not the cold start's first resume.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, appOpenRequests.getInt("app_open_tc", 0))
        // The config can arrive after a delay, so this waits in real time, 50 ms a try for up to
        // ten seconds. On timeout the assertion below fails on null.
        val deadline = System.currentTimeMillis() + 10_000
        while (AdConfigRepository.getCachedConfig() == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(
            listOf("app_open", "navigation_inter", "player_unlock", "home_banner"),
            AdConfigRepository.getCachedConfig()?.placements?.map { it.id },
        )
    }
}
