package com.miritro.app.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.miritro.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AuthTest {
    // The stand-ins run before the activity starts.
    @get:Rule(order = 0)
    val stubsRule = object : ExternalResource() { override fun before() = stubs.StubServer.start() }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** The app starts as a guest on Home; logging out from Profile leads to onboarding. */
    private fun toOnboarding() {
        if (rule.onAllNodesWithText("Home").fetchSemanticsNodes().isEmpty()) rule.mainClock.advanceTimeBy(3_000) // the splash
        waitFor("Home")
        click("Profile")
        click("Log Out")
        waitFor("Continue as Guest")
    }

    private fun fill(vararg fields: Pair<String, String>) = fields.forEach { (label, value) ->
        rule.onNodeWithText(label).performTextInput(value)
    }

    @Test
    fun guestThenSignUpThenLogInAsTheNewUser() {
        toOnboarding()
        click("Continue as Guest")
        toOnboarding()
        click("Sign Up")
        fill("Name" to "Nora New", "Email" to "nora@mail.example", "Password" to "nora-pass")
        click("Sign Up")
        waitFor("Home")
        assertEquals("Nora New", stubs.BackendAuth.user("nora@mail.example")?.name)

        toOnboarding()
        click("Log In")
        fill("Email" to "nora@mail.example", "Password" to "nora-pass")
        click("Log In")
        waitFor("Home")
        click("Profile")
        rule.onNodeWithText("Nora New").assertExists()
    }

    @Test
    fun emptyFieldsAndAWrongPasswordAreRefusedAndDoubleBackExits() {
        toOnboarding()
        click("Log In")
        click("Log In")
        rule.onNodeWithText("Please enter your email and password").assertExists()
        fill("Email" to "viewer@mail.example", "Password" to "wrong-pass")
        click("Log In")
        waitFor("Incorrect email or password")

        click("Back")
        waitFor("Continue as Guest")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertEquals("Press back again to exit MiriTro", ShadowToast.getTextOfLatestToast())
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun aUserBlockedOnTheBackendSeesTheGateWithinOnePoll() {
        toOnboarding()
        click("Log In")
        fill("Email" to "viewer@mail.example", "Password" to "viewer-pass")
        click("Log In")
        waitFor("Home")
        stubs.BackendAuth.setBlocked("viewer@mail.example", true, "Sharing the account with others")
        waitFor("Account Suspended", timeout = 20_000)
        rule.onNodeWithText("Sharing the account with others").assertExists()
        click("Exit Application")
        assertTrue(rule.activity.isFinishing)
    }
}
