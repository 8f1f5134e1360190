/*
 * Drives a movie download end to end through MainActivity: a search opens Detail, a quality choice
 * starts the download, and back plus the Downloads tab reach its row. The tests then read the
 * shared VideoDownloadManager.downloadsList, the file it writes under the app's external Movies
 * directory, and stubs.DownloadHosts. There, bytesPerSecond throttles the served file and ranges
 * records the Range headers requested. Each wait pumps the Robolectric main looper in 100 ms
 * steps, so download progress posted there reaches the UI.
 */
package com.miritro.app.downloads

import com.miritro.app.StandIns
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.media3.ui.PlayerView
import com.miritro.app.MainActivity
import com.miritro.app.player.VideoDownloadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Downloads started from Detail, over the stand-in CDN, and the Downloads tab's row actions. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1400dp-h2000dp")
class DownloadsTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    // Effects resume on the main thread, as in the app.
    @OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>(effectContext = kotlinx.coroutines.Dispatchers.Main)

    /**
     * Each poll first advances the paused main looper by 100 ms so work posted to the main thread
     * runs between checks, and it gives up after 30 s.
     */
    private fun waitUntil(condition: () -> Boolean) =
        rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); condition() }
    private fun waitFor(text: String, substring: Boolean = false) =
        waitUntil { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Takes the first node with exactly that text, so it does not fail when several nodes share
     * the label.
     */
    private fun click(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    /**
     * Walks the view tree depth first from the window's decor view and returns the URI of the
     * media item in the first PlayerView found. The safe calls make it null when there is no
     * player view or nothing is loaded.
     */
    private fun playing(): String? {
        fun find(v: View): PlayerView? = v as? PlayerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(rule.activity.window.decorView)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
    }

    /** Monsoon Express from Detail in 720p, then the Downloads tab. */
    private fun downloadMonsoonExpress() {
        // Advances the compose test clock 3 s, then waits for the Live TV label before using
        // Home's search.
        rule.mainClock.advanceTimeBy(3_000)
        waitFor("Live TV")
        rule.onNodeWithContentDescription("Search").performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("Monsoon Express")
        // Matches the clickable search result and excludes the search field, which also contains
        // the query text.
        val result = hasText("Monsoon Express", substring = true) and hasClickAction() and !hasSetTextAction()
        waitUntil { rule.onAllNodes(result).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(result).onFirst().performClick()
        waitFor("DOWNLOAD")
        click("DOWNLOAD")
        waitFor("720p HD (Recommended)")
        click("720p HD (Recommended)")
        // The download counts as started once downloadsList is non-empty, and the helper then
        // leaves Detail with a back press on the UI thread.
        waitUntil { VideoDownloadManager.downloadsList.isNotEmpty() }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor("Downloads")
        click("Downloads")
    }

    /** Monsoon Express downloading slowly, paused once some bytes are written. */
    private fun pauseMonsoonExpressPartWay() {
        // 1024 * 1024 = 1 MiB per second, slow enough that the download is still running when
        // Pause is tapped.
        stubs.DownloadHosts.bytesPerSecond = 1024 * 1024
        downloadMonsoonExpress()
        // Pauses only after the partial file has grown past zero bytes, so there is a part-way
        // offset to resume from.
        waitUntil { file().length() > 0 }
        rule.onNodeWithContentDescription("Pause Download").performClick()
        waitFor("Download Paused")
    }

    /**
     * Rebuilds the download's path from the id of the single downloadsList entry; single() throws
     * unless there is exactly one download.
     */
    private fun file() = File(rule.activity.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES), "MiriTro_${VideoDownloadManager.downloadsList.single().id}.mp4")

    @Test
    fun aDownloadCompletesWithItsSize_playsOffline_deleteRemovesFileAndRow_thenTheEmptyStateShows() {
        downloadMonsoonExpress()
        waitFor("Downloaded • ", substring = true)
        val file = file()
        // A completed download must match the served file's length exactly.
        assertEquals(stubs.DownloadHosts.FILE.size.toLong(), file.length())
        rule.onNodeWithContentDescription("Play Offline").performClick()
        // Offline play passes once the player's loaded URI equals the file's absolute path.
        waitUntil { playing() == file.absolutePath }
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Downloaded • ", substring = true)
        rule.onNodeWithContentDescription("More options").performClick()
        click("Delete")
        waitFor("No downloads yet")
        assertFalse(file.exists())
        assertTrue(VideoDownloadManager.downloadsList.isEmpty())
    }

    @Test
    fun pauseAndResumeContinueFromTheByteReached() {
        pauseMonsoonExpressPartWay()
        // Gives the pause 300 ms to settle so the length read next no longer changes under the
        // test.
        Thread.sleep(300)
        val reached = file().length()
        // The partial file must be 1 until FILE.size bytes long: some bytes written, but not all.
        assertTrue(reached in 1 until stubs.DownloadHosts.FILE.size)
        // A rate of zero lets the resumed transfer finish without the throttle.
        stubs.DownloadHosts.bytesPerSecond = 0
        rule.onNodeWithContentDescription("Resume Download").performClick()
        waitFor("Downloaded • ", substring = true)
        // The resume must ask for an open-ended range from the byte reached. For example, after
        // 524288 bytes it sends bytes=524288- rather than starting again from zero.
        assertEquals("bytes=$reached-", stubs.DownloadHosts.ranges.last())
        assertEquals(stubs.DownloadHosts.FILE.size.toLong(), file().length())
    }

    @Test
    fun deletingAPausedDownloadRemovesItsPartialFile() {
        pauseMonsoonExpressPartWay()
        // The path is taken before the delete, because file() needs downloadsList to hold exactly
        // one entry.
        val partial = file()
        rule.onNodeWithContentDescription("More options").performClick()
        click("Delete")
        waitFor("No downloads yet")
        assertFalse(partial.exists())
    }
}
