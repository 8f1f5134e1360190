/*
 * Holds the navigation helpers and the composable route bodies for the app's main navigation
 * graph. Each route body decides what to show from a flag, usually `AppState.isLoggedIn()`. On one
 * branch it starts a `LaunchedEffect` with a suspend block that is given the `NavHostController`.
 * On the other it composes a screen whose callbacks point at the small private helpers below.
 * Those helpers call `navigate` either with a literal route or with a route built by
 * `RouteBuilder`. The public members forward to other functions unchanged, so callers outside the
 * object get a fixed name for each callback. Shared UI state, such as the `Dp` offset that the
 * category screens read, is passed in as `MutableState` rather than kept in the object.
 */
package app.ui.navigation

import ae.forgotPasswordScreen
import ae.resetPasswordScreen
import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable
import category.CategoryScreen
import com.miritro.app.models.CommunityPost
import ads.UnlockGate
import app.ui.community.AiBotProfileScreen
import f0.BoxWithConstraintsScope
import app.catalog.ExploreScreen
import j1.DisposableEffectResult
import j1.DisposableEffectScope
import j1.LaunchedEffect
import j1.MutableState
import j1.State
import java.net.URLEncoder
import od.AppState
import app.ui.premium.PremiumScreen
import r8.NavBackStackEntry
import r8.NavHostController
import r8.NavOptionsBuilder
import w.AnimatedContentScope
import w.AnimatedContentTransitionScope
import w.x_2
import y3.Dp
import zo.c1_2
import zp.CoroutineScope

/**
 * A singleton with no fields: every state it touches arrives as a parameter, so its functions can
 * be used as callbacks without holding onto any instance data.
 */
object MainNavGraph {

