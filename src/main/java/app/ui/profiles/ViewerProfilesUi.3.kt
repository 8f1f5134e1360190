/*
 * Renders a four-digit PIN keypad and drives a multi-step flow for setting, changing or removing a
 * PIN. Each enabled key goes through onPinKeyPress, which edits the shared enteredPin state. On
 * the fourth digit it locks the keys through keyboardEnabled and runs onComplete in the given
 * scope, and the returned string becomes the visible error. PinSetupFlow moves a step value
 * through choose, current, new and confirm. Each step's pad gets an onComplete that either
 * advances the step and returns null or calls onSubmit. A null result leaves the pad locked, while
 * a message clears the digits and unlocks it.
 */
package app.ui.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import theme.AppPalette

/**
 * Step identifiers are plain strings matched in PinSetupFlow's when, and a step value outside
 * these four renders nothing.
 */
private object PinSetupStep {
    const val CHOOSE = "choose"
    const val CURRENT = "current"
    const val NEW = "new"
    const val CONFIRM = "confirm"
}

// ---------------------------------------------------------------------------
// PIN pad dialog content
// ---------------------------------------------------------------------------
@Composable
private fun PinPadContent(
    title: String,
    error: MutableState<String?>,
    enteredPin: MutableState<String>,
    keyboardEnabled: MutableState<Boolean>,
    scope: CoroutineScope,
    onComplete: suspend (String) -> String?,
) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(AppPalette.themeSurface())
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = title,
            color = AppPalette.contentColorValue(),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "Digite o PIN de 4 dígitos",
            modifier = Modifier.padding(top = 4.dp),
            color = AppPalette.progressColorValue(),
            fontSize = 13.sp,
        )
        // PIN dots
        Row(
            modifier = Modifier.padding(vertical = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One dot per PIN position; positions below the entered length are solid white, so
            // after "12" the first two dots are filled and the last two are dimmed.
            repeat(4) { index ->
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(
                            if (index < enteredPin.value.length) {
                                Color.White
                            } else {
                                Color.White.copy(alpha = 0.18f)
                            }
                        )
                )
            }
        }
        // Shown only while error holds a message; onPinKeyPress clears it on every key press.
        error.value?.let { message ->
            Text(
                text = message,
                modifier = Modifier.padding(bottom = 8.dp),
                color = AppPalette.surfaceColor(),
                fontSize = 13.sp,
            )
        }
        // The twelve entries chunk into four rows of three; the empty entry fills the bottom-left
        // slot, so "0" sits in the middle with backspace on its right.
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫")
        keys.chunked(3).forEach { row ->
            Row(
                modifier = Modifier.padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                row.forEach { key ->
                    val enabled = key.isNotBlank() && !keyboardEnabled.value
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(
                                if (key.isBlank()) {
                                    Color.Transparent
                                } else {
                                    Color.White.copy(alpha = 0.07f)
                                }
                            )
                            .clickable(enabled = enabled) {
                                onPinKeyPress(
                                    key = key,
                                    scope = scope,
                                    error = error,
                                    enteredPin = enteredPin,
                                    keyboardEnabled = keyboardEnabled,
                                    onComplete = onComplete,
                                )
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // While the entered PIN is being checked, the "0" key shows a spinner.
                        if (keyboardEnabled.value && key == "0") {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = Color.White,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text(
                                text = key,
                                color = AppPalette.contentColorValue(),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Normal,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Applies one key press to the shared PIN state and, on the fourth digit, starts the asynchronous
 * check.
 */
private fun onPinKeyPress(
    key: String,
    scope: CoroutineScope,
    error: MutableState<String?>,
    enteredPin: MutableState<String>,
    keyboardEnabled: MutableState<Boolean>,
    onComplete: suspend (String) -> String?,
) {
    // Any press dismisses the previous error message before the new input is handled.
    error.value = null
    if (key == "⌫") {
        // dropLast on an empty string yields an empty string, so backspace with no digits entered
        // changes nothing.
        enteredPin.value = enteredPin.value.dropLast(1)
        return
    }
    // Caps input at four digits, so further digit presses are ignored.
    if (enteredPin.value.length >= 4) return
    enteredPin.value = enteredPin.value + key
    if (enteredPin.value.length == 4) {
        // Locks the keypad and turns the "0" key into a spinner until onComplete returns.
        keyboardEnabled.value = true
        scope.launch {
            // The keys are locked meanwhile, so the value read here is still the four digits just
            // entered.
            val message = onComplete(enteredPin.value)
            error.value = message
            // A non-null result means rejection: the digits are cleared and the keys unlocked for
            // a retry. A null result leaves the pad locked with all four dots filled.
            if (message != null) {
                enteredPin.value = ""
                keyboardEnabled.value = false
            }
        }
    }
}

// ---------------------------------------------------------------------------
// PIN setup/remove flow
// ---------------------------------------------------------------------------
@Composable
private fun PinSetupFlow(
    hasExistingPin: Boolean,
    onDismiss: () -> Unit,
    onSubmit: suspend (currentPin: String?, newPin: String?) -> String?,
) {
    // With a PIN, the user first chooses between changing and removing it. Without one, the flow
    // starts at entering a new PIN and currentPin stays null.
    var step by remember {
        mutableStateOf(
            if (hasExistingPin) PinSetupStep.CHOOSE else PinSetupStep.NEW
        )
    }
    var currentPin by remember { mutableStateOf<String?>(null) }
    var newPin by remember { mutableStateOf<String?>(null) }
    // Set by the choice dialog and read in the CURRENT step to decide whether the entered PIN is
    // submitted at once or kept for the change.
    var isRemoving by remember { mutableStateOf(false) }

    when (step) {
        PinSetupStep.CHOOSE -> {
            Dialog(onDismissRequest = onDismiss) {
                // PinChoiceContent reports whether removal was chosen, and both choices continue
                // to the current-PIN pad.
                PinChoiceContent { removing ->
                    isRemoving = removing
                    step = PinSetupStep.CURRENT
                }
            }
        }

        PinSetupStep.CURRENT -> PinPadDialog(
            title = "PIN atual",
            onDismiss = onDismiss,
            onComplete = { enteredPin ->
                if (!isRemoving) {
                    currentPin = enteredPin
                    step = PinSetupStep.NEW
                    null
                } else {
                    // Removal submits the current PIN with a null new PIN, and onSubmit's result
                    // becomes the pad's error or null.
                    onSubmit(enteredPin, null)
                }
            },
        )

        PinSetupStep.NEW -> PinPadDialog(
            title = "Novo PIN",
            onDismiss = onDismiss,
            onComplete = { enteredPin ->
                newPin = enteredPin
                step = PinSetupStep.CONFIRM
                null
            },
        )

        PinSetupStep.CONFIRM -> PinPadDialog(
            title = "Confirme o PIN",
            onDismiss = onDismiss,
            onComplete = { enteredPin ->
                if (enteredPin != newPin) {
                    step = PinSetupStep.NEW
                    "Os PINs não conferem."
                } else {
                    // For a first PIN, currentPin is null, so onSubmit gets (null, newPin); for a
                    // change it gets both PINs.
                    onSubmit(currentPin, enteredPin)
                }
            },
        )
    }
}
