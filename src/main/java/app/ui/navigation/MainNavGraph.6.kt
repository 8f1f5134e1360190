/*
 * Turns navigation requests for the main graph into NavHostController calls and renders several
 * destinations from their back-stack arguments. Composable entry points first check whether they
 * are active; when not, they run ensureSignedIn once instead of drawing anything, and when they
 * are, they decode route arguments and hand screens lambdas that call back into the navigation
 * helpers here. Some routes are guarded before navigating, by login state, an enabled flag or an
 * unlock prompt. A destination listener, added and later removed through a DisposableEffectScope,
 * may show an interstitial ad on route changes. The class keeps no state of its own: every method
 * works on the controller and scopes it is given.
 */
package app.ui.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import ads.InterstitialAds
import ads.UnlockGate
import app.catalog.ExploreScreen
import app.comments.commentsScreen
import app.notifications.NotificationRepository
import sections.SectionsScreen
import app.ui.community.CommunityPostScreen
import com.miritro.app.models.CommunityPost
import j1.DisposableEffectResult
import j1.DisposableEffectScope
import j1.LaunchedEffect
import j1.State
import j1.z2_2
import k2.Color
import playback.PlayerSession
import playback.SessionCache
import r8.NavBackStackEntry
import r8.NavController
import r8.NavHostController
import r8.PopUpToBuilder
import w.AnimatedContentScope
import w.f_2
import w.x_2
import wp.U
import y3.Dp
import zp.CoroutineScope
import zp.d
import java.net.URLDecoder

/**
 * Holds no fields, so each helper depends only on its arguments; public members mostly forward to
 * private or externally defined helpers.
 */
abstract class MainNavGraph {

    private fun navigateToSearch(navController: NavHostController) {
        navController.navigate("search")
    }

    private fun navigateToSearchScreen(navController: NavHostController) {
        navController.navigate("search")
    }

