/*
 * Keeps the name, email, password, error and loading state for account creation and feeds it into
 * AuthForm. Submitting rejects any blank field locally. Otherwise it clears the error, sets
 * loading, and calls the repository in a coroutine tied to this composition. Success calls
 * onSignUpSuccess; failure shows the exception's message.
 */
package com.miritro.app.ui.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.miritro.app.data.repository.UserRepository
import kotlinx.coroutines.launch

/** Account creation over [UserRepository.signup]; its error is shown under the fields. */
@Composable
fun SignUpScreen(onSignUpSuccess: () -> Unit, onNavigateToLogin: () -> Unit, onNavigateToOnboarding: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    AuthForm(
        title = "Create account",
        subtitle = "Join MiriTro in a few seconds",
        fields = listOf(
            Triple("Name", name) { name = it },
            Triple("Email", email) { email = it },
            Triple("Password", password) { password = it }
        ),
        error = error,
        loading = loading,
        submitLabel = "Sign Up",
        onSubmit = {
            if (name.isBlank() || email.isBlank() || password.isBlank()) {
                error = "Please fill in your name, email and password"
                // Leaves only the onSubmit lambda, so nothing is sent and loading stays false.
                return@AuthForm
            }
            error = null
            loading = true
            scope.launch {
                // Arguments go in the order email, password, name. Name and email are trimmed,
                // while the password is sent exactly as typed.
                val result = UserRepository.signup(context, email.trim(), password, name.trim())
                // Reset before the result is handled, so the button is enabled again on either
                // outcome.
                loading = false
                // A failure without a message sets error to null, which hides the error line.
                result.onSuccess { onSignUpSuccess() }.onFailure { error = it.message }
            }
        },
        links = listOf("Already have an account? Log in" to onNavigateToLogin, "Back" to onNavigateToOnboarding)
    )
}
