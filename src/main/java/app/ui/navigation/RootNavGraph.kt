/*
 * Decides whether the app may open, then hosts its navigation graph. RootNavGraph runs a startup
 * sync of up to three tries and shows the splash screen until that finishes. On success it shows
 * AppNavHost; on failure it keeps the splash with the result and a retry action. AppNavHost starts
 * at "main". It reads one feature flag, and when the flag is off every sign-in route sends the
 * user straight back to main. The private helpers differ only in how much of the back stack they
 * clear before showing main, and e-mails travel between routes as URL-encoded path arguments.
 */
package app.ui.navigation

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.auth.AuthService
import ae.ForgotPasswordScreen
import ae.ResetPasswordScreen
import ae.VerifyEmailScreen
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import app.ui.login.CompleteProfileScreen
import app.ui.login.LoginScreen
import app.ui.login.RegisterScreen
import od.FeatureFlags
import app.clock.MetricsSyncer
import app.clock.StartupErrorKind
import app.clock.StartupResult
import app.clock.StartupStep
import app.ui.profiles.ViewerProfilePicker
import app.auth2.SessionManager
import app.auth2.SessionStore
import app.startup.splash.StartupSplashScreen

/**
 * Has three display states. Pending shows the splash with the current step, Allowed shows the
 * navigation host, and Blocked shows the splash with the failed result and a retry action.
 */
@Composable
fun RootNavGraph() {
    val context = LocalContext.current
    // Keyed on the context, so the same syncer is reused across recompositions and retries. It is
    // given the application context rather than the screen's context.
    val syncer = remember(context) { MetricsSyncer(context.applicationContext) }

    var startupState by remember { mutableStateOf<GuardResult>(GuardResult.Pending) }
    // Holds the step shown on the splash; the onStep callback updates it while the sync moves
    // through its steps.
    var appState by remember { mutableStateOf(StartupStep.Starting) }
    // Key of the startup effect below. Each retry increments it, which restarts the effect with a
    // fresh cycle of three tries.
    var attempt by remember { mutableStateOf(0) }

    LaunchedEffect(attempt) {
        val startedAt = System.currentTimeMillis()
        // Resets both states first, so a retry from the Blocked screen returns the splash to its
        // pending look.
        startupState = GuardResult.Pending
        appState = StartupStep.Starting
        val result = runStartupAttempts(syncer) { newState ->
            appState = newState
        }
        val elapsed = System.currentTimeMillis() - startedAt

        if (result.ok) {
            // Keep the splash visible for at least 1.5 seconds.
            val remaining = (1500L - elapsed).coerceAtLeast(0L)
            delay(remaining)
        }

        // Blocked carries the whole result, so the splash can show its message and offer the
        // retry.
        startupState = if (result.ok) GuardResult.Allowed else GuardResult.Blocked(result)
    }

    when (val result = startupState) {
        GuardResult.Pending -> StartupSplashScreen(state = appState)
        GuardResult.Allowed -> AppNavHost()
        is GuardResult.Blocked -> StartupSplashScreen(
            state = appState,
            result = result.result,
            onRetry = { attempt += 1 }
        )
    }
}

