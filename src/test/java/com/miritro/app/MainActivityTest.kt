/*
 * A smoke test that launches MainActivity without the StandIns rule, checks the splash, moves the
 * compose clock three seconds on and expects the Live TV entry once the app idles.
 */
package com.miritro.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheSplashThenGoesHomeAsGuest() {
        rule.onNodeWithContentDescription("MiriTro Splash").assertExists()
        rule.mainClock.advanceTimeBy(3_000)
        rule.waitForIdle()
        rule.onNodeWithText("Live TV").assertExists()
    }
}
