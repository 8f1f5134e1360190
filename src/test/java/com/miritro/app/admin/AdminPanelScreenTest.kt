/*
 * Drives the admin panel through the UI. Each test logs out of the guest session, logs in with the
 * admin account, opens Admin Panel from Profile and waits for the user list. The helpers chain:
 * home passes the splash, logIn goes from Profile through Log Out and the Log In form back to
 * Home, and openPanel logs in and then calls reopenPanel. reopenPanel backs out of the panel first
 * when it is open. Reopening loads the list again, so a status seen after it is the one the
 * backend kept, not the screen's local state.
 */
package com.miritro.app.admin

import com.miritro.app.StandIns
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.miritro.app.MainActivity
import com.miritro.app.data.scraper.MiritroEngine
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The admin panel's jobs through MainActivity against the backend stand-in: the app starts as a guest,
 * logs in with the app's admin login and reaches the panel from Profile, as the code gates it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp-xxhdpi")
class AdminPanelScreenTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Substring match, unlike shown, so a status or domain line counts when it contains the text.
     */
    private fun waitFor(text: String, timeout: Long = 10_000) =
        rule.waitUntil(timeout) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun search(q: String) = rule.onNodeWithText("Search by name or email").performTextReplacement(q)
    /**
     * The row's Delete and the dialog's confirming Delete share text; requiring a dialog ancestor
     * picks the confirmation.
     */
    private fun inDialog(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Back goes through the activity's dispatcher on the UI thread, as a system back would.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }

    /** Past the splash to Home (as a guest at first). */
    private fun home() {
        // The clock moves on only while the splash is up, so a second call does not advance it
        // again.
        if (!shown("Live TV")) rule.mainClock.advanceTimeBy(3_000)
        waitFor("Live TV")
    }

    /** (Home or Profile) -> Profile -> Log Out -> Log In with [email] -> Home. */
    private fun logIn(email: String, password: String) {
        // From Profile, Log Out is already on screen; from anywhere else the route goes through
        // Home.
        if (!shown("Log Out")) { home(); click("Profile") }
        click("Log Out")
        waitFor("Continue as Guest")
        // The first Log In opens the form from onboarding; the second submits it.
        click("Log In")
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        click("Log In")
        waitFor("Live TV")
    }

    /** Logs in as the admin and opens the panel from Profile; waits for the stand-in's users. */
    private fun openPanel() {
        logIn("owner@mail.example", "YOUR_ADMIN_PASSWORD")
        reopenPanel()
    }

    /** From the panel (back to Profile) or from Home. */
    private fun reopenPanel() {
        // Registered Users shows only on the panel, so its presence means back returns to Profile
        // first.
        if (rule.onAllNodesWithText("Registered Users", substring = true).fetchSemanticsNodes().isNotEmpty()) back() else click("Profile")
        click("Admin Panel")
        // A user the backend lists appearing shows the list has loaded.
        waitFor("Alex Morgan")
    }

    @Test
    fun onlyAnAdminReachesThePanel_itListsTheBackendsUsers_searchNarrowsThem() {
        home()
        click("Profile")
        // A guest's Profile has no panel entry.
        rule.onNodeWithText("Admin Panel").assertDoesNotExist()
        openPanel()
        rule.onNodeWithText("Sam Viewer").assertExists()
        // Rows that match keep their status label; users that don't match leave the list.
        search("BLOCKED@")
        rule.onNodeWithText("Blake Blocked").assertExists()
        rule.onNodeWithText("BLOCKED").assertExists()
        rule.onNodeWithText("Sam Viewer").assertDoesNotExist()
    }

    @Test
    fun blockIsKeptByTheBackend_unblockReversesIt_aBlockedUserMeetsTheGate() {
        openPanel()
        search("viewer@")
        // With the search narrowed to one user there is a single Block button, so onNodeWithText
        // finds exactly one node.
        click("Block")
        waitFor("BLOCKED")
        assertEquals("Sam Viewer status: blocked", ShadowToast.getTextOfLatestToast())
        // The list is loaded again, so BLOCKED here shows the backend kept the block.
        reopenPanel()
        search("viewer@")
        rule.onNodeWithText("BLOCKED").assertExists()
        click("Unblock")
        waitFor("ACTIVE")
        reopenPanel()
        search("viewer@")
        rule.onNodeWithText("ACTIVE").assertExists()
        click("Block")
        waitFor("BLOCKED")

        // That user, logging in, meets the account gate at the app's next status poll.
        back()
        logIn("viewer@mail.example", "viewer-pass")
        // Twenty seconds leaves room for the app's periodic status poll.
        waitFor("Account Suspended", timeout = 20_000)
    }

    @Test
    fun deleteRemovesAUserOnlyAfterTheConfirmation() {
        openPanel()
        search("rahul")
        // The first Delete only opens the dialog; after Cancel the user must still be listed.
        click("Delete")
        inDialog("Cancel").performClick()
        rule.onNodeWithText("Rahul Verma").assertExists()
        click("Delete")
        inDialog("Delete").performClick()
        // The row disappears asynchronously after the confirmation, hence the wait.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Rahul Verma").fetchSemanticsNodes().isEmpty() }
        reopenPanel()
        search("rahul")
        rule.onNodeWithText("Rahul Verma").assertDoesNotExist()
    }

    /** Waits for engine state; idling runs what the panel posted to the main thread. */
    private fun until(timeout: Long = 10_000, cond: () -> Boolean) = rule.waitUntil(timeout) { rule.waitForIdle(); cond() }

    @Test
    fun aSavedMirrorDomainMovesTheEngineAndTheBackend_aDomainThatDoesNotAnswerSaysSo() {
        openPanel()
        // The typed value ends with a slash that the engine's base lacks, so saving trims it.
        rule.onNodeWithText("VegaMovies domain").performTextReplacement("https://new4.vegamovies.futbol/")
        rule.onAllNodesWithText("Sync")[0].performClick()
        until { MiritroEngine.vegaBaseUrl == "https://new4.vegamovies.futbol" }
        waitFor("Engine: https://new4.vegamovies.futbol")
        // A device still on the old base takes the new one from the backend (Support's re-sync).
        MiritroEngine.vegaBaseUrl = "https://new3.vegamovies.futbol"
        click("Re-sync Domains")
        until(20_000) { MiritroEngine.vegaBaseUrl == "https://new4.vegamovies.futbol" }

        // An address that does not answer; Test Domains must report an error for that mirror.
        rule.onNodeWithText("RogMovies domain").performTextReplacement("https://gone-mirror.example")
        click("Test Domains")
        waitFor("RogMovies: Error", timeout = 20_000)
    }
}
