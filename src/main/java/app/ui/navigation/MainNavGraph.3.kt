/*
 * Builds the composable content for several navigation destinations and the helpers those screens
 * and the nav host call to move between routes. Each builder reads its route arguments or sign-in
 * state from the entry and app state. When the user is not signed in or an argument is missing, it
 * runs a one-time LaunchedEffect that redirects or pops the back stack. Otherwise it renders the
 * screen and wires its callbacks to navigation helpers. The remaining functions pick enter
 * transitions by destination route, compute slide offsets, encode chat titles into routes, and
 * record a measured height in state.
 */
package app.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import app.auth2.SessionManager
import app.chat.ChatInboxScreen
import app.chat.chatConversationScreen
import app.events.RouteEvents
import app.routing.RouteResolver
import app.state.AppState
import app.ui.community.RalbeRoHowScreen
import app.ui.community.RalbeRoRankingScreen
import com.miritro.app.ui.screens.details.TrailerPipScreen
import java.net.URLDecoder

/**
 * A signed-out user gets no screen, only a LaunchedEffect keyed on Unit. It runs ensureSignedIn
 * once while this destination stays composed, so recompositions do not repeat the redirect. A
 * signed-in user sees the ranking screen, and its update callback rechecks the live login state
 * through SessionManager.
 */
@Composable
private fun buildAuthContent(
    isAuthed: Boolean,
    nav: NavHostController,
    appState: AppState,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    if (!isAuthed) {
        LaunchedEffect(Unit) { ensureSignedIn(nav) }
    } else {
        RalbeRoRankingScreen(
            onBack = { ensureSignedIn(nav) },
            onOpenMissions = { nav.navigate("creator-vip/missions") },
            onOpenUpdate = { navigateToCommunity(nav, appState, isAuthed, SessionManager.isLoggedIn()) },
            onOpenPerson = { id -> nav.navigate(RouteBuilder.communityUserRoute(id)) },
        )
    }
}

@Composable
private fun buildVideoScreen(
    nav: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // A missing videoId becomes an empty string, and URLDecoder also turns '+' into a space before
    // the blank check below.
    val videoId = URLDecoder.decode(entry.arguments?.getString("videoId").orEmpty(), "UTF-8")
    // An empty or whitespace-only id cannot be played, so the entry removes itself by popping
    // once.
    if (videoId.isBlank()) {
        LaunchedEffect(Unit) { nav.popBackStack() }
    } else {
        TrailerPipScreen(videoId = videoId, onBack = { resetOnStop(nav) })
    }
}

@Composable
private fun buildMenuScreen(
    isAuthed: Boolean,
    nav: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Unlike the other gated builders, a signed-out user is popped back rather than sent through
    // ensureSignedIn.
    if (!isAuthed) {
        LaunchedEffect(Unit) { nav.popBackStack() }
    } else {
        RalbeRoHowScreen(onBack = { resetOnStart(nav) })
    }
}

@Composable
private fun buildHomeEntry(
    appState: AppState,
    nav: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // The gate reads appState.isSignedIn at composition time, so a later change in that state is
    // reflected when this entry recomposes.
    if (appState.isSignedIn) {
        ChatInboxScreen(
            onBack = { ensureSignedIn(nav) },
            onOpenChat = { id, title -> openConversationFromInbox(nav, id, title) }
        )
    } else {
        LaunchedEffect(Unit) { ensureSignedIn(nav) }
    }
}

@Composable
private fun buildChatScreen(
    appState: AppState,
    nav: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    if (appState.isSignedIn) {
        // A missing id argument becomes an empty string and is passed through unchanged.
        val id = entry.arguments?.getString("id").orEmpty()
        // openChatConversation percent-encodes the title, so a '/' or '?' in it cannot split the
        // route. Navigation already decodes the argument, so it is used as it arrives.
        val title = entry.arguments?.getString("title").orEmpty()
        chatConversationScreen(postId = id, title = title, onBack = { ensureSignedIn(nav) })
    } else {
        LaunchedEffect(Unit) { ensureSignedIn(nav) }
    }
}

// Navigates to the route resolved from a raw route string, if it resolves at all.
private fun openResolvedRoute(appState: AppState, isAuthed: Boolean, nav: NavHostController, route: String) {
    // A route string that RouteResolver cannot resolve yields null and is silently ignored.
    val target = RouteResolver.resolve(route)
    if (target != null) {
        navigateToRoute(appState, isAuthed, nav, target)
    }
}

private fun openPostIfSignedIn(isAuthed: Boolean, nav: NavHostController, postId: String) {
    // When isAuthed is false the call does nothing at all, with no redirect to sign-in.
    if (isAuthed) {
        nav.navigate(RouteBuilder.PostDetailRoute(postId))
    }
}

