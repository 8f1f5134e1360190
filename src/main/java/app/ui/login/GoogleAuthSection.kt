/*
 * Shows an "or" divider and a Google button only when GoogleSignIn is configured. A click resolves
 * the hosting activity and launches GoogleSignIn.signIn in a coroutine. A successful ID token goes
 * to viewModel.signInWithGoogle, whose callback chooses profile completion or login success.
 * Cancellation and failure end there, and failure reports its message through viewModel.showError.
 * The button's spinner uses a local isLoading flag rather than uiState.isLoading; the click sets
 * it, and it is cleared on cancel, on failure, or when the view model publishes an error.
 */
package app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import app.auth2.GoogleSignIn
import kotlinx.coroutines.launch

@Composable
fun AuthGoogleSection(
    viewModel: AuthViewModel,
    disabled: Boolean,
    onLoginSuccess: () -> Unit,
    onCompleteProfile: () -> Unit,
) {
    // Nothing is shown when Google sign-in is not available.
    if (!GoogleSignIn.isConfigured()) return

    val context = LocalContext.current
    // The scope belongs to this composable, so a sign-in still running is cancelled when the
    // section leaves composition.
    val scope = rememberCoroutineScope()
    val uiState by viewModel.uiStateFlow.collectAsState()
    // Survives recomposition but starts again at false if the section leaves composition and
    // returns.
    var isLoading by remember { mutableStateOf(false) }

    // Stop the button's loading state once an error is reported.
    LaunchedEffect(uiState.error) {
        // The effect restarts only when the error value changes, so the same message reported
        // twice in a row does not clear the flag again.
        if (uiState.error != null) {
            isLoading = false
        }
    }

    orDivider()

    googleButton(
        isLoading = isLoading,
        enabled = !disabled,
        onClick = {
            val activity = context.findActivity()
            if (activity == null) {
                viewModel.showError("Não foi possível abrir o login do Google.")
                // Leaves only the onClick lambda, so no coroutine starts and isLoading stays as it
                // was.
                return@googleButton
            }

            scope.launch {
                isLoading = true
                // Success leaves isLoading true. Failure clears it here as well as reporting the
                // error.
                when (val result = GoogleSignIn.signIn(activity)) {
                    is GoogleSignIn.SignInResult.Success -> {
                        // Only true opens profile completion; false or null both go to
                        // onLoginSuccess.
                        viewModel.signInWithGoogle(result.idToken) { isNewUser ->
                            if (isNewUser == true) onCompleteProfile() else onLoginSuccess()
                        }
                    }
                    is GoogleSignIn.SignInResult.Cancelled -> isLoading = false
                    is GoogleSignIn.SignInResult.Failure -> {
                        isLoading = false
                        viewModel.showError(result.message)
                    }
                }
            }
        },
    )
}
