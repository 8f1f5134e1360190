/*
 * Private helpers for a Compose navigation graph. Screen bodies check app readiness or login on
 * each composition; when the check fails, they redirect once from a LaunchedEffect instead of
 * drawing the screen. Navigation helpers call navigate with literal routes or routes built by
 * RouteBuilder. enterTransition picks an animation from the target route pattern, and
 * buildPlayerInfo turns a PlayerSession into an unlock payload. floatingBarContent writes the
 * bar's measured height into a MutableIntState, and shotsScreen reads that same state as the
 * feed's bottom inset.
 */
package app.ui.navigation

import account.SettingsScreen
import ads.UnlockGate
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.auth2.SessionManager
import app.core.BackNavigationGuard
import app.player.playerScreen
import app.ui.community.RalbeRoProgressScreen
import com.miritro.app.ui.screens.shots.shotsFeed
import playback.PlayerSession
import state.AppState
import widgets.FloatingBar
import java.net.URLDecoder

/**
 * Holds no fields: every helper receives the controller and state it works on as parameters.
 */
object MainNavGraph {
    @Composable
    private fun buildVideoScreen(
        appState: AppState,
        navController: NavHostController,
        onAction: () -> Unit,
        screenScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // LaunchedEffect keyed on Unit starts the redirect once while this branch stays composed,
        // so recompositions do not repeat the navigate call.
        if (!appState.isReady()) {
            LaunchedEffect(Unit) { redirectToStart(navController) }
        } else {
            val videoUrl = entry.arguments?.getString("videoUrl").orEmpty()
            val decodedUrl = URLDecoder.decode(videoUrl, "UTF-8")
            playerScreen(
                url = decodedUrl,
                onBack = { navigateBack(navController) },
                goToAction = onAction
            )
        }
    }

    private fun readStringState(state: State<String>): String = state.value

    private fun navigateToCommunity(navController: NavHostController) {
        // The community options from communityRouteBuilder stop repeated taps from stacking extra
        // copies of the screen.
        navController.navigate("community") { communityRouteBuilder(this) }
    }

    private fun navigateToHelp(navController: NavHostController) {
        navController.navigate("help")
    }