private fun goBack(nav: NavHostController) {
    nav.popBackStack()
}

/**
 * Integer division truncates toward zero, so 1080 gives -360 and 100 gives -33.
 */
private fun thirdOffset(offset: Int): Int = -offset / 3

private fun openCommunityForContent(
    isAuthed: Boolean,
    nav: NavHostController,
    cType: String,
    cId: String,
    cTitle: String
) {
    // Only a fixed "community" route is opened when authed, and nothing happens otherwise.
    if (isAuthed) {
        nav.navigate("community")
    }
}

private fun detailsEntry(nav: NavHostController, type: String, id: String) {
    nav.navigate(RouteBuilder.detailsRoute(type, id))
}

/**
 * For example, 1080 gives -270 and 10 gives -2, with the remainder dropped.
 */
private fun quarterOffset(offset: Int): Int = -offset / 4

private fun openProfileIfSignedIn(appState: AppState, nav: NavHostController) {
    if (appState.isSignedIn) {
        nav.navigate("profile")
    }
}

// Already on a series screen: go back to it instead of stacking another one.
private fun openShotsSeries(nav: NavHostController, seriesId: Long) {
    // The check matches the route pattern, not a concrete id, so being on any series counts, even
    // a different seriesId.
    if (nav.currentBackStackEntry?.destination?.route == "shots/series/{seriesId}") {
        nav.popBackStack()
    } else {
        nav.navigate(RouteBuilder.shotsSeriesRoute(seriesId))
    }
}

// Enter transition picked by the destination route.
private fun AnimatedContentTransitionScope<NavBackStackEntry>.mainEnterTransition(): EnterTransition {
    // The checks run in order and the first match wins, so details routes never reach the player
    // or bottom-nav cases. Any other route, including a null one, gets a 120 ms fade.
    val route = targetState.destination.route
    if (route == "details/{type}/{id}") {
        return slideInHorizontally(tween(300)) { slideOffsetIn(it) }
    }
    // For example, a route starting with "player" fades in over 280 ms while scaling from 0.9 to
    // full size over 320 ms.
    if (route != null && route.startsWith("player")) {
        return fadeIn(tween(280)) +
            scaleIn(tween(320, easing = FastOutSlowInEasing), initialScale = 0.9f)
    }
    if (route in bottomNavRoutes()) {
        return slideInHorizontally(tween(300)) { slideOffsetOut(it) } +
            scaleIn(tween(300), initialScale = 0.92f) +
            fadeIn(tween(200, 100))
    }
    return fadeIn(tween(120))
}

private fun openChatConversation(nav: NavHostController, id: String, title: String) {
    // Uri.encode escapes '/', '?', '%', '+' and spaces in the title, so it stays one segment of the
    // chat/{id}/{title} pattern.
    nav.navigate("chat/$id/${Uri.encode(title)}")
}

private fun openSearch(nav: NavHostController) {
    nav.navigate("search")
}

/**
 * Being nullable with a null default lets a route leave this argument out entirely.
 */
private fun NavArgumentBuilder.optionalStringArgument() {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/**
 * Returns the full offset unchanged, so the slide starts one whole width away.
 */
private fun fullOffsetIn(offset: Int): Int = offset

private fun openTrailer(nav: NavHostController, videoId: String) {
    nav.navigate(RouteBuilder.videoRoute(videoId))
}

// Stores the measured height once it is positive and has changed.
private fun updateMeasuredHeight(density: Density, heightState: MutableState<Dp>, size: IntSize) {
    // Converts the height from pixels to Dp with the given density before comparing.
    val height = with(density) { size.height.toDp() }
    // A zero height is ignored, and an unchanged value is not written again.
    if (height > 0.dp && height != readFloatState(heightState)) {
        writeStateFloat(heightState, height)
    }
}

private fun fullOffsetOut(offset: Int): Int = offset

@Composable
private fun buildRalbeRoHow(
    isAuthed: Boolean,
    nav: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Delegates entirely to buildMenuScreen, so the same sign-in gate and back handling apply.
    buildMenuScreen(isAuthed, nav, scope, entry)
}

// Re-selecting the current tab emits a route event; any other tab navigates.
private fun selectBottomItem(
    currentRoute: String?,
    appState: AppState,
    isAuthed: Boolean,
    nav: NavHostController,
    item: BottomNavItem
) {
    // When it matches, the tap causes no navigation and only emits the route event.
    if (item.route == currentRoute) {
        RouteEvents.emitRoute(item.route)
    } else {
        navigateTab(appState, isAuthed, nav, item.route)
    }
}