    private fun navigateToMedia(navController: NavHostController, id: String, type: String) {
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    /**
     * When active, the screen gets arguments that default to empty text, while the type defaults
     * to "movie" if the "type" argument is absent.
     */
    @Composable
    private fun buildPlayerEntry(isActive: Boolean, navController: NavHostController, onClose: () -> Unit, screenScope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Inactive entries render nothing; LaunchedEffect keyed on Unit runs ensureSignedIn once
        // while this branch stays in composition.
        if (!isActive) {
            LaunchedEffect(Unit) { ensureSignedIn(navController) }
            return
        }
        val encodedPoster = entry.arguments?.getString("poster").orEmpty()
        // URLDecoder turns "%20" and "+" into spaces, so "My%20Film" becomes "My Film"; a
        // malformed escape makes decode throw IllegalArgumentException.
        val rawPoster = URLDecoder.decode(encodedPoster, "UTF-8")
        val id = entry.arguments?.getString("id").orEmpty()
        val type = entry.arguments?.getString("type") ?: "movie"
        val title = URLDecoder.decode(entry.arguments?.getString("title").orEmpty(), "UTF-8")
        // "_" stands for a missing poster
        val poster = rawPoster.takeIf { !it.isBlank() && it != "_" }
        // The back action only runs ensureSignedIn, while onClose is passed through unchanged from
        // the caller.
        commentsScreen(id, type, title, poster, { backFromComments(navController) }, onClose)
    }

    /**
     * The returned DisposableEffectResult removes the same listener instance, so each registration
     * is undone when the effect leaves composition.
     */
    private fun registerNavListener(navController: NavHostController, context: Context, scope: CoroutineScope, effectScope: DisposableEffectScope): DisposableEffectResult {
        // The first call of the listener is skipped.
        var initial = true
        val listener = NavController.OnDestinationChangedListener { _, dest, _ ->
            if (initial) {
                initial = false
            } else if (shouldAllowDeepLink(dest.route)) {
                val activity = findActivity(context)
                if (activity != null) {
                    scope.d { InterstitialAds.show(activity) }
                }
            }
        }
        navController.addOnDestinationChangedListener(listener)
        return effectScope.onDispose { navController.removeOnDestinationChangedListener(listener) }
    }

    @Composable
    fun playerEntryContent(isActive: Boolean, navController: NavHostController, onClose: () -> Unit, screenScope: AnimatedContentScope, entry: NavBackStackEntry) {
        buildPlayerEntry(isActive, navController, onClose, screenScope, entry)
    }

    fun seriesIfChangedCallback(id: Long?, navController: NavHostController, position: Long) {
        navigateToSeriesIfChanged(id, navController, position)
    }

    @Composable
    fun homeScreenCallback(navController: NavHostController, appState: AppState, context: Context, enabled: Boolean, playerState: State<Dp>, visible: Boolean, onOpenSearch: () -> Unit, state: z2_2, screenScope: AnimatedContentScope, entry: NavBackStackEntry) {
        homeScreen(navController, appState, context, enabled, playerState, visible, onOpenSearch, state, screenScope, entry)
    }

    /**
     * Reads the state at call time and unwraps the number held inside the Dp.
     */
    private fun currentProgress(playerState: State<Dp>) = playerState.value.value

    /**
     * Only "community" and "continue-watching" need a logged-in user; for a logged-out user those
     * calls do nothing, with no redirect, and every other route navigates directly.
     */
    private fun navigateIfAllowed(appState: AppState, navController: NavHostController, route: String) {
        if (route in setOf("community", "continue-watching")) {
            if (!appState.isLoggedIn()) return
        }
        navController.navigate(route)
    }

    private fun navigateToSettings(navController: NavHostController) {
        navController.navigate("settings")
    }

    @Composable
    private fun releasesRoute(navController: NavHostController, state: z2_2, screenScope: AnimatedContentScope, it: NavBackStackEntry) {
        val onBack = {
            backFromReleases(
                navController
            )
        }
        // Forwards the two strings in the order the screen supplies them, so their meaning is set
        // by releasesItemClick.
        val onItemClick: Function2<String, String, Unit> = { first: String, second: String -> releasesItemClick(navController, first, second) }
        SectionsScreen("releases", onBack, onItemClick, readFloatState(state))
    }

    private fun backFromComments(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    @Composable
    fun communityPostEntryContent(isActive: Boolean, navController: NavHostController, state: z2_2, screenScope: AnimatedContentScope, entry: NavBackStackEntry) {
        communityPostEntry(isActive, navController, state, screenScope, entry)
    }

    private fun colorValue(state: State<Color>): Color = state.value

    /**
     * With playback disabled nothing happens; otherwise navigation happens only through the
     * callback given to UnlockGate.requestUnlock, never directly here.
     */
    private fun openSessionIfEnabled(appState: AppState, context: Context, navController: NavHostController, session: PlayerSession) {
        if (appState.isPlaybackEnabled()) {
            UnlockGate.requestUnlock(context, subject = buildPlayerInfo(session)) { navigateToSession2(navController, session) }
        }
    }

    private fun navigateToDevices(navController: NavHostController) {
        navController.navigate("devices")
    }

    private fun backFromReleases(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    @Composable
    private fun communityPostEntry(isActive: Boolean, navController: NavHostController, state: z2_2, screenScope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (!isActive) {
            LaunchedEffect(Unit) { ensureSignedIn(navController) }
            return
        }
        // A missing "id" argument becomes an empty post id rather than stopping the screen.
        val postId = entry.arguments?.getString("id").orEmpty()
        // Despite its name, promptSignInForLibrary does nothing beyond ensureSignedIn, so back
        // behaves like the other back handlers here.
        val onBack = { promptSignInForLibrary(navController) }
        val onProfileClick = { navigateToProfile2(navController) }
        val onSearchClick = { openSearch3(navController) }
        val onTagClick: (String) -> Unit = { tag -> communityTagClick(navController, tag) }
        val onAiBotClick = { openAiBot(navController) }
        val onPostClick: (CommunityPost) -> Unit = { post -> communityPostClick(navController, post) }
        val onPostAction: (CommunityPost, String) -> Unit = { post, action -> communityPostAction(navController, post, action) }
        val onUserClick: (String, String) -> Unit = { first, second -> communityUserClick(navController, first, second) }
        CommunityPostScreen(
            postId,
            onBack,
            onProfileClick,
            onSearchClick,
            onTagClick,
            onAiBotClick,
            onPostClick,
            onPostAction,
            onUserClick,
            readFloatState(state)
        )
    }

    /**
     * A null or blank id returns before any work; refresh and then sync run only when register
     * reports true for the single-item list.
     */
    private fun syncNotifications(scope: CoroutineScope, id: String?) {
        val key = id?.takeIf { !it.isBlank() } ?: return
        scope.d {
            if (NotificationRepository.register(listOf(key))) {
                NotificationRepository.refresh()
                NotificationRepository.sync()
            }
        }
    }

    fun navigateToMediaCallback(navController: NavHostController, id: String, type: String) {
        navigateToMedia(navController, id, type)
    }

    fun navigateToEpisodeCallback(navController: NavHostController, id: Long?, position: Long) {
        navigateToEpisode(navController, id, position)
    }

    private fun invokeCallback(onClick: (BottomNavItem) -> Unit, item: BottomNavItem) {
        onClick.invoke(item)
    }

    /**
     * The route carries only the id returned by saveSession, so the player destination has to find
     * the session in SessionCache under that id.
     */
    private fun navigateToSession2(navController: NavHostController, session: PlayerSession) {
        val id = SessionCache.saveSession(session)
        navController.navigate(RouteBuilder.playerSessionRoute(id))
    }

    private fun navigateToChat(navController: NavHostController) {
        navController.navigate("chat")
    }

    private fun navigateToItem2(navController: NavHostController, id: String, type: String) {
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    private fun promptSignInForLibrary(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    /**
     * Decides by route whether a destination change may show the interstitial: null gives false,
     * and the set test uses only the text before the first '/'. For example "player/42" gives key
     * "player" and false, "settings" with no slash is its own key and false, and "details/movie/5"
     * gives "details" and true.
     */
    private fun shouldAllowDeepLink(route: String?): Boolean {
        route ?: return false
        val key = route.substringBefore('/')
        if (key in setOf(
                "player",
                "player-session",
                "trailer-pip",
                "shots",
                "login",
                "register",
                "forgot-password",
                "reset-password",
                "settings",
                "devices",
                "chat",
                "help",
                "main"
            )
        ) return false
        // An exact match is needed here, because the key test above would see "shots-catalog" as a
        // whole key, which is not in the set.
        if (route == "shots-catalog") return false
        if (route.U("community/edit")) return false
        if (route.U("creator-vip/")) return false
        return true
    }

    fun popUpToInclusiveCallback(builder: PopUpToBuilder) {
        popUpToInclusive2(builder)
    }

    fun navigateByRouteCallback(appState: AppState, enabled: Boolean, navController: NavHostController, route: String) {
        navigateByRoute(appState, enabled, navController, route)
    }

    fun navigateToDetailsCallback(navController: NavHostController, id: String, type: String) {
        navigateToDetails(navController, id, type)
    }

    fun openVideoCallback(navController: NavHostController, videoId: String) {
        openVideo(navController, videoId)
    }

    /**
     * When the flag is false the click is ignored; otherwise the post route comes from
     * RouteBuilder with the given id.
     */
    private fun navigateIfEnabled(enabled: Boolean, navController: NavHostController, id: String) {
        if (!enabled) return
        navController.navigate(RouteBuilder.communityPostRoute(id))
    }

    private fun navigateToHelp(navController: NavHostController) {
        navController.navigate("help")
    }

    @Composable
    private fun seriesRoute(navController: NavHostController, appState: AppState, state: z2_2, screenScope: AnimatedContentScope, it: NavBackStackEntry) {
    // Item clicks pass both strings straight to seriesItemClick, whose own rules decide how they
    // are used.
    val onItemClick: Function2<String, String, Unit> = { first: String, second: String -> seriesItemClick(navController, first, second) }
        val onProfileClick = {
            openProfileIfSignedIn2(
                appState,
                navController
            )
        }
        val onSearchClick = {
            openSearchRoute(
                navController
            )
        }
        val scrollState = readFloatState(state)
    ExploreScreen(
        onItemClick = onItemClick,
        onProfileClick = onProfileClick,
        onSearchClick = onSearchClick,
        scrollState = scrollState,
        isLoggedIn = appState.isLoggedIn(),
        columns = 2,
        tabs = setOf("series")
    )
}

    private fun navigateToProfile2(navController: NavHostController) {
        navController.navigate("profile")
    }

    /**
     * When navController.I() returns true nothing happens; otherwise the call falls through to
     * navigateHome.
     */
    private fun ensureSignedIn(navController: NavHostController) {
        if (navController.I()) return
        navigateHome(navController)
    }

    fun navigateToDetailCallback(navController: NavHostController, type: String, id: String) {
        navigateToDetail(navController, type, id)
    }

    /**
     * Forwards to identityOffset, whose definition alone sets the mapping from value to result.
     */
    fun identityOffsetCallback(value: Int) = identityOffset(value)

    /**
     * Builds the enter transition by delegating to enterTransitionFor2 with the given transition
     * scope.
     */
    fun enterTransitionCallback(scope: f_2): x_2 = enterTransitionFor2(scope)
}
