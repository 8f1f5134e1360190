/*
 * Holds the navigation helpers for the main graph. Small functions turn UI callbacks into
 * NavHostController.navigate calls, a few composable bodies render destinations, and a lifecycle
 * hook drives sync. Access is decided from AppState flags (catalog-only, account, playback) and a
 * signed-in flag supplied by the caller. A blocked route either falls back to home or is dropped
 * without feedback. Playback sessions are put in SessionCache first, and only the returned key
 * travels in the route.
 */
package app.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import com.miritro.app.domain.profiles.ViewerProfile
import com.miritro.app.domain.sync.WatchSyncManager
import com.miritro.app.models.CommunityPost
import ads.UnlockGate
import app.ui.community.CommunityScreen
import continuewatching.ContinueWatchingScreen
import app.catalog.ExploreScreen
import j1.e6_2
import j1.z2_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import playback.PlayerSession
import playback.SessionCache
import od.AppState
import app.auth2.SessionManager
import app.ui.search.searchScreen

/**
 * Stateless: every helper receives the controller and flags as arguments, so any callback lambda
 * can call them directly.
 */
object MainNavGraph {
    private fun openDetailsIfEnabled(
        isSignedIn: Boolean,
        navigateSafe: NavHostController,
        contentId: String
    ) {
        // When isSignedIn is false the tap does nothing at all; there is no redirect or prompt.
        if (isSignedIn) {
            navigateSafe.navigate(RouteBuilder.itemRoute(contentId))
        }
    }

    private fun openNews(navigateSafe: NavHostController) {
        // The options only set launchSingleTop, so tapping news while it is already on top does
        // not stack a copy, and the back stack beneath it is kept.
        navigateSafe.navigate("news") { popUpToRoot(this) }
    }

    private fun openDetailsByType(
        navController: NavHostController,
        type: String,
        contentId: String
    ) {
        navController.navigate(RouteBuilder.detailsRoute(type, contentId))
    }

    private fun openSearch(navigateSafe: NavHostController) {
        navigateSafe.navigate("search")
    }

    /**
     * Central gate for free-form routes. It checks the route key against fixed sets and sends any
     * disallowed route to home instead of the requested screen.
     */
    private fun navigateToRoute(
        appState: AppState,
        isSignedIn: Boolean,
        navigateSafe: NavHostController,
        route: String
    ) {
        // Routes are matched on their first path segment, without query or arguments.
        val routeKey = route.substringBefore('?').substringBefore('/')
        // The sets are rebuilt on every call. A key in none of them is blocked only by the
        // catalog-only rule.
        val isLogin = setOf("login", "register", "complete-profile", "forgot-password", "reset-password", "verify-email")
        val protectedRoutes = setOf("favorites","profile","account-status","settings","devices","chat")
        val playbackRoutes = setOf("player", "player-session", "continue-watching", "new-episodes", "shots", "shots-catalog")
        val premiumHomeRoutes = setOf("home","explore","movies","series","animes","doramas","novelas","genres","genre","details","search","trending","releases")
        // && binds tighter than ||, so each line is an independent rule and any one of them
        // redirects. Example: in catalog-only mode "favorites/3" yields key "favorites", which is
        // not in premiumHomeRoutes, so it goes home. The community rule tests the full route with
        // startsWith, so "community/ai-bot" is blocked too when signed out.
        if (appState.isCatalogOnly() && routeKey !in premiumHomeRoutes
            || !appState.isAccountEnabled() && routeKey in isLogin
            || !appState.isAccountEnabled() && routeKey in protectedRoutes
            || !isSignedIn && route.startsWith("community")
            || !appState.isPlaybackEnabled() && routeKey in playbackRoutes
        ) {
            navigateHome(navigateSafe)
            return
        }
        // A route that passes every rule is opened single-top, so repeating the current
        // destination does not push a duplicate.
        navigateSafe.navigate(route) { singleTopOptions(this) }
    }

