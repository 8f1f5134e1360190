/*
 * Profile and Settings through the real activity: logging in and out, quality choices and clearing
 * the cache, and the biometric app lock. relaunch recreates the activity and skips the splash, so
 * whatever must survive a restart is read back from a fresh screen.
 */
package com.miritro.app.profile

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.miritro.app.MainActivity
import com.miritro.app.StandIns
import com.miritro.app.shown
import com.miritro.app.waitForText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ProfileSettingsTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun toHome() {
        if (!rule.shown("Home")) rule.mainClock.advanceTimeBy(3_000) // the splash
        rule.waitForText("Home")
    }

    private fun toSettings() {
        toHome()
        click("Profile")
        click("Settings")
        rule.waitForText("Log Out")
    }

    private fun relaunch() {
        rule.activityRule.scenario.recreate()
        rule.mainClock.advanceTimeBy(3_000)
    }

    @Test
    fun aLoggedInUserSeesNameAndPlanAndLogsOutToOnboarding() {
        // The test first logs out of whatever session it starts in, then logs in with the premium
        // test account and checks its name and plan.
        toHome()
        click("Profile")
        click("Log Out")
        click("Log In")
        rule.onNodeWithText("Email").performTextInput("premium@mail.example")
        rule.onNodeWithText("Password").performTextInput("premium-pass")
        click("Log In")
        rule.waitForText("Home")
        click("Profile")
        rule.onNodeWithText("Priya Premium").assertExists()
        rule.onNodeWithText("Premium Yearly").assertExists()
        click("Log Out")
        rule.waitForText("Continue as Guest")
    }

    @Test
    fun qualitiesAreKeptAfterARestartAndClearCacheEmptiesIt() {
        // 4,096 bytes are 4,096 / 1,048,576 ≈ 0.004 MB, which the label shows as 0.0 MB.
        val cached = File(rule.activity.cacheDir, "poster.jpg").apply { writeBytes(ByteArray(4096)) }
        toSettings()
        click("Streaming quality: Auto (Recommended)")
        click("HD (720p)")
        click("Download quality: High (1080p)")
        click("Medium (720p)")
        click("Clear cache: 0.0 MB")
        click("Clear")
        assertFalse(cached.exists())

        // Both chosen qualities must be read back after the activity is recreated.
        relaunch()
        toSettings()
        rule.onNodeWithText("Streaming quality: HD (720p)").assertExists()
        rule.onNodeWithText("Download quality: Medium (720p)").assertExists()
    }

    @Test
    fun theLockSetInSettingsHoldsTheAppUntilThePromptSucceeds() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Robolectric's BiometricManager is made to report that authentication is possible before
        // the lock is switched on.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        toSettings()
        // onNode needs exactly one toggleable node on Settings, the lock switch.
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        // Answers the prompt the toggle raised.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()

        relaunch()
        rule.waitForText("MiriTro Secured")
        // A lockout error leaves the lock screen up, as the assertion below checks.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        rule.waitForIdle()
        assertTrue(rule.shown("MiriTro Secured"))
        // Authenticate Now raises a new prompt, and its success lets Home show.
        click("Authenticate Now")
        rule.waitForIdle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()
        toHome()
    }
}