@Composable
private fun AppNavHost() {
    val context = LocalContext.current
    val navController = rememberNavController()
    // Loaded once per context. When the flag is off, the sign-in routes are unreachable and an
    // ended session reloads main instead of opening login.
    val autoLoginEnabled = remember(context) {
        FeatureFlags.load(context.applicationContext)
    }.isUserTokenAutoLoginEnabled

    // These transition builders apply to every route in the graph.
    NavHost(
        navController = navController,
        startDestination = "main",
        enterTransition = { buildEnterTransition() },
        exitTransition = { buildExitTransition() },
        popEnterTransition = { buildPopEnterTransition() },
        popExitTransition = { buildPopExitTransition() }
    ) {
        composable("login") {
            if (!autoLoginEnabled) {
                AuthSurfaceBlocked(onRetry = { navigateToMain(navController) })
            } else {
                // Back from login opens main with a cleared stack instead of popping to whatever
                // sat below login.
                BackHandler { navigateToMain(navController) }
                LoginScreen(
                    onLoginSuccess = { navigateToMainFrom(navController, "login") },
                    onGoToRegister = { navController.navigate("register") },
                    onGoToForgotPassword = { navController.navigate("forgot-password") },
                    onGoToVerifyEmail = { email ->
                        navController.navigate("verify-email/${encodeEmailArg(email)}")
                    },
                    onGoToCompleteProfile = { navController.navigate("complete-profile") },
                    onSkip = { navigateToMain(navController) }
                )
            }
        }

        composable("register") {
            if (!autoLoginEnabled) {
                AuthSurfaceBlocked(onRetry = { navigateToMain(navController) })
            } else {
                BackHandler { navigateToMain(navController) }
                RegisterScreen(
                    onRegisterSuccess = { _ -> navigateToMain(navController) },
                    onGoToLogin = {
                        navController.navigate("login") { launchSingleTop = true }
                    },
                    onContinueToMain = { returnToMain(navController) },
                    onGoToCompleteProfile = { navController.navigate("complete-profile") },
                    onSkip = { navigateToMain(navController) }
                )
            }
        }

        composable("complete-profile") {
            if (!autoLoginEnabled) {
                AuthSurfaceBlocked(onRetry = { navigateToMain(navController) })
            } else {
                // Finishing the profile and going back lead to the same place: the existing main
                // entry, or a new one on an emptied stack.
                CompleteProfileScreen(
                    onProfileCompleted = { returnToMain(navController) },
                    onBack = { returnToMain(navController) }
                )
            }
        }

        composable("forgot-password") {
            if (!autoLoginEnabled) {
                AuthSurfaceBlocked(onRetry = { navigateToMain(navController) })
            } else {
                ForgotPasswordScreen(
                    onGoToLogin = {
                        navController.popBackStack()
                    },
                    onOpenResetPassword = { email ->
                        navController.navigate("reset-password/${encodeEmailArg(email)}")
                    }
                )
            }
        }

        composable("reset-password/{email}") { entry ->
            if (!autoLoginEnabled) {
                AuthSurfaceBlocked(onRetry = { navigateToMain(navController) })
            } else {
                // A missing argument becomes an empty string, and decodeEmailArg also turns it
                // into an empty e-mail.
                val encodedEmail = entry.arguments?.getString("email").orEmpty()
                val email = decodeEmailArg(encodedEmail)
                ResetPasswordScreen(
                    email = email,
                    onBack = {
                        navController.popBackStack()
                    },
                    onDone = {
                        navController.navigate("login") {
                            // Drops the entries above login and keeps login itself;
                            // launchSingleTop then reuses that entry instead of stacking a new
                            // one.
                            popUpTo("login") { inclusive = false }
                            launchSingleTop = true
                        }
                    }
                )
            }
        }

        composable("verify-email/{email}") { entry ->
            if (!autoLoginEnabled) {
                AuthSurfaceBlocked(onRetry = { navigateToMain(navController) })
            } else {
                val encodedEmail = entry.arguments?.getString("email").orEmpty()
                val email = decodeEmailArg(encodedEmail)
                VerifyEmailScreen(
                    email = email,
                    onBackToLogin = {
                        navController.popBackStack()
                    },
                    onVerifiedContinue = { navigateToMainFrom(navController, "login") }
                )
            }
        }

        composable("main") {
            // With the flag off, it clears the stored session and reloads main in place. With the
            // flag on, it replaces main with login, and popUpTo main inclusive means back cannot
            // return to the old main.
            val onSessionEnded: () -> Unit = {
                if (!autoLoginEnabled) {
                    runCatching { SessionStore.clear() }
                    navController.navigate("main") {
                        popUpTo("main") { inclusive = false }
                        launchSingleTop = true
                    }
                } else {
                    navController.navigate("login") {
                        popUpTo("main") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }

            // React to every expired-session signal for as long as the main screen is shown.
            LaunchedEffect(Unit) {
                // Suspends for as long as this effect runs, so the later steps happen only inside
                // the collector. A false value is ignored.
                SessionManager.sessionFlow().collect { expired ->
                    if (expired) {
                        // A failed sign-out is swallowed, so the profile is still cleared and
                        // navigation still happens.
                        runCatching { AuthService.signOut() }
                        SessionManager.clearViewerProfile()
                        // The notice is shown only when the login screen is about to open.
                        if (autoLoginEnabled) {
                            runCatching {
                                Toast.makeText(context, "Sua sessão terminou. Entre de novo.", Toast.LENGTH_LONG).show()
                            }
                        }
                        onSessionEnded()
                    }
                }
            }

            // With the sign-in screens off, asking to create an account ends the session the same
            // way an expiry does.
            val onCreateAccount: () -> Unit = {
                if (autoLoginEnabled) {
                    navController.navigate("register") { launchSingleTop = true }
                } else {
                    onSessionEnded()
                }
            }

            ViewerProfilePicker {
                MainScreen(
                    onSessionEnded = onSessionEnded,
                    onCreateAccount = onCreateAccount
                )
            }
        }
    }
}

/**
 * Draws nothing. The effect is keyed on Unit, so onRetry runs once each time this enters
 * composition, and every caller passes navigateToMain.
 */
@Composable
private fun AuthSurfaceBlocked(onRetry: () -> Unit) {
    // The sign-in screens are turned off, so leave them right away.
    LaunchedEffect(Unit) {
        onRetry()
    }
}

/** Opens the main screen, clearing the back stack up to the graph's start destination. */
private fun navigateToMain(navController: NavHostController) {
    navController.navigate("main") {
        // Clears the whole back stack (an old main, or the sign-in screens that replaced it) before
        // adding a new main.
        popUpTo(navController.graph.id) { inclusive = true }
        launchSingleTop = true
    }
}

/** Opens the main screen, removing [route] and everything above it from the back stack. */
private fun navigateToMainFrom(navController: NavHostController, route: String) {
    navController.navigate("main") {
        // If the route is not on the stack, this pop has no entry to remove; when it is, main ends
        // up on top or is added.
        popUpTo(route) { inclusive = true }
        launchSingleTop = true
    }
}

/** Goes back to the existing main screen entry. */
private fun returnToMain(navController: NavHostController) {
    // getBackStackEntry throws when no entry matches the route; runCatching turns that into a true
    // or false answer.
    val hasMain = runCatching { navController.getBackStackEntry("main") }.isSuccess
    navController.navigate("main") {
        if (hasMain) {
            // For example, main, register, complete-profile becomes main, and launchSingleTop
            // reuses that entry instead of adding a second main.
            popUpTo("main") { inclusive = false }
        } else {
            // No main entry is left, so clear the whole stack before adding one.
            popUpTo(navController.graph.id) { inclusive = true }
        }
        launchSingleTop = true
    }
}

/**
 * Integer division, so the result truncates toward zero. For a width of 1080, the four offsets are
 * 180, 90, -180 and -90.
 */
private fun slideOffsetDiv6(width: Int): Int = width / 6
private fun slideOffsetDiv12(width: Int): Int = width / 12
private fun slideOffsetNeg6(width: Int): Int = -width / 6
private fun slideOffsetNeg12(width: Int): Int = -width / 12

/**
 * Going forward, the new screen slides in from a sixth of the width to the right while the old one
 * drifts a twelfth to the left. The pop builders mirror both directions, and each fade is shorter
 * than its slide.
 */
private fun buildEnterTransition(): EnterTransition =
    fadeIn(animationSpec = tween(180)) +
        slideInHorizontally(animationSpec = tween(220), initialOffsetX = { slideOffsetDiv6(it) })

private fun buildExitTransition(): ExitTransition =
    fadeOut(animationSpec = tween(120)) +
        slideOutHorizontally(animationSpec = tween(180), targetOffsetX = { slideOffsetNeg12(it) })

private fun buildPopEnterTransition(): EnterTransition =
    fadeIn(animationSpec = tween(180)) +
        slideInHorizontally(animationSpec = tween(220), initialOffsetX = { slideOffsetNeg6(it) })

private fun buildPopExitTransition(): ExitTransition =
    fadeOut(animationSpec = tween(120)) +
        slideOutHorizontally(animationSpec = tween(180), targetOffsetX = { slideOffsetDiv12(it) })

/** Encodes an e-mail for a route argument; a blank one becomes "_". */
private fun encodeEmailArg(email: String): String {
    val safeEmail = email.trim().ifEmpty { null } ?: "_"
    return URLEncoder.encode(safeEmail, "UTF-8")
}

private fun decodeEmailArg(encoded: String): String {
    // Reverses encodeEmailArg. Navigation has already decoded the path argument, and "_" maps
    // back to an empty string.
    return encoded.takeIf { it != "_" }.orEmpty()
}

/** Runs the startup up to three times, waiting briefly between failed attempts. */
private suspend fun runStartupAttempts(
    syncer: MetricsSyncer,
    onStep: (StartupStep) -> Unit
): StartupResult {
    // Attempts are numbered 0 to 2. In the worst case the loop takes 3 × 12 s of timeouts plus 2 ×
    // 0.9 s of waits, which is 37.8 s before Blocked.
    val maxAttempts = 3
    var lastResult = StartupResult(
        ok = false,
        message = "Não foi possível preparar o app. Tente de novo."
    )

    repeat(maxAttempts) { attempt ->
        onStep(StartupStep.Starting)
        lastResult = try {
            // Returns null when the 12 s limit passes, and that null is turned into a Network-kind
            // failure.
            withTimeoutOrNull(12_000L) {
                syncer.syncDevice(onStep = onStep)
            } ?: StartupResult(
                ok = false,
                message = "A abertura demorou mais que o esperado. Verifique a conexão e tente de novo.",
                errorKind = StartupErrorKind.Network
            )
        } catch (cancellation: CancellationException) {
            // Rethrown so that cancelling the effect, for example when the screen leaves
            // composition, stops the loop instead of counting as a failed attempt.
            throw cancellation
        } catch (error: Throwable) {
            // Any other error becomes a generic failure with no error kind, and the loop goes on
            // to the next attempt.
            StartupResult(
                ok = false,
                message = "Encontramos uma falha ao iniciar. Tente de novo em instantes."
            )
        }

        if (lastResult.ok) return lastResult
        // A fatal result ends the retries early, just as success does.
        if (lastResult.fatal) return lastResult

        if (attempt < maxAttempts - 1) {
            // There is no wait after the last attempt, so the failure is reported at once.
            delay(900L)
        }
    }

    // Only reached after three non-fatal failures, so the message shown is the one from the final
    // attempt.
    return lastResult
}
