package com.miritro.app.player

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miritro.app.MainActivity
import com.miritro.app.data.model.EpisodeItem
import com.miritro.app.data.model.LiveTvChannel
import com.miritro.app.data.model.MediaItem
import com.miritro.app.data.model.QualityOption
import com.miritro.app.data.model.SeasonItem
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.ui.player.CinePlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The player, composed in MainActivity: the Home and Detail screens that open it are placeholders in
 * this tree, so each test sets CinePlayer as MiriTroApp would call it.
 */
@RunWith(RobolectricTestRunner::class)
class CinePlayerTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val cdn = "https://pub-miritro.r2.dev/"
    private val movie = MediaItem(id = "vega_monsoon", title = "Monsoon Express", targetUrl = "https://new3.vegamovies.futbol/monsoon-express-2025/")
    private val qualities = listOf(
        QualityOption("1080p", "2.1 GB", "https://hubcloud.ist/drive/monsoon-1080"),
        QualityOption("720p", "1.2 GB", "https://hubcloud.ist/drive/monsoon-720")
    )

    @Before
    fun setUp() {
        stubs.StubServer.start()
        MiritroEngine.vegaBaseUrl = "https://new3.vegamovies.futbol"
        MiritroEngine.streamResolutionCache.clear()
        UserRepository.clearWatchHistory(rule.activity)
    }

    private fun show(
        url: String, media: MediaItem? = movie, options: List<QualityOption> = qualities, seasons: List<SeasonItem> = emptyList(),
        channel: LiveTvChannel? = null, open: () -> Boolean = { true }, minimized: () -> Boolean = { false },
        onMinimize: () -> Unit = {}, onRestore: () -> Unit = {}, onBack: () -> Unit = {}
    ) = rule.runOnUiThread { rule.activity.setContent { Box {
        Text("Detail behind")
        if (open()) CinePlayer(
            url = url, title = media?.title ?: channel?.name ?: "", originalUrl = media?.targetUrl ?: "", sportMatch = null,
            isMatch = channel != null, currentChannel = channel, channels = emptyList(), onChannelSelect = {},
            qualityOptions = options, seasons = seasons, selectedSeason = 1, currentEpisode = 1,
            episodeTitle = if (seasons.isEmpty()) "" else "Episode 1", initialPosition = 0L, mediaItem = media,
            isPipSupported = false, isMinimized = minimized(), onMinimizeClick = onMinimize, onRestoreClick = onRestore,
            onPipClick = {}, onBack = onBack
        )
    } } }

    /** ExoPlayer reports to the main looper, which Robolectric runs only when idled. */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun waitPlaying() = waitFor { CineVideoPlayerManager.isPlaying }

    @Test
    fun watchNowResolvesTheStreamPlaysItAndTheQualityMenuSwitches() {
        show("https://hubcloud.ist/drive/monsoon-1080")
        waitPlaying()
        rule.onNodeWithText("06:33").assertExists() // the stand-in file's length: the stream was loaded
        rule.onNodeWithText("Quality: 1080p").performClick()
        rule.onNodeWithText("720p").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Switched to 720p" }
        rule.onNodeWithText("Quality: 720p").assertExists()
        waitPlaying()
    }

    @Test
    fun theEpisodeDrawerSwitchesEpisode() {
        val kite = MediaItem(id = "vega_kite", title = "Kite Runners", isSeries = true)
        val season = SeasonItem(1, listOf(
            EpisodeItem(1, "Episode 1", qualities = listOf(QualityOption("1080p", "", "https://vcloud.fit/kite-s1e1-1080"))),
            EpisodeItem(2, "The Climb", qualities = listOf(QualityOption("1080p", "", "https://vcloud.fit/kite-s1e2-1080")))
        ))
        show("https://vcloud.fit/kite-s1e1-1080", kite, season.episodes[0].qualities, listOf(season))
        waitPlaying()
        rule.onNodeWithText("Episodes").performClick()
        rule.onNodeWithText("EP 2: The Climb").performClick()
        rule.onNodeWithText("S1 E2 • The Climb").assertExists()
        waitFor { !CineVideoPlayerManager.isPlaying }
        waitPlaying()
    }

    @Test
    fun closingThePlayerSavesThePositionForContinueWatching() {
        var open by mutableStateOf(true)
        show(cdn + "Monsoon.Express.2025.Hindi.1080p.WEB-DL.mkv", open = { open })
        waitPlaying()
        repeat(3) { rule.onNodeWithContentDescription("Forward 10 seconds").performClick() }
        rule.runOnIdle { open = false }
        rule.waitForIdle()
        val item = UserRepository.getContinueWatching(rule.activity).single()
        assertEquals("vega_monsoon", item.mediaItem.id)
        assertTrue(item.lastPositionMs >= 30_000L)
    }

    @Test
    fun minimizeShowsTheScreenBehindRestoreBringsItBackAndBackCloses() {
        var open by mutableStateOf(true)
        var minimized by mutableStateOf(false)
        show(cdn + "River.of.Glass.2024.720p.BluRay.mp4", open = { open }, minimized = { minimized },
            onMinimize = { minimized = true }, onRestore = { minimized = false }, onBack = { open = false })
        waitPlaying()
        rule.onNodeWithContentDescription("Minimize").performClick()
        rule.onNodeWithContentDescription("Restore Player").assertExists()
        rule.onNodeWithText("Detail behind").assertExists()
        assertTrue(CineVideoPlayerManager.isPlaying)
        rule.onNodeWithContentDescription("Restore Player").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        assertTrue(!CineVideoPlayerManager.isPlaying)
    }

    @Test
    fun aFailingLiveStreamMovesToItsBackup() {
        val channel = LiveTvChannel("ch1", "Star Monsoon", "", cdn + "gone.mkv", backupStreams = listOf(cdn + "Iron.Monsoon.2026.720p.HDRip.mkv"))
        show(channel.streamUrl, media = null, options = emptyList(), channel = channel)
        waitPlaying()
        rule.onNodeWithText("● LIVE").assertExists()
    }
}
