package app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.icons.IconCatalog

/**
 * Tela de login.
 *
 * Obtém o [AuthViewModel] via `viewModel()` e delega a ele toda a lógica
 * de autenticação, mantendo este composable apenas como orquestrador
 * de UI (estado local de campos + callbacks de navegação).
 *
 * @param onLoginSuccess      Chamado após login bem-sucedido.
 * @param onRegisterClick     Chamado quando o usuário toca em "Criar conta".
 * @param onForgotPasswordClick Chamado quando o usuário toca em "Esqueci a senha".
 * @param onVerifyEmailClick  Chamado com o e-mail que precisa ser verificado.
 * @param onGoogleAuthSuccess Chamado após login bem-sucedido pelo Google.
 * @param onBackClick         Chamado ao tocar no botão de fechamento.
 */
@Composable
fun loginScreen(
    onLoginSuccess: () -> Unit,
    onRegisterClick: () -> Unit = {},
    onForgotPasswordClick: () -> Unit = {},
    onVerifyEmailClick: (email: String) -> Unit = {},
    onGoogleAuthSuccess: () -> Unit = onLoginSuccess,
    onBackClick: () -> Unit = {},
    viewModel: AuthViewModel = viewModel(),
) {
    // The login field uses rememberSaveable, so it survives rotation and process recreation. The
    // password uses plain remember, so it is never written to saved state and comes back empty
    // after recreation.
    var login    by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    val uiState   by viewModel.uiState.collectAsState()
    val isLoading = uiState.isLoading

    // Any edit clears the error from the last attempt, so a stale message never stays under a
    // corrected value.
    val onLoginChange    = { newValue: String -> login    = newValue; viewModel.clearError() }
    val onPasswordChange = { newValue: String -> password = newValue; viewModel.clearError() }

    // Dispara o fluxo de autenticação quando o usuário submete o formulário.
    val onSubmit = {
        viewModel.login(
            login           = login,
            password        = password,
            onSuccess       = onLoginSuccess,
            onNeedsVerification = onVerifyEmailClick,
        )
    }

    loginContent(
        login                   = login,
        onLoginChange           = onLoginChange,
        password                = password,
        onPasswordChange        = onPasswordChange,
        isLoading               = isLoading,
        error                   = uiState.error,
        verificationEmail       = uiState.verificationEmail,
        onSubmit                = onSubmit,
        onForgotPasswordClick   = onForgotPasswordClick,
        onVerifyEmailClick      = onVerifyEmailClick,
        onRegisterClick         = onRegisterClick,
        onBackClick             = onBackClick,
        googleSection = {
            googleAuthSection(
                viewModel      = viewModel,
                isLoading      = uiState.isLoading,
                onAuthSuccess  = onLoginSuccess,
                onGoogleSuccess = onGoogleAuthSuccess,
            )
        },
    )
}

/**
 * Holds no state of its own. Every value and every callback comes from the caller, so the same
 * inputs always draw the same form.
 */
@Composable
fun loginContent(
    login: String,
    onLoginChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    isLoading: Boolean,
    error: String?,
    verificationEmail: String?,
    onSubmit: () -> Unit,
    onForgotPasswordClick: () -> Unit,
    onVerifyEmailClick: (String) -> Unit,
    onRegisterClick: () -> Unit,
    onBackClick: () -> Unit,
    googleSection: @Composable () -> Unit,
) {
    // Both fields must hold a non-whitespace character. For example, a password of "   " keeps
    // submission disabled.
    val canSubmit = login.isNotBlank() && password.isNotBlank()

    focusAuthFrame(
        trailing   = frameButton.Close,
        onTrailing = onBackClick,
        footer     = {
            // Rodapé com o CTA para criar uma conta nova.
            focusFooterPrompt(
                prompt   = "Novo aqui?",
                action   = "Criar conta",
                onAction = onRegisterClick,
            )
        },
    ) {
        // Campos de e-mail/senha, mensagens de erro, link "Esqueci a senha",
        // botão de envio e seção de login pelo Google.
        focusAuthIntro(
            title    = "Entrar",
            subtitle = "Seus favoritos e o que você assistiu, em qualquer aparelho.",
        )

        // Tagging the field as both username and e-mail lets autofill offer either kind of saved
        // credential.
        focusTextField(
            value         = login,
            onValueChange = onLoginChange,
            placeholder   = "Email ou @usuário",
            leading       = IconCatalog.loginIcon(),
            imeAction     = ImeAction.Next,
            keyboardType  = KeyboardType.Email,
            contentType   = ContentType.Username + ContentType.EmailAddress,
        )

        Spacer(Modifier.height(12.dp))

        focusTextField(
            value         = password,
            onValueChange = onPasswordChange,
            placeholder   = "Senha",
            leading       = IconCatalog.passwordIcon(),
            isPassword    = true,
            imeAction     = ImeAction.Done,
            onImeDone     = { if (canSubmit && !isLoading) onSubmit() },
            contentType   = ContentType.Password,
        )

        focusServerError(error = error)

        // Aviso para reenviar a verificação, exibido apenas quando há um e-mail pendente.
        if (verificationEmail != null) {
            // verificationEmail is a parameter, so its non-null check still holds inside the
            // lambda.
            verificationPrompt(
                verificationEmail = verificationEmail,
                onClick           = { onVerifyEmailClick(verificationEmail) },
            )
        }

        Row(
            modifier              = Modifier.fillMaxWidth(),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            focusLink(text = "Esqueci a senha", onClick = onForgotPasswordClick)
        }

        Spacer(Modifier.height(10.dp))

        primaryButton(
            text    = "Entrar",
            enabled = canSubmit,
            loading = isLoading,
            onClick = onSubmit,
        )

        // The Google section gets its loading flag and callbacks from loginScreen. Unless a
        // separate callback is passed, a Google sign-in ends in the same onLoginSuccess as the
        // form.
        googleSection()
    }
}