    private fun navigateToDetails(navController: NavHostController, id: String, type: String) {
        // The parameters arrive as id, type but are handed to detailsRoute as type, id.
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    // Walks the ContextWrapper chain until an Activity is found.
    private fun findActivity(context: Context): Activity? {
        var current = context
        // The loop ends at the first Activity found. A context that is neither an Activity nor a
        // ContextWrapper ends the search with null.
        while (current !is Activity) {
            if (current !is ContextWrapper) {
                return null
            }
            current = current.baseContext
        }
        return current
    }

    private fun canNavigateBack(navController: NavHostController): Boolean =
        navController.previousBackStackEntry != null && !BackNavigationGuard.isBlocked()

    // Keeps a single community entry on top of the back stack.
    private fun communityRouteBuilder(options: NavOptionsBuilder) {
        // Non-inclusive popUpTo keeps the existing community entry and drops everything above it,
        // so launchSingleTop then reuses it. For example, home, community, details becomes home,
        // community.
        options.popUpTo("community") { inclusive = false }
        options.launchSingleTop = true
    }

    private fun navigateToLogin(navController: NavHostController) {
        navController.navigate("login")
    }

    private fun openProfileIfLoggedIn(appState: AppState, navController: NavHostController) {
        // There is no else branch: a logged-out user stays on the current screen and nothing
        // happens.
        if (appState.isLoggedIn()) {
            navController.navigate("profile")
        }
    }

    @Composable
    private fun sessionScreen(
        appState: AppState,
        navController: NavHostController,
        onAction: () -> Unit,
        screenScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        if (!appState.isReady()) {
            LaunchedEffect(Unit) { redirectToStart(navController) }
        } else {
            // This follows the same decoding path as buildVideoScreen, but reads the "sessionId"
            // argument and passes it to playerScreen as sessionId instead of url.
            val encodedSessionId = entry.arguments?.getString("sessionId").orEmpty()
            val sessionId = URLDecoder.decode(encodedSessionId, "UTF-8")
            playerScreen(
                sessionId = sessionId,
                onBack = { navigateBack(navController) },
                goToAction = onAction
            )
        }
    }

    private fun buildPlayerInfo(session: PlayerSession): UnlockGate.CmsUnlockPayload {
        // getOrNull returns null for an out-of-range or negative index instead of throwing.
        val currentEp = session.episodes.getOrNull(session.currentEpisodeIndex)
        // A current episode alone marks the session as a series. Without one, only a contentType
        // of "series" or "tv" does.
        val isSeries = currentEp != null || session.contentType == "series" || session.contentType == "tv"
        val title = session.title
        // The subtitle falls back in this order: episode marker, then a non-blank session
        // subtitle, then year. Season 2, episode 5 with audioType " DUB " is trimmed and
        // lowercased to "dub", giving "T2:E5 · Dublado". A null or unknown audio type adds no
        // suffix.
        val providerInfo = currentEp?.let { ep ->
            // Audio track label appended to the episode marker
            val suffix = when (ep.audioType?.trim()?.lowercase()) {
                "dub", "dublado" -> " · Dublado"
                "leg", "legendado", "sub" -> " · Legendado"
                else -> ""
            }
            "T${ep.seasonNumber}:E${ep.episodeNumber}$suffix"
        } ?: session.subtitle?.takeIf { it.isNotBlank() } ?: session.year
        // The poster is preferred; the backdrop is used only when the poster is null, and both
        // null leaves the thumbnail null.
        val thumb = session.posterUrl ?: session.backdropUrl
        val message = if (isSeries) "Libera este episódio na hora" else "Libera o filme na hora"
        return UnlockGate.CmsUnlockPayload(
            title = title,
            subtitle = providerInfo,
            thumbnailUrl = thumb,
            message = message
        )
    }

    private fun enterTransition(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // route is the declared pattern with placeholders, not the filled-in path, so it is
        // compared against the template string.
        val route = scope.targetState.destination.route
        if (route == "details/{type}/{id}") {
            // The initial offset equals the full width, so the screen slides in from the right
            // edge over 300 ms.
            return slideInHorizontally(tween(300)) { fullWidth -> fullWidth }
        }
        if (route != null && route.startsWith("player")) {
            // This matches any route starting with "player". The scale from 0.9 runs 380 ms,
            // outlasting the 300 ms fade.
            return fadeIn(tween(300)) + scaleIn(tween(380, easing = FastOutSlowInEasing), initialScale = 0.9f)
        }
        return fadeIn(tween(180))
    }

    @Composable
    private fun profileScreen(
        appState: AppState,
        navController: NavHostController,
        onAction: () -> Unit,
        screenScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // This gate tests login through appState rather than readiness, unlike the other screen
        // bodies.
        if (appState.isLoggedIn()) {
            SettingsScreen(
                onBack = { navigateBack(navController) },
                onAction = onAction,
                onNavigateToDevices = { navigateToDevices(navController) },
                onNavigateToProfile = { navigateToProfile(navController) },
            )
        } else {
            LaunchedEffect(Unit) { redirectToStart(navController) }
        }
    }

    private fun navigateToSearch(navController: NavHostController) {
        navController.navigate("search")
    }

    @Composable
    private fun mainScreenRoute(
        ready: Boolean,
        navController: NavHostController,
        onAction: () -> Unit,
        appState: AppState,
        screenScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Readiness comes in as a parameter and is checked first. Login is then checked through
        // SessionManager, and a logged-out user triggers onAction once.
        if (!ready) {
            LaunchedEffect(Unit) { redirectToStart(navController) }
        } else if (!SessionManager.isLoggedIn()) {
            LaunchedEffect(Unit) { onAction() }
        } else {
            RalbeRoProgressScreen(
                onBack = { navigateBack(navController) },
                onOpenPlans = { navigateToRalbeRo(navController) },
                onOpenRanking = { openRalbeRoRanking(navController) },
                onOpenMissions = { openRalbeRoMissions(navController) },
                onReloadDeliveries = { openAccountWithSync(navController, appState, ready) },
                onOpenDeliveries = { openAccountWithoutSync(navController, appState, ready) },
                onOpenAccount = { openProfile(navController) },
            )
        }
    }

    private fun setEmptyDefault(argument: NavArgumentBuilder) {
        // A default value makes the argument optional, so a route without it still resolves to "".
        argument.defaultValue = ""
    }

    @Composable
    private fun shotsScreen(
        appState: AppState,
        navController: NavHostController,
        onAction: () -> Unit,
        shotsEnabled: State<Boolean>,
        heightState: MutableIntState,
        screenScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both the shots flag and app readiness must hold; if either fails, the screen redirects.
        if (isStateTrue(shotsEnabled) && appState.isReady()) {
            shotsFeed(
                onOpenDetail = { type, id -> openDetailsRoute(navController, type, id) },
                onOpenTitle = { titleId -> openTitle(navController, titleId) },
                onAction = onAction,
                onOpenShotsCatalog = { openShotsCatalog(navController) },
                bottomInset = measuredHeight(heightState)
            )
        } else {
            LaunchedEffect(Unit) { redirectToStart(navController) }
        }
    }

    @Composable
    private fun floatingBarContent(
        label: String,
        heightState: MutableIntState,
        visibilityScope: AnimatedVisibilityScope,
    ) {
        // Records the bar's measured height so other screens can leave room for it
        val modifier = Modifier.onSizeChanged { size -> setMeasuredHeight(heightState, size.height) }
        // Each click passes this bar's label to the handler.
        FloatingBar({ handleBarClick(label) }, modifier)
    }

    private fun navigateToDevices(navController: NavHostController) {
        navController.navigate("devices")
    }

    private fun setBlankDefault(argument: NavArgumentBuilder) {
        // Same effect as setEmptyDefault: the argument becomes optional with "" as its default.
        argument.defaultValue = ""
    }

    private fun openDetailsRoute(navController: NavHostController, type: String, id: String) {
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    private fun navigateToRalbeRo(navController: NavHostController) {
        // The route is a fixed literal with no arguments.
        navController.navigate("creator-vip/how")
    }

    private fun navigateToProfile(navController: NavHostController) {
        // Unlike openProfileIfLoggedIn, this navigates without checking login. The profile
        // screen's own check then redirects a logged-out user.
        navController.navigate("profile")
    }
}
