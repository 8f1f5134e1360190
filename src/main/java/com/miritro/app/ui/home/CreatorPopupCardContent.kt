/*
 * Fills the caller's popup column with the backend's title, subtitle and message, a bar that
 * drains over the configured countdown, and a Close button. The popup's visibility and the bar's
 * fraction are states the caller owns. A coroutine here lowers popupProgress step by step and then
 * writes false to showCreatorPopup. The button writes false at once.
 */
package com.miritro.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.miritro.app.data.repository.UserRepository
import com.miritro.app.ui.theme.AccentGold
import com.miritro.app.ui.theme.MiritroRed
import com.miritro.app.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/** The welcome card: the backend's texts, a countdown bar that closes the popup at its end, and a close button. */
@Composable
internal fun ColumnScope.CreatorPopupCardContent(
    welcomeConfig: State<UserRepository.WelcomePopupConfig>,
    showCreatorPopup: MutableState<Boolean>,
    popupProgress: MutableFloatState
) {
    val config = welcomeConfig.value
    // Keyed on countdownSeconds, so a config with a new countdown restarts the bar from full. If
    // this content leaves composition first, the coroutine is cancelled before it can close
    // anything.
    LaunchedEffect(config.countdownSeconds) {
        // Each second is ten steps of 100 ms, with at least one second: 5 gives 50 steps, and 0 or
        // a negative count gives 10. The loop makes steps + 1 updates, from 1.0 down to 0.0, so 5
        // seconds takes about 5.1 s before the popup closes.
        val steps = config.countdownSeconds.coerceAtLeast(1) * 10
        for (i in steps downTo 0) {
            popupProgress.floatValue = i / steps.toFloat()
            delay(100)
        }
        showCreatorPopup.value = false
    }
    Spacer(Modifier.height(20.dp))
    Text(config.title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 20.dp))
    Text(config.subtitle, color = AccentGold, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 20.dp))
    Spacer(Modifier.height(10.dp))
    Text(config.message, color = TextSecondary, fontSize = 13.sp, lineHeight = 18.sp, modifier = Modifier.padding(horizontal = 20.dp))
    Spacer(Modifier.height(14.dp))
    LinearProgressIndicator(progress = { popupProgress.floatValue }, color = MiritroRed, modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp))
    Button(
        onClick = { showCreatorPopup.value = false },
        colors = ButtonDefaults.buttonColors(containerColor = MiritroRed),
        modifier = Modifier.fillMaxWidth().padding(20.dp)
    ) { Text("Close", color = Color.White) }
}
