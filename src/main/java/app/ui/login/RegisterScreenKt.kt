/*
 * Runs a two-step sign-up form in Compose. RegisterScreen holds the field values and the current
 * step, cleans input as it is typed, and passes everything to the stateless RegisterContent, which
 * draws either the access step (email and passwords) or the profile step (display name and
 * @username). Error text from the AuthViewModel's uiState is routed by keyword: email or password
 * messages go back to step 1 and show there, and name messages show under the name field.
 * Registration is only sent from step 2, after step 1's checks have passed.
 */
package app.ui.login

import android.util.Patterns
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.icons.IconCatalog
import app.theme.AppPalette
import app.ui.components.TextLimitLabel
import app.ui.components.collapseWhitespace
import app.ui.components.limitCaption
import app.ui.components.limitChars
import e2.o0_2

@Composable
fun RegisterScreen(
    onRegisterSuccess: (String) -> Unit,
    onLoginClick: () -> Unit,
    onGoogleSuccess: () -> Unit = {},
    onGoogleError: () -> Unit = onGoogleSuccess,
    onBackClick: () -> Unit = {},
    viewModel: AuthViewModel = viewModel(),
) {
    // rememberSaveable keeps the step across configuration changes and process recreation, so a
    // rotation on step 2 does not drop the user back to step 1.
    val scrollState = rememberSaveable { mutableIntStateOf(1) } // etapa atual: 1 = acesso, 2 = perfil
    var name by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // Both password fields use plain remember, so unlike the other fields they are cleared when
    // the activity is recreated.
    var password by remember { mutableStateOf("") }
    var passwordConfirm by remember { mutableStateOf("") }
    val uiState by viewModel.uiState.collectAsState()

    // This handler is only enabled on step 2, where system back returns to step 1 instead of
    // leaving the screen. On step 1 back is handled elsewhere.
    BackHandler(enabled = scrollState.value == 2) {
        scrollState.value = 1
    }

    // Erros de email/senha vindos do servidor levam de volta à etapa 1
    LaunchedEffect(uiState.verificationEmail) {
        // The effect is keyed on the message, so it reruns only when the text changes. For
        // example, "Email já cadastrado" arriving on step 2 has no name or username keyword but
        // does contain "email", so the form returns to step 1 where the email field shows it.
        // "username taken" contains "username", so the form stays on step 2.
        val errText = uiState.verificationEmail ?: return@LaunchedEffect
        if (scrollState.value == 2 && looksLikeEmailOrPassword(errText)) {
            scrollState.value = 1
        }
    }

    // Every change handler clears the view model error, so stale server text disappears as soon as
    // the user edits any field.
    RegisterContent(
        step = scrollState.value,
        name = name,
        onNameChange = {
            name = it.limitChars(30)
            viewModel.clearError()
        },
        username = username,
        onUsernameChange = {
            username = Regex("[^A-Za-z0-9_]").replace(it, "").lowercase().take(20)
            viewModel.clearError()
        },
        email = email,
        onEmailChange = {
            email = it
            viewModel.clearError()
        },
        password = password,
        onPasswordChange = {
            password = it
            viewModel.clearError()
        },
        passwordConfirm = passwordConfirm,
        onPasswordConfirmChange = {
            passwordConfirm = it
            viewModel.clearError()
        },
        isLoading = uiState.isLoading,
        verificationEmail = uiState.verificationEmail,
        onContinue = {
            viewModel.clearError()
            scrollState.value = 2
        },
        onStepBack = { scrollState.value = 1 },
        onSubmit = {
            viewModel.register(
                name = name.collapseWhitespace(),
                username = username,
                email = email,
                password = password,
                passwordConfirm = passwordConfirm,
                onSuccess = onRegisterSuccess,
            )
        },
        onLoginClick = onLoginClick,
        onBackClick = onBackClick,
        googleSection = {
            GoogleAuthSection(
                viewModel = viewModel,
                isLoading = uiState.isLoading,
                onGoogleSuccess = onGoogleSuccess,
                onGoogleError = onGoogleError,
            )
        },
    )
}

