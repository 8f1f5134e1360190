/*
 * Route composables for a Compose navigation graph each either show a screen or leave it, and
 * navigation helpers build destinations through Routes; enterTransition and exitTransition choose
 * animations for each move. Before showing a screen, a route checks flags on AppState, the
 * shotsReady State, or SessionManager. When a check fails or a required argument is missing, it
 * pops the back stack inside LaunchedEffect(Unit), so the pop runs once after composition rather
 * than during it. Both transition functions compare the route patterns of the initial and target
 * destinations, and the first matching branch wins.
 */
package app.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ads.UnlockGate
import app.auth2.SessionManager
import com.miritro.app.deeplink.DeepLinkRouter
import com.miritro.app.state.AppState
import app.ui.community.RalbeRoMissionsScreen
import app.ui.notifications.MentionsScreen
import com.miritro.app.ui.screens.shots.TorsaToEpisodesScreen
import com.miritro.app.ui.screens.shots.ShotsPlayerScreen
import playback.PlayerSession
import playback.SessionCache

/**
 * All durations are tween lengths in milliseconds.
 */
private const val TRANSITION_DURATION = 300
private const val FADE_IN_DURATION = 120
private const val FADE_OUT_DURATION = 180
private const val DETAIL_ENTER_DURATION = 300
private const val DETAIL_EXIT_DURATION = 300
private const val PLAYER_ENTER_DURATION = 240

private fun clearUnlockGate() {
    UnlockGate.clear()
}

/**
 * Shows the missions screen only when both authRequired and a logged-in session hold, and
 * otherwise leaves the route or asks for sign-in.
 */
@Composable
private fun creatorMissionsRoute(
    authRequired: Boolean,
    navController: NavHostController,
    onSignInRequired: () -> Unit,
    appState: AppState,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // This check comes before the session check, so a false authRequired pops the route even for a
    // signed-in user, and onSignInRequired is not called.
    if (!authRequired) {
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
    } else if (!SessionManager.isLoggedIn()) {
        LaunchedEffect(Unit) {
            onSignInRequired()
        }
    } else {
        // The four callbacks are positional: a sign-in check, two community openers that differ
        // only in the final Boolean, and the profile route.
        RalbeRoMissionsScreen(
            { ensureSignedIn(navController) },
            { navigateToCommunity(navController, appState, authRequired, true) },
            { navigateToCommunity(navController, appState, authRequired, false) },
            { navController.navigate("profile") }
        )
    }
}

private fun openCommunityPost(navController: NavHostController, id: String) {
    navController.navigate(Routes.communityPost(id))
}

// The session is only opened once the unlock gate lets it through.
private fun openSessionIfAllowed(
    appState: AppState,
    context: Context,
    navController: NavHostController,
    session: PlayerSession
) {
    // When shotsEnabled is false, neither the gate nor navigation happens. When unlocked, the
    // session route is built from SessionCache.keyOf(session).
    if (appState.shotsEnabled) {
        UnlockGate.show(
            context,
            subject = buildPlayerInfo(session),
            onUnlocked = { navController.navigate(Routes.shotsSession(SessionCache.keyOf(session))) }
        )
    }
}

@Composable
private fun seriesEpisodesRoute(
    appState: AppState,
    navController: NavHostController,
    shotsReady: State<Boolean>,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Both the shotsReady value and shotsEnabled must be true. A missing or non-numeric "seriesId"
    // argument (for example "abc") parses to null and pops the route, while "42" becomes 42L.
    if (isStateTrue(shotsReady) && appState.shotsEnabled) {
        val seriesId = backStackEntry.arguments?.getString("seriesId")?.toLongOrNull()
        if (seriesId == null) {
            LaunchedEffect(Unit) {
                navController.popBackStack()
            }
        } else {
            TorsaToEpisodesScreen(
                seriesId,
                { navController.popBackStack() },
                { startId -> openShotsPlay(navController, seriesId, startId) },
                { id -> openSeriesIfChanged(seriesId, navController, id) }
            )
        }
    } else {
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
    }
}

private fun enterTransition(
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): EnterTransition {
    val initial = scope.initialState.destination.route
    val target = scope.targetState.destination.route
    return when {
        // destination.route holds the pattern with placeholders, so matching is against the
        // template and not a filled-in path.
        target == "details/{type}/{id}" ->
            slideInHorizontally(tween(DETAIL_ENTER_DURATION)) { slideInOffset(it) }

        // Coming back from details, the screen fades in over 140 ms while sliding in from a third
        // of its width to the left.
        initial == "details/{type}/{id}" ->
            fadeIn(tween(140)) +
                slideInHorizontally(tween(DETAIL_ENTER_DURATION)) { backSlideInOffset(it) }

        // A null initial route makes this comparison false rather than throwing.
        initial?.startsWith("player") == true ->
            fadeIn(tween(PLAYER_ENTER_DURATION))

        else ->
            fadeIn(tween(FADE_IN_DURATION))
    }
}

