/*
 * Keeps the email, password, error and loading state for log-in and passes it into AuthForm. On
 * submit, blank fields are rejected locally. Otherwise the error is cleared, loading is set, and
 * the repository is called in a coroutine tied to this composition. Success calls onLoginSuccess;
 * failure shows the exception's message.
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

/** Email and password log-in over [UserRepository.login]; its error is shown under the fields. */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onNavigateToSignUp: () -> Unit, onNavigateToOnboarding: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Held with remember, so the values survive recomposition but not re-creation of the screen.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

    AuthForm(
        title = "Welcome back",
        subtitle = "Log in to your MiriTro account",
        fields = listOf(Triple("Email", email) { email = it }, Triple("Password", password) { password = it }),
        error = error,
        loading = loading,
        submitLabel = "Log In",
        onSubmit = {
            if (email.isBlank() || password.isBlank()) {
                error = "Please enter your email and password"
                // Leaves only the onSubmit lambda, so no request starts and loading stays false.
                return@AuthForm
            }
            error = null
            loading = true
            scope.launch {
                // The email is trimmed but the password is sent as typed, so spaces inside or
                // around a password are kept.
                val result = UserRepository.login(context, email.trim(), password)
                // Cleared before branching, so the button comes back on both success and failure.
                loading = false
                // If the failure has no message, error becomes null and no line is shown.
                result.onSuccess { onLoginSuccess() }.onFailure { error = it.message }
            }
        },
        links = listOf("New here? Create an account" to onNavigateToSignUp, "Back" to onNavigateToOnboarding)
    )
}