/**
 * Stateless apart from the email focus flags; the step, field values and callbacks all come from
 * the caller.
 */
@Composable
fun RegisterContent(
    step: Int,
    name: String,
    onNameChange: (String) -> Unit,
    username: String,
    onUsernameChange: (String) -> Unit,
    email: String,
    onEmailChange: (String) -> Unit,
    password: String,
    onPasswordChange: (String) -> Unit,
    passwordConfirm: String,
    onPasswordConfirmChange: (String) -> Unit,
    isLoading: Boolean,
    verificationEmail: String?,
    onContinue: () -> Unit,
    onStepBack: () -> Unit,
    onSubmit: () -> Unit,
    onLoginClick: () -> Unit,
    onBackClick: () -> Unit,
    googleSection: @Composable () -> Unit,
) {
    var emailFocused by rememberSaveable { mutableStateOf(false) }
    var emailTouched by rememberSaveable { mutableStateOf(false) }

    // A blank email is not counted as invalid, so no error shows on an empty field. canContinue
    // checks isNotBlank separately so that blank still cannot pass.
    val emailInvalid = email.isNotBlank() && !isValidEmail(email)
    val passLengthOk = password.length >= 8
    // An empty confirmation never counts as a match, so the rule item stays unchecked until
    // something is typed.
    val passMatchOk = passwordConfirm.isNotEmpty() && passwordConfirm == password
    val canContinue = email.isNotBlank() && !emailInvalid && passLengthOk && passMatchOk
    // Only non-blank is checked here; the length and character limits are already applied by the
    // caller's change handlers, e.g. "João_Silva!" becomes "joo_silva".
    val canSubmit = name.isNotBlank() && username.isNotBlank()
    FocusAuthFrame(
        topBarIcon = if (step == 1) AuthTopBarIcon.Close else AuthTopBarIcon.Back,
        onTopBarClick = if (step == 1) onBackClick else onStepBack,
        topBarActions = {},
        body = {
            if (step == 1) {
                FocusAuthIntro(
                    title = "Criar conta",
                    subtitle = "Passo 1 de 2 · acesso",
                    progress = 0.5f,
                )

                // A server message is shown under the email field only when it passes
                // looksLikeEmailOrPassword and its normalized text mentions "email". Password
                // messages such as a weak-password error fall through to RegisterError below.
                val emailServerError = verificationEmail
                    ?.takeIf { looksLikeEmailOrPassword(it) }
                    ?.takeIf { normalizeMessage(it).contains("email") }
                FocusTextField(
                    value = email,
                    onValueChange = onEmailChange,
                    label = "Email",
                    leadingIcon = IconCatalog.emailIcon,
                    modifier = Modifier.onFocusChanged {
                        // Só marca como tocado depois que o campo perdeu o foco uma vez
                        if (it.isFocused) {
                            // The field is marked touched only after it has been focused and then
                            // blurred. An unfocused event with no earlier focus leaves it
                            // untouched, so the format error does not appear before the user has
                            // typed.
                            emailFocused = true
                        } else if (emailFocused) {
                            emailTouched = true
                        }
                    },
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                    contentType = o0_2.a.a(),
                    errorText = if (emailTouched && emailInvalid) "Digite um email válido" else emailServerError,
                )

                Spacer(Modifier.height(12.dp))
                FocusTextField(
                    value = password,
                    onValueChange = onPasswordChange,
                    label = "Senha",
                    leadingIcon = IconCatalog.passwordIcon,
                    isPassword = true,
                    imeAction = ImeAction.Next,
                    contentType = o0_2.a.b(),
                )

                Spacer(Modifier.height(12.dp))
                // The Done action marks the email as touched before checking canContinue. If the
                // email is malformed and was never blurred, pressing Done still shows its format
                // error.
                FocusTextField(
                    value = passwordConfirm,
                    onValueChange = onPasswordConfirmChange,
                    label = "Confirmar senha",
                    leadingIcon = IconCatalog.passwordIcon,
                    isPassword = true,
                    imeAction = ImeAction.Done,
                    onImeAction = {
                        emailTouched = true
                        if (canContinue) onContinue()
                    },
                    contentType = o0_2.a.b(),
                )

                Spacer(Modifier.height(6.dp))
                FocusRuleItem("Mínimo 8 caracteres", passLengthOk)
                FocusRuleItem("As duas senhas iguais", passMatchOk)
                Text(
                    "Evite senhas óbvias.",
                    modifier = Modifier.padding(start = 28.dp, top = 4.dp),
                    color = AppPalette.progressColorValue(),
                    fontSize = 12.sp,
                )

                // Comparing against emailServerError stops the same message from showing both
                // under the email field and as a general error.
                if (verificationEmail != null && verificationEmail != emailServerError) {
                    RegisterError(verificationEmail)
                }

                Spacer(Modifier.height(22.dp))
                // isLoading is fixed to false here because step 1 sends no request. The button is
                // still disabled while a request started elsewhere is loading.
                AuthComponents.primaryButton(
                    "Continuar",
                    isLoading = false,
                    enabled = canContinue && !isLoading,
                ) {
                    emailTouched = true
                    if (canContinue) onContinue()
                }

                googleSection()

                Spacer(Modifier.height(6.dp))

                FocusFooterPrompt(
                    prompt = "Já tem conta?",
                    action = "Entrar",
                    onClick = onLoginClick,
                )
            } else {
                FocusAuthIntro(
                    title = "Como te chamam?",
                    subtitle = "Passo 2 de 2 · perfil",
                    progress = 1f,
                )

                // A name-only message is attached to the display-name field. A message that also
                // contains "usuario" is left for the general error below.
                val displayNameServerError = verificationEmail
                    ?.takeIf { msg ->
                        val lower = normalizeMessage(msg)
                        lower.contains("nome") && !lower.contains("usuario")
                    }

                FocusTextField(
                    value = name,
                    onValueChange = onNameChange,
                    label = "Nome de exibição",
                    leadingIcon = IconCatalog.displayNameIcon,
                    imeAction = ImeAction.Next,
                    contentType = o0_2.a.e(),
                    errorText = displayNameServerError,
                )
                TextLimitLabel(
                    count = name.length,
                    max = 30,
                    modifier = Modifier.padding(start = 4.dp, top = 5.dp, end = 4.dp),
                    caption = limitCaption(30),
                )

                Spacer(Modifier.height(12.dp))
                FocusTextField(
                    value = username,
                    onValueChange = onUsernameChange,
                    label = "@usuário",
                    leadingIcon = IconCatalog.usernameIcon,
                    imeAction = ImeAction.Done,
                    onImeAction = { if (canSubmit && !isLoading) onSubmit() },
                    contentType = o0_2.a.c(),
                    supportingText = "Seu @usuario aparece no Social e no chat.",
                )
                TextLimitLabel(
                    count = username.length,
                    max = 20,
                    modifier = Modifier.padding(start = 4.dp, top = 2.dp, end = 4.dp),
                    caption = limitCaption(20),
                )

                // Any message not shown under the name field, including username errors, is shown
                // here.
                if (verificationEmail != null && verificationEmail != displayNameServerError) {
                    RegisterError(verificationEmail)
                }

                Spacer(Modifier.height(22.dp))
                AuthComponents.primaryButton(
                    "Criar conta",
                    isLoading = isLoading,
                    enabled = canSubmit,
                    onClick = onSubmit,
                )
            }
        },
    )
}

/**
 * The input is trimmed before matching, so surrounding spaces do not make an address invalid.
 */
fun isValidEmail(value: String): Boolean {
    val pattern = Patterns.EMAIL_ADDRESS
    return pattern.matcher(value.trim()).matches()
}

/**
 * The name and username keywords are checked first and win. For example, a message mentioning both
 * "nome" and "senha" returns false and does not send the user back to step 1.
 */
fun looksLikeEmailOrPassword(message: String): Boolean {
    val lower = normalizeMessage(message)
    if (lower.contains("usuario") || lower.contains("username") || lower.contains("nome")) return false
    return lower.contains("email") || lower.contains("senha")
}
