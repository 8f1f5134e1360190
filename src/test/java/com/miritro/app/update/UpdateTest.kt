package com.miritro.app.update

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.miritro.app.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdateTest {
    // The stand-ins run before the activity starts: the version check runs on launch.
    @get:Rule(order = 0)
    val stubsRule = object : ExternalResource() { override fun before() = stubs.StubServer.start() }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }

    /** Starts the app again and lets the splash and the launch check run. */
    private fun relaunch() {
        rule.activityRule.scenario.recreate()
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitUntil(10_000) { shown("Home") }
        Thread.sleep(1_500)
        rule.waitForIdle()
    }

    @Test
    fun aHigherVersionShowsOnLaunchAndLaterKeepsItAway() {
        relaunch()
        assertFalse("the installed version is the latest", shown("New Update Available"))

        stubs.BackendUpdate.publish(126, "1.0.121", "Faster search and a new player")
        relaunch()
        rule.onNodeWithText("1.0.121 (Latest)").assertExists()
        rule.onNodeWithText("Faster search and a new player").assertExists()
        rule.onNodeWithText("Later").performClick()
        rule.waitForIdle()
        assertFalse(shown("New Update Available"))

        relaunch()
        assertFalse("a dismissed version shows again", shown("New Update Available"))
    }

    @Test
    fun aForcedUpdateStaysAndAnApkFailingTheChecksIsRefused() {
        stubs.BackendUpdate.publish(126, "1.0.121", "Security fixes", forced = true)
        relaunch()
        rule.onNodeWithText("Later").assertDoesNotExist()

        rule.onNodeWithText("Download APK").performClick()
        waitFor("Downloading APK:")
        waitFor("Downloaded package is not a valid MiriTro update.")
    }
}
