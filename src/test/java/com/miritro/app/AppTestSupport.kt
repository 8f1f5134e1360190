package com.miritro.app

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.rules.ExternalResource

/** Starts the stand-ins (stubs/) and resets their data; ordered before the activity rule, which asks them at once. */
class StandIns : ExternalResource() {
    override fun before() = stubs.StubServer.start()
}

fun AndroidComposeTestRule<*, *>.shown(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
    waitUntil(timeout) { shown(text, substring) }