    private fun doNothing() {}

    private fun openShotIfReady(
        appState: AppState,
        isSignedIn: Boolean,
        navigateSafe: NavHostController,
        shotsReady: e6_2,
        seriesId: Long
    ) {
        // All three conditions must hold. readBooleanState throws if shotsReady does not hold a
        // non-null Boolean.
        if (readBooleanState(shotsReady) && appState.isPlaybackEnabled() && isSignedIn) {
            navigateSafe.navigate(RouteBuilder.shotRoute(seriesId))
        }
    }

    private fun popUpToRoot(
        builder: NavOptionsBuilder
    ) {
        builder.launchSingleTop = true
    }

    private fun openProfileIfSignedIn2(
        appState: AppState,
        navigateSafe: NavHostController
    ) {
        // Only the account flag is checked here; the signed-in state is not consulted.
        if (appState.isAccountEnabled()) {
            navigateSafe.navigate("profile")
        }
    }

    private fun openDetailsById(
        navController: NavHostController,
        contentId: String
    ) {
        navController.navigate(RouteBuilder.itemRoute(contentId))
    }

    private fun singleTopOptions(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }

    private fun openAccountStatus(
        appState: AppState,
        navigateSafe: NavHostController,
        signInLabel: () -> Unit
    ) {
        // With accounts disabled nothing happens. With accounts enabled but no login, the supplied
        // callback runs instead of navigating.
        if (appState.isAccountEnabled()) {
            if (SessionManager.isLoggedIn()) {
                navigateSafe.navigate("account-status")
            } else {
                signInLabel.invoke()
            }
        }
    }

    @Composable
    private fun AnimatedContentScope.exploreScreen(
        navigateSafe: NavHostController,
        appState: AppState,
        bottomPadding: z2_2,
        entry: NavBackStackEntry
    ) {
        // Arguments are positional. The details, profile and search callbacks reuse the helpers
        // below, so the profile button still honours the account flag.
        ExploreScreen(
            { type, contentId -> openDetailsFromSearch(navigateSafe, type, contentId) },
            { openProfileIfSignedIn(appState, navigateSafe) },
            { openSearch3(navigateSafe) },
            bottomBarPadding(bottomPadding),
            appState.isAccountEnabled(),
            null,
            setOf("explore")
        )
    }

    private fun goBack(navigateSafe: NavHostController) {
        navigateBack(navigateSafe)
    }

    private fun openSearchScreen(navigateSafe: NavHostController) {
        navigateSafe.navigate("search")
    }

    private fun openAiBot(navigateSafe: NavHostController) {
        navigateSafe.navigate("community/ai-bot")
    }

    // Returns to an existing home entry on the back stack, or opens home when there is none.
    private fun navigateHome(navigateSafe: NavHostController) {
        // popBackStack with inclusive false returns false when no home entry exists. Only then is
        // a fresh home pushed, using homeNavOptions.
        if (!navigateSafe.popBackStack("home", false)) {
            navigateSafe.navigate("home") { homeNavOptions(this) }
        }
    }

