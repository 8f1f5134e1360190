/*
 * Shared scaffolding for Robolectric Compose tests of MainActivity: a JUnit rule that resets
 * process-wide state, and helpers that query, wait on and tap semantics nodes. The rule's before()
 * starts StubServer, installs a snapshot apply loop, clears engine, repository and download state,
 * then calls the hook. Its after() only disposes the apply loop. Test classes give the rule a
 * lower order than the compose rule, so the reset lands before MainActivity launches. The wait
 * helpers poll through the compose rule's waitUntil, which throws on timeout rather than returning
 * false.
 */
package com.miritro.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.inspector.WindowInspector
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.allViews
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.LiveTvEngine
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.data.scraper.SportsEngine
import com.miritro.app.music.resetMusic
import com.miritro.app.player.VideoDownloadManager
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-ins (stubs/) and resets their data, and puts back the state the app keeps in objects,
 * which outlive one test's activity in Robolectric's sandbox; [then] runs last. Ordered before the
 * activity rule, which asks the stand-ins at once.
 */
class StandIns(private val then: () -> Unit = {}) : ExternalResource() {
    // The hook runs after every reset, so data it seeds is not wiped by the clearing below.
    override fun before() {
        stubs.StubServer.start()
        // Compose's own loop that applies state written outside composition can be left stopped by an earlier
        // test's looper reset: this test applies that state on its own looper, or Compose may never idle.
        val main = Handler(Looper.getMainLooper())
        // Each global write posts one apply to the main looper. The handle is kept so after() can
        // unregister the observer before the next test.
        applyLoop = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
        // A song an earlier test left loaded keeps the mini-player animating: Compose would never idle.
        resetMusic()
        // Both mirror bases get the values the tests expect and both are marked healthy. Dropping
        // cachedHomeData makes Home fetch again instead of showing an earlier test's rows.
        MiritroEngine.vegaBaseUrl = "https://new3.vegamovies.futbol"
        MiritroEngine.rogBaseUrl = "https://rogmovies.onl"
        MiritroEngine.isVegaHealthy = true
        MiritroEngine.isRogHealthy = true
        MiritroEngine.cachedHomeData = null
        // Live TV and sports keep what they fetched for minutes: each test reads the stand-ins.
        LiveTvEngine::class.java.getDeclaredField("lastFetchTime").run { isAccessible = true; setLong(null, 0L) }
        SportsEngine::class.java.getDeclaredField("lastCacheTime").run { isAccessible = true; setLong(null, 0L) }
        val app = ApplicationProvider.getApplicationContext<Context>()
        // Clearing the histories and the watchlist means screens that list them start empty in
        // every test.
        UserRepository.clearWatchHistory(app)
        UserRepository.clearSearchHistory(app)
        UserRepository.getWatchlist(app).forEach { UserRepository.removeFromWatchlist(app, it.id) }
        // Downloads sit in a list on the object, so they are cleared in place.
        VideoDownloadManager.downloadsList.clear()
        then()
    }

    // Null until before() runs; after() disposes it only if set.
    private var applyLoop: ObserverHandle? = null

    // Leaves the engine and repository state as the test left it; the next before() resets it.
    override fun after() {
        applyLoop?.dispose()
    }
}

/**
 * True as soon as any node matches, so a text shown twice still counts, where onNodeWithText would
 * fail on the duplicate.
 */
fun AndroidComposeTestRule<*, *>.shown(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/**
 * Polls shown until it holds; past the timeout, ten seconds by default, waitUntil throws.
 */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
    waitUntil(timeout) { shown(text, substring) }

/**
 * Robolectric draws no window: for a Compose root with a measure pending the compose rule asks for a new layout,
 * where a device measures in its next draw. A dialog window is measured at a trial width before its own
 * (ViewRootImpl.measureHierarchy), and a text field in it lays out its text again at each new width, which asks for
 * one more measure, so Compose never idles. After each layout of the windows open now, this measures as the draw would.
 */
fun measureAfterLayoutAsADrawWould() = WindowInspector.getGlobalWindowViews().forEach { window ->
    window.viewTreeObserver.addOnGlobalLayoutListener {
        // Pending snapshot writes are applied first, so the measure sees the latest state.
        Snapshot.sendApplyNotifications()
        // Listeners attach only to the windows returned at the call, so a window opened afterwards
        // needs another call.
        window.allViews.filterIsInstance<ViewRootForTest>().forEach { it.measureAndLayoutForTest() }
    }
}

/** Lets the splash pass and waits for Home's rows. */
fun AndroidComposeTestRule<*, *>.openHome() {
    // Three seconds on the test clock covers the splash. Home's rows come later, hence the
    // 20-second wait.
    mainClock.advanceTimeBy(3_000)
    waitForText("See All", timeout = 20_000)
}

/** Taps the "See All" on the header's line (the rows' semantics are flat: every header is a sibling of every "See All"). */
fun AndroidComposeTestRule<*, *>.seeAllOf(header: String) {
    // onNodeWithText fails if the header text appears on more than one node.
    val y = onNodeWithText(header).fetchSemanticsNode().boundsInRoot.center.y
    // The See All whose centre is nearest vertically wins. If the header's row has no See All, a
    // neighbouring row's link is picked.
    val node = onAllNodesWithText("See All").fetchSemanticsNodes().minBy { kotlin.math.abs(it.boundsInRoot.center.y - y) }
    // Matching by semantics id picks this one node among several with the same text; the
    // description only labels failures.
    onNode(SemanticsMatcher("See All of $header") { it.id == node.id }).performClick()
}

/** The player's view in the activity's window, if the player is open. */
fun AndroidComposeTestRule<*, out ComponentActivity>.playerView(): PlayerView? =
    activity.window.decorView.allViews.filterIsInstance<PlayerView>().firstOrNull()

/**
 * Waits until the player plays its stream. ExoPlayer reports on the main looper, which Robolectric runs only when idled;
 * Robolectric's audio track takes audio at once, so a live stream plays what it has in a moment and waits for the next
 * segment: the listener keeps that it played.
 */
fun AndroidComposeTestRule<*, out ComponentActivity>.waitUntilPlaying() {
    // Sticky once true, so the wait ends even if playback has paused while waiting for the next
    // segment.
    var played = false
    val listener = object : Player.Listener { override fun onIsPlayingChanged(isPlaying: Boolean) { played = played || isPlaying } }
    waitUntil(30_000) {
        // Each poll runs 100 ms of the main looper so ExoPlayer's callbacks are delivered. The
        // 30-second limit is real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        played || playerView()?.player?.also { it.addListener(listener) }?.isPlaying == true
    }
}