    /**
     * Delegates to `ensureSignedIn`, as most `returnToHome*` helpers do; only
     * `returnToHomeFromLogin` calls `navigateHome` instead.
     */
    private fun returnToHome2(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    /**
     * The route comes from `RouteBuilder.communityUserRoute`, so `id` is used as a community user
     * id here, not a movie id.
     */
    private fun navigateToMovie(navController: NavHostController, id: String) {
        navController.navigate(RouteBuilder.communityUserRoute(id))
    }

    /**
     * Several helpers navigate to the same literal "search" route; each is bound to a different
     * screen's search callback, so they behave identically.
     */
    private fun navigateToSearchAlt(navController: NavHostController) {
        navController.navigate("search")
    }

    private fun navigateToSearch3(navController: NavHostController) {
        navController.navigate("search")
    }

    /**
     * Arguments go to `detailsRoute` in (type, id) order; the `ByIdType` variant below takes id
     * first but swaps them back at the call, so all three detail helpers produce the same route
     * for the same pair.
     */
    private fun navigateToMediaDetail(navController: NavHostController, type: String, id: String) {
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    private fun navigateToSearchFallback(navController: NavHostController) {
        navController.navigate("search")
    }

    /**
     * Builds an edit route of kind "post", passing `post.id` for both id slots. `isSpoiler ==
     * true` turns a null flag into false, so a post with `isSpoiler = null` is sent as not a
     * spoiler.
     */
    private fun navigateToPost(navController: NavHostController, post: CommunityPost) {
        navController.navigate(RouteBuilder.editCommunityRoute("post", post.id, post.id, post.content, post.isSpoiler == true, post.gifUrl))
    }

    private fun returnToHomeFromMovies(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    /**
     * When the user is not logged in the tap does nothing at all: there is no redirect and no
     * message.
     */
    private fun navigateToProfileIfLoggedIn2(appState: AppState, navController: NavHostController) {
        if (appState.isLoggedIn()) {
            navController.navigate("profile")
        }
    }

    private fun returnToHomeFromNovela(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun navigateToNotifications(navController: NavHostController) {
        navController.navigate("notifications")
    }

    /**
     * Used as the back callback of `AiBotProfileScreen` in the loading route.
     */
    private fun navigateBack2(navController: NavHostController) {
        navController.I()
    }

    private fun navigateToChat(navController: NavHostController, id: String, title: String) {
        // The title is percent-encoded so a slash in it cannot split the route into extra segments;
        // "a/b c" is sent as "a%2Fb%20c". The id is inserted raw, so it must not contain '/'.
        navController.navigate("chat/" + id + "/" + Uri.encode(title))
    }

    private fun navigateToAiBot(navController: NavHostController) {
        navController.navigate("community/ai-bot")
    }

    private fun navigateToSearchDefault(navController: NavHostController) {
        navController.navigate("search")
    }

    private fun navigateToProfile3(navController: NavHostController) {
        navController.navigate("profile")
    }

    private fun returnToHomeFromReset(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun navigateToResetPassword(navController: NavHostController, email: String) {
        navController.navigate("reset-password/" + URLEncoder.encode(email, "UTF-8"))
    }

    private fun returnToHomeFromAuth(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun navigateToCommunity(navController: NavHostController, id: String) {
        navController.navigate(RouteBuilder.communityPostRoute(id))
    }

    /**
     * Wired as the second callback of `resetPasswordScreen`; unlike its siblings it calls
     * `navigateHome` rather than `ensureSignedIn`.
     */
    private fun returnToHomeFromLogin(navController: NavHostController) {
        navigateHome(navController)
    }

    /**
     * Same logged-in check as `navigateToProfileIfLoggedIn2`; the Dorama screen uses this one.
     */
    private fun navigateToProfileIfAuthenticated(appState: AppState, navController: NavHostController) {
        if (appState.isLoggedIn()) {
            navController.navigate("profile")
        }
    }

    private fun navigateToMediaDetailByIdType(navController: NavHostController, id: String, type: String) {
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    fun navigateToHomeRoot(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun navigateToMediaDetailByTypeId(navController: NavHostController, type: String, id: String) {
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    /**
     * Public wrapper that writes `bool` straight into the given state through `writeStateBoolean`.
     */
    fun setBooleanState(state: MutableState<Boolean>, bool: Boolean) {
        writeStateBoolean(state, bool)
    }

    @Composable
    fun seriesDetailRouteContent(appState: AppState, navController: NavHostController, playerState: State<*>, scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        seriesDetailRoute(appState, navController, playerState, scope, navBackStackEntry)
    }

    /**
     * Wraps a raw float into a `Dp` before storing it; for example, 12f is stored as `Dp(12f)`.
     */
    private fun writeDpState(state: MutableState<Dp>, value: Float) {
        state.value = Dp(value)
    }

    /**
     * This and the public members that follow each forward their arguments unchanged, sometimes to
     * a private helper in this object, so callers elsewhere can reference them directly.
     */
    fun readStateString(playerState: State<String>): String {
        return readStringState(playerState)
    }

    fun navigateToItem2Callback(navController: NavHostController, str: String, str2: String) {
        navigateToItem2(navController, str, str2)
    }

    fun homeNavOptions(navOptionsBuilder: NavOptionsBuilder) {
        navigateHomeClearing(navOptionsBuilder)
    }

    fun dragOffsetCallback(dragScope: y3.d_2, state: MutableState<Dp>, dragEvent: y3.r_2) {
        updateDragOffset(dragScope, state, dragEvent)
    }

    fun navigateToItemCallback(navController: NavHostController, str: String, str2: String) {
        navigateToItem(navController, str, str2)
    }

    @Composable
    fun mainRouteContentEntry(bool: Boolean, navController: NavHostController, action: () -> Unit, appState: AppState, scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        mainRouteContent(bool, navController, action, appState, scope, navBackStackEntry)
    }

    /**
     * Returns the `DisposableEffectResult` from `applyNavigationBarColor`, so it only fits inside
     * a `DisposableEffect` block that supplies the scope.
     */
    fun navigationBarColorEffect(view: View, bool: Boolean, disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        return applyNavigationBarColor(view, bool, disposableEffectScope)
    }

    @Composable
    fun releasesRouteContent(navController: NavHostController, state: MutableState<Dp>, scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        releasesRoute(navController, state, scope, navBackStackEntry)
    }

    /**
     * Also meant for a `DisposableEffect` body: it passes the lifecycle owner, coroutine scope and
     * app state through to `observeLifecycleSync` and returns its result.
     */
    fun lifecycleSyncEffect(lifecycleOwner: androidx.lifecycle.r_2, coroutineScope: CoroutineScope, appState: AppState, disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        return observeLifecycleSync(lifecycleOwner, coroutineScope, appState, disposableEffectScope)
    }

    /**
     * Despite its name, this calls `checkCommunityAccess` with the scope and string.
     */
    fun showMessage(coroutineScope: CoroutineScope, str: String) {
        checkCommunityAccess(coroutineScope, str)
    }

    private fun readStateFlag(state: MutableState<Boolean>): Boolean {
        return state.value
    }

    private fun readBooleanFromState(state: State<Boolean>): Boolean {
        return state.value
    }

    private fun readStateBoolean(state: MutableState<Boolean>): Boolean {
        return state.value
    }

    private fun writeStateBoolean(state: MutableState<Boolean>, bool: Boolean) {
        state.value = bool
    }

    /**
     * Copying into a local before returning changes nothing; it reads the same value as a direct
     * return would.
     */
    private fun readStateInt(state: MutableState<Int>): Int {
        val value = state.value
        return value
    }

    private fun writeStateInt(state: MutableState<Int>, value: Int) {
        state.value = value
    }

    fun readStatePostSort(playerState: State<UnlockGate.GateRequest>): UnlockGate.GateRequest {
        return readUiState(playerState)
    }

    fun setVisibilityState(state: MutableState<Boolean>, bool: Boolean) {
        setBarVisible(state, bool)
    }

    @Composable
    fun moreScreenContent(appState: AppState, navController: NavHostController, action: () -> Unit, scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        showMoreScreen(appState, navController, action, scope, navBackStackEntry)
    }

    @Composable
    fun doramaRouteContent(appState: AppState, navController: NavHostController, state: MutableState<Dp>, scope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        buildDoramaScreenRoute(appState, navController, state, scope, navBackStackEntry)
    }

    @Composable
    fun bottomNavItemsContent(list: List<*>, str: String, function1: (String) -> Unit, boxWithConstraintsScope: BoxWithConstraintsScope) {
        BottomNavItems(list, str, function1, boxWithConstraintsScope)
    }

    fun navigateWithArgs(appState: AppState, bool: Boolean, navController: NavHostController, str: String) {
        navigateToRoute(appState, bool, navController, str)
    }

    fun postClickCallback(navController: NavHostController, communityPost: CommunityPost) {
        navigateToPost(navController, communityPost)
    }

    fun navHostTransition(animatedContentTransitionScope: AnimatedContentTransitionScope<NavBackStackEntry>): x_2 {
        return enterTransitionFor(animatedContentTransitionScope)
    }

    /**
     * A `LaunchedEffect` keyed on `Unit` starts once when this branch enters composition and is
     * not restarted by recomposition. When logged in, the route shows `PremiumScreen` with back,
     * help and login callbacks.
     */
    @Composable
    private fun buildSearchRoute(appState: AppState, navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (!appState.isLoggedIn()) {
            LaunchedEffect(Unit, SuspendBlockP(navController, null))
        } else {
            PremiumScreen(
                { returnToHomeFromMovies(navController) },
                { navigateToHelp2(navController) },
                { navigateToLogin(navController) }
            )
        }
    }

    /**
     * The `Dp` state is read on every composition and passed to `CategoryScreen` together with the
     * login flag, so a change to that state recomposes the screen with the new value; "dorama"
     * picks the category.
     */
    @Composable
    private fun buildDoramaScreenRoute(appState: AppState, navController: NavHostController, state: MutableState<Dp>, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val value = readFloatState(state)
        val loggedIn = appState.isLoggedIn()
        CategoryScreen(
            "dorama",
            { returnToHome2(navController) },
            { first, second -> openDoramaItem(navController, first, second) },
            { navigateToProfileIfAuthenticated(appState, navController) },
            { navigateToSearchFallback(navController) },
            value,
            loggedIn
        )
    }

    /**
     * A user who is not logged in gets only the launched effect; the reset screen is composed only
     * for a user who is logged in.
     */
    @Composable
    private fun buildResetPasswordRoute(appState: AppState, navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (!appState.isLoggedIn()) {
            LaunchedEffect(Unit, ReleaseEntry(navController, null))
        } else {
            val bundle = entry.arguments
            // A missing bundle or "email" argument falls back to "", so the screen still composes
            // with an empty address. Navigation has already decoded the argument.
            val string = bundle?.getString("email") ?: ""
            resetPasswordScreen(
                string,
                { returnToHomeFromReset(navController) },
                { returnToHomeFromLogin(navController) }
            )
        }
    }

    /**
     * Logged-in users see `forgotPasswordScreen`; the address typed into it is handed to
     * `submitResetEmail` together with the controller.
     */
    @Composable
    private fun buildSupportRoute(appState: AppState, navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (!appState.isLoggedIn()) {
            LaunchedEffect(Unit, ReleaseDevice(navController, null))
        } else {
            forgotPasswordScreen(
                { returnToHomeFromAuth(navController) },
                { email -> submitResetEmail(navController, email) }
            )
        }
    }

    /**
     * Same structure as the Dorama route, but with "novela" as the category and with its own
     * profile, search and item helpers.
     */
    @Composable
    private fun buildNovelaScreenRoute(appState: AppState, navController: NavHostController, state: MutableState<Dp>, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val value = readFloatState(state)
        val loggedIn = appState.isLoggedIn()
        CategoryScreen(
            "novela",
            { returnToHomeFromNovela(navController) },
            { first, second -> openNovelaItem(navController, first, second) },
            { navigateToProfileIfLoggedIn3(appState, navController) },
            { navigateToSearch4(navController) },
            value,
            loggedIn
        )
    }

    @Composable
    fun searchRouteContent(appState: AppState, navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        buildSearchRoute(appState, navController, scope, entry)
    }

    /**
     * Here the controller is the first parameter, named `n`; the list built from "movies" and the
     * literal 1 are passed to `ExploreScreen` unchanged.
     */
    @Composable
    private fun buildMoviesScreenRoute(n: NavHostController, appState: AppState, state: MutableState<Dp>, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val value = readFloatState(state)
        val loggedIn = appState.isLoggedIn()
        val listOf = c1_2.c("movies")
        ExploreScreen(
            { first, second -> openMovieItem(n, first, second) },
            { navigateToProfileIfLoggedIn2(appState, n) },
            { navigateToSearchAlt(n) },
            value,
            loggedIn,
            1,
            listOf
        )
    }

    /**
     * The gate is the `loading` flag passed in, not `AppState`: when it is false the effect is
     * launched, and when it is true `AiBotProfileScreen` is shown with back and add-community
     * callbacks.
     */
    @Composable
    private fun buildLoadingScreenRoute(loading: Boolean, navController: NavHostController, scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (!loading) {
            LaunchedEffect(Unit, ReleaseRegistry(navController, null))
        } else {
            AiBotProfileScreen(
                { navigateBack2(navController) },
                { addCommunityRoute(navController) }
            )
        }
    }
}
