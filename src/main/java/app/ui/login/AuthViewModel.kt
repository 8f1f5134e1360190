/*
 * Holds the login and registration screen state in one StateFlow and runs each auth call on
 * viewModelScope. Every action first checks its input locally and only starts a coroutine when
 * that passes, so bad input sets an error without ever showing loading. A running call sets
 * isLoading, awaits AuthRepository, then clears isLoading and sets either an error or
 * verificationEmail before invoking the caller's callback. Successful login and Google sign-in
 * call PremiumAccessManager.checkPremium before reporting success.
 */
package app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ads.state.PremiumAccessManager
import app.auth.AuthRepository
import app.result.AuthResult
import app.auth2.SessionManager
import com.miritro.app.models.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AuthViewModel : ViewModel() {

    private val authRepository = AuthRepository()

    private val _uiState = MutableStateFlow(AuthUiState())
    /**
     * Read-only view for the UI, so state changes only go through this class.
     */
    val uiState: StateFlow<AuthUiState> = _uiState

    /**
     * Also drops verificationEmail, so a pending verification prompt is dismissed together with
     * the error.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null, verificationEmail = null) }
    }

    fun login(
        login: String,
        password: String,
        onSuccess: () -> Unit,
        onVerificationRequired: (String) -> Unit
    ) {
        // Only the login is trimmed; the password is sent exactly as typed, spaces included.
        val cleanLogin = login.trim()
        // Returns before launching, so isLoading is left untouched and the repository is not
        // called.
        if (cleanLogin.isBlank() || password.isBlank()) {
            _uiState.update { it.copy(error = "Informe login e senha.") }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            when (val result = authRepository.login(cleanLogin, password)) {
                is AuthResult.FetchSuccess -> {
                    PremiumAccessManager.checkPremium()
                    _uiState.update { it.copy(isLoading = false, error = null, verificationEmail = null) }
                    onSuccess()
                }

                is AuthResult.Failure -> {
                    // Any of three signals marks a verification case: the details flag, a message
                    // containing "verific", or a message containing both "email" and "conta". For
                    // example, "Confirme o email da conta" counts even without the flag.
                    val requiresVerification = result.details["requires_verification"] == "true" ||
                        result.message.contains("verific", ignoreCase = true) ||
                        (result.message.contains("email", ignoreCase = true) && result.message.contains("conta", ignoreCase = true))
                    // Falls back to the login when it looks like an address; login "ana" with no
                    // email in details yields "".
                    val verificationEmail = result.details["email"]
                        ?: cleanLogin.takeIf { it.contains("@") }
                        ?: ""
                    // error and verificationEmail are kept mutually exclusive, so the screen shows
                    // either a message or the verification state.
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = if (requiresVerification) null else result.message,
                            verificationEmail = if (requiresVerification) verificationEmail else null
                        )
                    }
                    // Plain failures reach the UI only through error; the callback fires just for
                    // verification.
                    if (requiresVerification) {
                        onVerificationRequired(verificationEmail)
                    }
                }
            }
        }
    }

    fun signInWithGoogle(idToken: String, onSuccess: (needsProfileCompletion: Boolean) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null, verificationEmail = null) }
            when (val result = authRepository.loginWithGoogle(idToken)) {
                is AuthResult.FetchSuccess -> PremiumAccessManager.checkPremium()
                is AuthResult.Failure -> {
                    _uiState.update { it.copy(isLoading = false, error = result.message) }
                    // Leaves the coroutine so the profile check and onSuccess are skipped on
                    // failure.
                    return@launch
                }
            }

            // A missing current user counts as not ready, so needsProfileCompletion is true.
            val needsProfileCompletion = !(SessionManager.getCurrentUser()?.isSocialReady() ?: false)
            _uiState.update { it.copy(isLoading = false, error = null) }
            onSuccess(needsProfileCompletion)
        }
    }

    fun register(
        name: String,
        username: String,
        email: String,
        password: String,
        passwordConfirm: String,
        onSuccess: (String) -> Unit
    ) {
        val cleanName = name.trim()
        val cleanEmail = email.trim()
        // Lowercases, then strips every character outside a-z, 0-9 and _; " Ana.Maria! " becomes
        // "anamaria".
        val cleanUsername = username.trim().lowercase().replace(Regex("[^a-z0-9_]"), "")

        // Runs on the cleaned values, so the 3..20 length rule applies after stripping.
        val error = validateRegistration(cleanName, cleanUsername, cleanEmail, password, passwordConfirm)
        if (error != null) {
            _uiState.update { it.copy(error = error) }
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            when (val result = authRepository.register(
                name = cleanName,
                username = cleanUsername,
                email = cleanEmail,
                password = password,
                passwordConfirm = passwordConfirm
            )) {
                is AuthResult.FetchSuccess -> {
                    // Stores the address so the screen can show which email awaits verification.
                    _uiState.update { it.copy(isLoading = false, error = null, verificationEmail = cleanEmail) }
                    onSuccess(cleanEmail)
                }
                is AuthResult.Failure -> showError(result.message)
            }
        }
    }

    private fun validateRegistration(
        name: String,
        username: String,
        email: String,
        password: String,
        passwordConfirm: String
    ): String? = when {
        name.isBlank() -> "Informe seu nome."
        username.length !in 3..20 -> "O usuário precisa ter entre 3 e 20 caracteres."
        !username.matches(Regex("^[a-z0-9_]+$")) -> "Use apenas letras, números e _ no usuário."
        email.isBlank() -> "Informe seu email."
        password.length < MIN_PASSWORD_LENGTH -> "A senha precisa ter pelo menos 8 caracteres."
        password != passwordConfirm -> "As senhas não coincidem."
        else -> null
    }

    /**
     * Public so the screen can report its own errors; it also ends any loading state.
     */
    fun showError(message: String) {
        _uiState.update { it.copy(isLoading = false, error = message) }
    }

    companion object {
        const val MIN_PASSWORD_LENGTH = 8
    }
}
