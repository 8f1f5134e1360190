package com.miritro.app.profile

import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.miritro.app.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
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
    val stubsRule = object : ExternalResource() { override fun before() = stubs.StubServer.start() }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    private fun toHome() {
        if (!shown("Home")) rule.mainClock.advanceTimeBy(3_000) // the splash
        waitFor("Home")
    }

    private fun toSettings() {
        toHome()
        click("Profile")
        click("Settings")
        waitFor("Log Out")
    }

    private fun relaunch() {
        rule.activityRule.scenario.recreate()
        rule.mainClock.advanceTimeBy(3_000)
    }

    @Test
    fun aLoggedInUserSeesNameAndPlanAndLogsOutToOnboarding() {
        toHome()
        click("Profile")
        click("Log Out")
        click("Log In")
        rule.onNodeWithText("Email").performTextInput("premium@mail.example")
        rule.onNodeWithText("Password").performTextInput("premium-pass")
        click("Log In")
        waitFor("Home")
        click("Profile")
        rule.onNodeWithText("Priya Premium").assertExists()
        rule.onNodeWithText("Premium Yearly").assertExists()
        click("Log Out")
        waitFor("Continue as Guest")
    }

    @Test
    fun qualitiesAreKeptAfterARestartAndClearCacheEmptiesIt() {
        val cached = File(rule.activity.cacheDir, "poster.jpg").apply { writeBytes(ByteArray(4096)) }
        toSettings()
        click("Streaming quality: Auto (Recommended)")
        click("HD (720p)")
        click("Download quality: High (1080p)")
        click("Medium (720p)")
        click("Clear cache: 0.0 MB")
        click("Clear")
        assertFalse(cached.exists())

        relaunch()
        toSettings()
        rule.onNodeWithText("Streaming quality: HD (720p)").assertExists()
        rule.onNodeWithText("Download quality: Medium (720p)").assertExists()
    }

    @Test
    fun theLockSetInSettingsHoldsTheAppUntilThePromptSucceeds() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        toSettings()
        rule.onNode(isToggleable()).performClick()
        rule.waitForIdle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()

        relaunch()
        waitFor("MiriTro Secured")
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts")
        rule.waitForIdle()
        assertTrue(shown("MiriTro Secured"))
        click("Authenticate Now")
        rule.waitForIdle()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        rule.waitForIdle()
        toHome()
    }
}
