/*
 * Immutable auth UI state; defaults mean not loading, no error and no verification email.
 */
package app.ui.login

data class AuthUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val verificationEmail: String? = null,
)
