/*
 * Publishes versions on the test update backend, relaunches the activity and checks the update
 * dialog: a newer version shows with its notes, Later keeps it away on the next launch, a forced
 * update offers no Later and refuses a bad download, and a partly written download is kept.
 */
package com.miritro.app.update

import android.os.Environment
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miritro.app.MainActivity
import com.miritro.app.StandIns
import com.miritro.app.shown
import com.miritro.app.waitForText
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdateTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** Starts the app again and lets the splash and the launch check run. */
    private fun relaunch() {
        rule.activityRule.scenario.recreate()
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitForText("Home")
        // A real 1.5 s pause on top of the compose clock, then idling, before the dialog's
        // presence is judged.
        Thread.sleep(1_500)
        rule.waitForIdle()
    }

    @Test
    fun aHigherVersionShowsOnLaunchAndLaterKeepsItAway() {
        relaunch()
        assertFalse("the installed version is the latest", rule.shown("New Update Available", substring = true))

        // Version code 126, name 1.0.121 and notes; the next launch lists the name as "1.0.121
        // (Latest)".
        stubs.BackendUpdate.publish(126, "1.0.121", "Faster search and a new player")
        relaunch()
        rule.onNodeWithText("1.0.121 (Latest)").assertExists()
        rule.onNodeWithText("Faster search and a new player").assertExists()
        rule.onNodeWithText("Later").performClick()
        rule.waitForIdle()
        assertFalse(rule.shown("New Update Available", substring = true))

        relaunch()
        // After Later, the same version must not show again; the string is the assertion's failure
        // message.
        assertFalse("a dismissed version shows again", rule.shown("New Update Available", substring = true))
    }

    @Test
    fun aForcedUpdateStaysAndAnApkFailingTheChecksIsRefused() {
        stubs.BackendUpdate.publish(126, "1.0.121", "Security fixes", forced = true)
        relaunch()
        rule.onNodeWithText("Later").assertDoesNotExist()

        rule.onNodeWithText("Download APK").performClick()
        rule.waitForText("Downloading APK:", substring = true)
        // The download starts, then the file is refused by the package checks.
        rule.waitForText("Downloaded package is not a valid MiriTro update.", substring = true)
    }

    @Test
    fun aDownloadStillBeingWrittenIsKeptWhenTheDialogShows() {
        stubs.BackendUpdate.publish(126, "1.0.121", "Security fixes")
        // Named for version code 126 and filled with 3 MiB of zero bytes, which do not parse as a
        // package; showing the dialog must leave it in place.
        val partial = File(rule.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "MiriTro_v126.apk")
        partial.writeBytes(ByteArray(3 * 1024 * 1024))
        relaunch()
        rule.onNodeWithText("1.0.121 (Latest)").assertExists()
        assertTrue("a file that does not parse yet is not deleted", partial.exists())
    }
}
