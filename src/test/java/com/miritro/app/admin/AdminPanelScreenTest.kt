package com.miritro.app.admin

import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.miritro.app.MainActivity
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.data.scraper.MiritroEngine
import com.miritro.app.ui.admin.AdminPanelScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The admin panel's jobs against the backend stand-in, signed in with the app's admin login. MainActivity
 * can't reach the panel yet (Home and Profile, which gate it to admins, are placeholders in this tree), so
 * each test composes AdminPanelScreen directly in MainActivity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp-xxhdpi")
class AdminPanelScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private var opened = 0

    @Before
    fun setUp() {
        stubs.StubServer.start()
        runBlocking { UserRepository.login(rule.activity, "owner@mail.example", "YOUR_ADMIN_PASSWORD") }
        MiritroEngine.vegaBaseUrl = "https://new3.vegamovies.futbol"
        MiritroEngine.rogBaseUrl = "https://rogmovies.onl"
    }

    /** Opens the panel afresh (as navigating to it does) and waits for the stand-in's users. */
    private fun open() {
        val n = ++opened
        rule.runOnUiThread { rule.activity.setContent { key(n) { AdminPanelScreen(onBack = {}) } } }
        waitFor("priya.shah@mail.example")
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun search(q: String) = rule.onNodeWithText("Search by name or email").performTextReplacement(q)
    private fun inDialog(text: String): SemanticsNodeInteraction = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    @Test
    fun anAdminSeesTheUsersAndSearchNarrowsThem() {
        open()
        rule.onNodeWithText("Registered Users (4)").assertExists()
        search("FISCHER")
        rule.onNodeWithText("lena.fischer@mail.example").assertExists()
        rule.onNodeWithText("BLOCKED").assertExists()
        rule.onNodeWithText("Priya Shah").assertDoesNotExist()
    }

    @Test
    fun blockIsKeptByTheBackendAndUnblockReversesIt() {
        open()
        search("priya")
        rule.onNodeWithText("Block").performClick()
        waitFor("BLOCKED • PREMIUM")
        assertEquals("Priya Shah status: blocked", ShadowToast.getTextOfLatestToast())
        open()
        search("priya")
        rule.onNodeWithText("BLOCKED • PREMIUM").assertExists()
        rule.onNodeWithText("Unblock").performClick()
        waitFor("ACTIVE • PREMIUM")
        open()
        search("priya")
        rule.onNodeWithText("ACTIVE • PREMIUM").assertExists()
    }

    @Test
    fun deleteRemovesAUserOnlyAfterTheConfirmation() {
        open()
        search("rahul")
        rule.onNodeWithText("Delete").performClick()
        inDialog("Cancel").performClick()
        rule.onNodeWithText("Rahul Verma").assertExists()
        rule.onNodeWithText("Delete").performClick()
        inDialog("Delete").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Rahul Verma").fetchSemanticsNodes().isEmpty() }
        open()
        rule.onNodeWithText("Registered Users (3)").assertExists()
        rule.onNodeWithText("Rahul Verma").assertDoesNotExist()
    }

    @Test
    fun testingADomainThatDoesNotAnswerSaysSo() {
        open()
        rule.onNodeWithText("RogMovies domain").performTextReplacement("https://gone-mirror.example")
        rule.onNodeWithText("Test Domains").performClick()
        waitFor("RogMovies: Error")
        rule.onNodeWithText("VegaMovies: Online (200 OK", substring = true).assertExists()
    }
}