    private fun DisposableEffectScope.observeLifecycleSync(
        lifecycleOwner: LifecycleOwner,
        scope: CoroutineScope,
        appState: AppState
    ): DisposableEffectResult {
        // lastSyncMs starts at 0, so the first resume after registering always passes the
        // 15-second check. Each effect instance gets its own counter.
        val lastSyncMs = Ref.LongRef()
        val observer = LifecycleEventObserver { source, event ->
            onLifecycleEvent(lastSyncMs, scope, appState, source, event)
        }
        // The observer receives events for as long as the effect is active.
        lifecycleOwner.lifecycle.addObserver(observer)
        return object :  DisposableEffectResult{
            override fun dispose() {
                // Removing the observer on dispose stops sync calls after the destination leaves
                // composition.
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }

    private fun openDetailsFromSearch(
        navController: NavHostController,
        type: String,
        contentId: String
    ) {
        navController.navigate(RouteBuilder.detailsRoute(type, contentId))
    }

    @Composable
    private fun AnimatedContentScope.communityRouteContent(
        navigateSafe: NavHostController,
        bottomPadding: z2_2,
        entry: NavBackStackEntry
    ) {
        // The search callback delivers (contentId, type), and openDetailsByIdAndType reorders them
        // into detailsRoute(type, contentId).
        searchScreen(
            { contentId, type -> openDetailsByIdAndType(navigateSafe, contentId, type) },
            { closeSearch(navigateSafe) },
            bottomBarPadding(bottomPadding)
        )
    }

    @Composable
    private fun AnimatedContentScope.chatBotScreen(
        appState: AppState,
        navigateSafe: NavHostController,
        context: Context,
        bottomPadding: z2_2,
        layoutScope: NavBackStackEntry
    ) {
        // Without playback the screen redirects home inside LaunchedEffect(Unit). The navigation
        // therefore runs once after composition, not during it.
        if (!appState.isPlaybackEnabled()) {
            LaunchedEffect(Unit) {
                navigateHome(navigateSafe)
            }
        } else {
            // Picking a session goes through showSessionDialog, so the player only opens after the
            // unlock gate calls back.
            ContinueWatchingScreen(
                { session -> showSessionDialog(context, navigateSafe, session) },
                { continueWatchingBack(navigateSafe) },
                { continueWatchingBrowse(navigateSafe) },
                bottomBarPadding(bottomPadding),
                { type, contentId -> continueWatchingOpenDetails(navigateSafe, type, contentId) }
            )
        }
    }

    private fun openPostDetail(
        navController: NavHostController,
        post: CommunityPost
    ) {
        // For a top-level post its own id fills both the post and parent slots. The == true
        // comparison makes a missing spoiler flag count as false.
        navController.navigate(
            RouteBuilder.communityPostRoute(
                "post",
                post.id,
                post.id,
                post.content,
                post.isSpoiler == true,
                post.gifUrl
            )
        )
    }

    private fun homeNavOptions(builder: NavOptionsBuilder) {
        // Pops back to home while keeping home itself, and saves the state of the popped entries.
        builder.popUpTo("home") { saveHomeState(this) }
        builder.launchSingleTop = true
        // Together with the saved state above, restoreState lets a tab reopened later come back as
        // it was left.
        builder.restoreState = true
    }

    private fun onLifecycleEvent(
        lastSync: Ref.LongRef,
        scope: CoroutineScope,
        appState: AppState,
        owner: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // Resume sync requires a logged-in session. ON_STOP below pauses regardless of login.
        if (event == Lifecycle.Event.ON_RESUME && SessionManager.isLoggedIn()) {
            val now = System.currentTimeMillis()
            // At most one resume sync every 15 seconds.
            if (now - lastSync.element >= 15_000L) {
                // The timestamp is stored before the launch, so a second resume inside the window
                // is skipped even if the first sync is still running. Example: resumes at 100000
                // and 110000 ms give a gap of 10000, so the second is skipped; a resume at 116000
                // syncs again.
                lastSync.element = now
                scope.launch { YDSyncBootstrapper.syncOnResume() }
                // Watch-history sync only resumes when playback is enabled, while the general sync
                // above runs either way.
                if (appState.isPlaybackEnabled()){
                    WatchSyncManager.resumeSync()
                }
            }
        }
        if (event == Lifecycle.Event.ON_STOP) {
            WatchSyncManager.pauseSync()
        }
    }

    private fun openProfileIfSignedIn(
        appState: AppState,
        navController: NavHostController
    ) {
        if (appState.isAccountEnabled()) {
            navController.navigate("profile")
        }
    }

    private fun openDetailsByIdAndType(
        navController: NavHostController,
        contentId: String,
        type: String
    ) {
        navController.navigate(RouteBuilder.detailsRoute(type, contentId))
    }

    private fun showSessionDialog(
        context: Context,
        navigateSafe: NavHostController,
        session: PlayerSession
    ) {
        // Navigation happens only inside the unlock callback. If the gate never calls back, the
        // player is not opened.
        UnlockGate.requestUnlock(context, request = unlockRequestFor(session)) {
            openSessionRoute(navigateSafe, session)
        }
    }

    private fun openReplyDetail(
        navController: NavHostController,
        post: CommunityPost,
        parentPostId: String
    ) {
        navController.navigate(
            RouteBuilder.communityPostRoute(
                "reply",
                post.id,
                parentPostId,
                post.content,
                false,
                post.gifUrl
            )
        )
    }

    private fun saveHomeState(builder: PopUpToBuilder) {
        builder.saveState = true
    }

    /**
     * The cast is unchecked against content: a null or non-Boolean value throws
     * ClassCastException.
     */
    private fun readBooleanState(state: e6_2): Boolean {
        return state.getValue() as Boolean
    }

    private fun openSearch3(navigateSafe: NavHostController) {
        navigateSafe.navigate("search")
    }

    private fun closeSearch(navigateSafe: NavHostController) {
        navigateBack(navigateSafe)
    }

    private fun openSessionRoute(
        navigateSafe: NavHostController,
        session: PlayerSession
    ) {
        // The session is cached before navigating so the destination can look it up by key. Only
        // the key is encoded in the route, not the session object.
        val playKey = SessionCache.putPlayerInfo(session)
        navigateSafe.navigate(RouteBuilder.playerSessionRoute(playKey))
    }

    private fun openDetailsFromFeed(
        navController: NavHostController,
        type: String,
        contentId: String
    ) {
        navController.navigate(RouteBuilder.detailsRoute(type, contentId))
    }

    private fun navigateToTab(
        appState: AppState,
        isSignedIn: Boolean,
        navigateSafe: NavHostController,
        route: String
    ) {
        // Unlike navigateToRoute, a blocked tab returns silently and the current screen stays.
        if (!appState.isAccountEnabled() && route in setOf("community", "favorites", "profile")
            || !isSignedIn && route == "community"
        ) {
            return
        }
        // Home goes through navigateHome so an existing home entry is reused instead of stacking a
        // new one.
        if (route == "home") {
            navigateHome(navigateSafe)
            return
        }
        navigateSafe.navigate(route) { tabNavOptions(this) }
    }

    private fun readProfileState(state: e6_2): ViewerProfile? {
        // The nullable cast accepts a stored null, which readBooleanState does not.
        return state.getValue() as ViewerProfile?
    }

    @Composable
    private fun AnimatedContentScope.pollComposable(
        isSignedIn: Boolean,
        navigateSafe: NavHostController,
        bottomPadding: z2_2,
        entry: NavBackStackEntry
    ) {
        // Signed-out users are sent home once through LaunchedEffect. The community screen below
        // is composed only for signed-in users.
        if (!isSignedIn) {
            LaunchedEffect(Unit) {
                navigateHome(navigateSafe)
            }
        } else {
            // The final argument is the optional pollId route argument. It is null when the entry
            // has no arguments or no such key.
            CommunityScreen(
                { communityNavigateBack(navigateSafe) },
                { communityOpenSearch(navigateSafe) },
                { communityOpenNotifications(navigateSafe) },
                { communityOpenProfile(navigateSafe) },
                { userId -> communityOpenUser(navigateSafe, userId) },
                { post -> communityOpenPost(navigateSafe, post) },
                { id -> communityOpenById(navigateSafe, id) },
                { communityOpenAiBot(navigateSafe) },
                { type, contentId -> communityOpenDetails(navigateSafe, type, contentId) },
                { communityCreatePost(navigateSafe) },
                { communityOpenRanking(navigateSafe) },
                { communityOpenRules(navigateSafe) },
                bottomBarPadding(bottomPadding),
                entry.arguments?.getString("pollId")
            )
        }
    }
}