private fun openDetails(
    navController: NavHostController,
    type: String,
    id: String,
    title: String,
    extra: String?
) {
    navController.navigate(Routes.details(type, id, title, extra))
}

/**
 * slideInHorizontally passes the full width. With integer division, 1080 gives -360 and 1000 gives
 * -333, so the screen starts a third of the way off to the left.
 */
private fun slideInOffset(screenWidth: Int): Int = -screenWidth / 3

private fun openMentionRoute(
    appState: AppState,
    authRequired: Boolean,
    navController: NavHostController,
    route: String
) {
    // A route that DeepLinkRouter cannot resolve (null) is dropped without any navigation.
    val resolved = DeepLinkRouter.resolve(route)
    if (resolved != null) {
        navigateToRoute(appState, authRequired, navController, resolved)
    }
}

private fun openComments(navController: NavHostController, cId: String, cType: String) {
    navController.navigate(Routes.comments(cType, cId))
}

private fun openShotsPlay(navController: NavHostController, seriesId: Long?, startId: Long) {
    navController.navigate(Routes.shotsPlay(seriesId, startId))
}

private fun backSlideInOffset(screenWidth: Int): Int = -screenWidth / 3

@Composable
private fun mentionsRoute(
    appState: AppState,
    navController: NavHostController,
    authRequired: Boolean,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    if (appState.mentionsEnabled) {
        val onBack: () -> Unit = { ensureSignedIn(navController) }
        // Kept from the first composition on purpose: no keys.
        val onOpenRoute: (String) -> Unit = remember {
            { route -> openMentionRoute(appState, authRequired, navController, route) }
        }
        MentionsScreen(onBack, onOpenRoute)
    } else {
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
    }
}

private fun returnHome(navController: NavHostController) {
    navigateHome(navController)
}

// Only navigates when a different series than the current one was picked.
private fun openSeriesIfChanged(seriesId: Long?, navController: NavHostController, id: Long) {
    // A null seriesId always navigates. With current 42, picking 42 does nothing and picking 7
    // opens series 7.
    if (seriesId == null || id != seriesId) {
        navController.navigate(Routes.shotsSeries(id))
    }
}

private fun exitTransition(
    scope: AnimatedContentTransitionScope<NavBackStackEntry>
): ExitTransition {
    val initial = scope.initialState.destination.route
    val target = scope.targetState.destination.route
    return when {
        // Leaving details is checked first, so a move from details to details slides out here and
        // never reaches the later branches.
        initial == "details/{type}/{id}" ->
            slideOutHorizontally(tween(DETAIL_EXIT_DURATION)) { slideOutOffset(it) }

        EdgeSwipeBack.isPlayerOrShotsRoute(initial) ->
            fadeOut(tween(FADE_OUT_DURATION))

        target == "details/{type}/{id}" ->
            fadeOut(tween(DETAIL_EXIT_DURATION), 0.5f) +
                slideOutHorizontally(tween(DETAIL_EXIT_DURATION)) { negativeThird(it) }

        // The target route is looked up in the swipeBackRoutes collection and gets the same
        // half-fade over 300 ms, with swipeBackOffset as the slide.
        target in EdgeSwipeBack.swipeBackRoutes ->
            fadeOut(tween(TRANSITION_DURATION), 0.5f) +
                slideOutHorizontally(tween(TRANSITION_DURATION)) { swipeBackOffset(it) }

        else ->
            fadeOut(tween(FADE_OUT_DURATION))
    }
}

private fun openContentIfAllowed(
    authRequired: Boolean,
    navController: NavHostController,
    contentId: String,
    contentType: String,
    title: String,
    extra: String?
) {
    // Navigation to details happens only when authRequired is true; otherwise the call does
    // nothing.
    if (authRequired) {
        navController.navigate(Routes.details(contentType, contentId, title, extra))
    }
}

@Composable
private fun shotsPlayerRoute(
    appState: AppState,
    navController: NavHostController,
    onClose: () -> Unit,
    shotsReady: State<Boolean>,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // Same gate as the episodes route. seriesId is required, while a missing or unparsable
    // "startId" is passed on as null and the player still opens.
    if (isStateTrue(shotsReady) && appState.shotsEnabled) {
        val seriesId = backStackEntry.arguments?.getString("seriesId")?.toLongOrNull()
        val startId = backStackEntry.arguments?.getString("startId")?.toLongOrNull()
        if (seriesId == null) {
            LaunchedEffect(Unit) {
                navController.popBackStack()
            }
        } else {
            ShotsPlayerScreen(
                startId,
                seriesId,
                { popBackStack(navController) },
                { contentId, contentType -> openComments(navController, contentId, contentType) },
                { id -> openSeriesShot(navController, id) },
                onClose
            )
        }
    } else {
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
    }
}

/**
 * Used when leaving details, where the screen slides a third of its width to the left, for example
 * 1080 to -360.
 */
private fun slideOutOffset(screenWidth: Int): Int = -screenWidth / 3
