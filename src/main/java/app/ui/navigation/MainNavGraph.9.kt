/*
 * Private helpers for a Compose navigation graph. Composable destination bodies read route
 * arguments from a NavBackStackEntry and hand screens callbacks, and small functions turn those
 * callbacks into NavHostController navigations by route string. The favorites, community edit and
 * user profile destinations render their screen only for a logged-in user; otherwise they call
 * ensureSignedIn once from a LaunchedEffect. Screens get the bottom bar height by reading a shared
 * MutableState<Dp> during composition, so they recompose when that state changes. Other helpers
 * build nav options, read state holders and install a navigation-bar effect on the window.
 */
package app.ui.navigation

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import app.community.CommunityBadge
import app.genres.GenresScreen
import app.torsato.FavoritesScreen
import app.state.AppState
import app.ui.community.CommunityEditScreen
import app.ui.community.CommunityUserProfileScreen
import category.CategoryScreen
import com.miritro.app.models.TorsaTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.net.URLDecoder

object MainNavGraph {

    @Composable
    private fun AnimatedContentScope.genresDestination(
        navController: NavHostController,
        appState: AppState,
        bottomBarHeightState: MutableState<Dp>,
        entry: NavBackStackEntry
    ) {
        // Arguments are positional. The profile callback only navigates when the user is logged
        // in, and the genre count may be null, in which case openGenre encodes it as -1.
        GenresScreen(
            { ids, title, type, count -> openGenre(navController, ids, title, type, count) },
            { openProfileFromGenres(appState, navController) },
            { openSearchFromGenres(navController) },
            bottomBarHeight(bottomBarHeightState),
            appState.isLoggedIn
        )
    }

    private fun navigateToProfile(navController: NavHostController) {
        navController.navigate("profile")
    }

    @Composable
    private fun AnimatedContentScope.communityEditDestination(
        isUserLoggedIn: Boolean,
        navController: NavHostController,
        entry: NavBackStackEntry
    ) {
        // LaunchedEffect(Unit) runs once each time this branch enters composition and does not
        // rerun on recomposition.
        if (!isUserLoggedIn) {
            LaunchedEffect(Unit) {
                ensureSignedIn(navController)
            }
        } else {
            // When the route carries no target, the screen is opened in "post" mode.
            val target = entry.arguments?.getString("target") ?: "post"
            val id = URLDecoder.decode(entry.arguments?.getString("id") ?: "", "UTF-8")
            // When postId is absent, it falls back to the already decoded id value.
            val postId = URLDecoder.decode(entry.arguments?.getString("postId") ?: id, "UTF-8")
            var content: String? = URLDecoder.decode(entry.arguments?.getString("content") ?: "", "UTF-8")
            val media = URLDecoder.decode(entry.arguments?.getString("media") ?: "", "UTF-8")
            // "_" stands for an empty value in the route
            if (content == "_") {
                content = null
            }
            // toBooleanStrictOrNull accepts only exactly "true" or "false". Any other text, such
            // as "TRUE" or "1", yields null, so spoiler is false.
            val spoiler = entry.arguments?.getString("spoiler")?.toBooleanStrictOrNull() == true
            // A blank media value and the "_" placeholder both become null.
            val mediaValue = if (!media.isBlank() && media != "_") media else null
            CommunityEditScreen(
                target,
                id,
                postId,
                content ?: "",
                spoiler,
                mediaValue,
                { closeCommunityEdit(navController) }
            )
        }
    }

    private fun navigateHomeOptions(options: NavOptionsBuilder) {
        // With inclusive set, "home" itself is popped along with every entry above it before the
        // new destination is pushed.
        options.popUpTo("home") {
            inclusive = true
        }
        options.launchSingleTop = true
        options.restoreState = true
    }

    private fun currentBackStackEntry(state: State<NavBackStackEntry?>): NavBackStackEntry? {
        return state.value
    }

    private fun openProfile(navController: NavHostController) {
        navController.navigate("profile")
    }

    private fun openGenre(navController: NavHostController, ids: String, title: String, type: String, count: Int?) {
        // Only the title is encoded. Ids and type are inserted raw. For example, ids "1,2", title
        // "Sci Fi", type "tv" and count null give "genre/1,2?title=Sci%20Fi&type=tv&count=-1".
        navController.navigate("genre/$ids?title=${Uri.encode(title)}&type=$type&count=${count ?: -1}")
    }

    private fun navigateToSearch(navController: NavHostController) {
        navController.navigate("search")
    }

    private fun closeCommunityEdit(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun popUpToInclusive(builder: PopUpToBuilder) {
        builder.inclusive = true
    }

    // Makes the navigation bar transparent while active and restores the previous look on dispose
    private fun DisposableEffectScope.transparentNavigationBar(view: View, enabled: Boolean): DisposableEffectResult {
        // If the view's context is not directly an Activity, for example a ContextWrapper, the
        // cast yields null and the effect changes nothing.
        val window = (view.context as? Activity)?.window
        if (enabled && window != null) {
            // The current color is captured before it is overwritten so that onDispose can restore
            // exactly what was there.
            val previousColor = window.navigationBarColor
            val sdkInt = Build.VERSION.SDK_INT
            // The contrast-enforcement flag exists only on API 29 and above. On older versions the
            // saved value is a placeholder false that is never applied.
            val previousContrastEnforced = if (sdkInt >= 29) window.isNavigationBarContrastEnforced else false
            // 0 is a fully transparent ARGB color.
            window.navigationBarColor = 0
            if (sdkInt >= 29) {
                window.isNavigationBarContrastEnforced = false
            }
            return onDispose {
                window.navigationBarColor = previousColor
                if (Build.VERSION.SDK_INT >= 29) {
                    window.isNavigationBarContrastEnforced = previousContrastEnforced
                }
            }
        }
        // An empty onDispose still has to be returned to satisfy the DisposableEffect contract.
        return onDispose { }
    }

    private fun openRalbeRo(navController: NavHostController) {
        navController.navigate("creator-vip")
    }

    private fun openProfileFromGenres(appState: AppState, navController: NavHostController) {
        // When the user is logged out, the tap does nothing.
        if (appState.isLoggedIn) {
            navController.navigate("profile")
        }
    }

    private fun openDetail(navController: NavHostController, type: String, id: String) {
        navController.navigate(Routes.detail(type, id))
    }

    @Composable
    private fun AnimatedContentScope.userProfileDestination(
        isUserLoggedIn: Boolean,
        navController: NavHostController,
        bottomBarHeightState: MutableState<Dp>,
        entry: NavBackStackEntry
    ) {
        if (!isUserLoggedIn) {
            LaunchedEffect(Unit) {
                ensureSignedIn(navController)
            }
        } else {
            // A missing id argument becomes an empty user id rather than aborting composition.
            val userId = entry.arguments?.getString("id") ?: ""
            CommunityUserProfileScreen(
                userId,
                { closeUserProfile(navController) },
                { openSearchFromUserProfile(navController) },
                bottomBarHeight(bottomBarHeightState),
                { type, id -> openDetailFromUserProfile(navController, type, id) },
                { id -> openCommunityPost(navController, id) },
                { type, id -> openDetail(navController, type, id) }
            )
        }
    }

    // Goes back to a community entry already on the back stack, otherwise opens the community tab
    private fun onCommunityTabSelected(
        navController: NavHostController,
        appState: AppState,
        isTabSelected: Boolean,
        hasUnreadPosts: Boolean
    ) {
        // The badge is cleared only when unread posts were flagged.
        if (hasUnreadPosts) {
            CommunityBadge.clear()
        }
        // popBackStack returns true only if an entry with exactly this route pattern, placeholder
        // included, is on the stack. It pops the entries above it and keeps that entry itself.
        // Only when no such entry is found does the code fall back to tab navigation.
        if (!navController.popBackStack("community?poll={pollId}", false)) {
            navigateTab(appState, isTabSelected, navController, "community")
        }
    }

    private fun homeRouteState(): MutableState<String> {
        // Each call creates a fresh state holder. Nothing here remembers it across recompositions.
        return mutableStateOf("home")
    }

    private fun openRalbeRoRanking(navController: NavHostController) {
        navController.navigate("creator-vip/ranking")
    }

    private fun openSearchFromGenres(navController: NavHostController) {
        navController.navigate("search")
    }

    @Composable
    private fun AnimatedContentScope.animeCategoryDestination(
        appState: AppState,
        navController: NavHostController,
        bottomBarHeightState: MutableState<Dp>,
        entry: NavBackStackEntry
    ) {
        // onOpenDetail receives (id, type), while Routes.detail takes type first, so
        // openDetailFromCategory swaps them.
        CategoryScreen(
            typeKey = "anime",
            onBack = {
                closeCategory(navController)
            },
            onOpenDetail = { id, type ->
                openDetailFromCategory(navController, id, type)
            },
            onProfileClick = {
                openProfileFromCategory(appState, navController)
            },
            onSearchClick = {
                navigateToSearch3(navController)
            },
            bottomBarHeight = bottomBarHeight(bottomBarHeightState),
            isUserLoggedIn = appState.isLoggedIn
        )
    }

    private fun closeUserProfile(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun selectedRoute(state: MutableState<String>): String {
        return state.value
    }

    private fun openRalbeRoMissions(navController: NavHostController) {
        navController.navigate("creator-vip/missions")
    }

    @Composable
    private fun AnimatedContentScope.favoritesDestination(
        appState: AppState,
        navController: NavHostController,
        bottomBarHeightState: MutableState<Dp>,
        entry: NavBackStackEntry
    ) {
        // This destination reads the login flag from appState directly, not from a passed Boolean.
        if (!appState.isLoggedIn) {
            LaunchedEffect(Unit) {
                ensureSignedIn(navController)
            }
        } else {
            FavoritesScreen(
                { id, type -> openDetailFromFavorites(navController, id, type) },
                { series -> openTorsaTo(navController, series) },
                { navigateToProfile3(navController) },
                { navigateToSearchDefault(navController) },
                bottomBarHeight(bottomBarHeightState)
            )
        }
    }

    private fun closeCategory(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun openSearchFromUserProfile(navController: NavHostController) {
        navController.navigate("search")
    }

    private fun setSelectedRoute(state: MutableState<String>, route: String) {
        state.value = route
    }

    private fun openSearch(navController: NavHostController) {
        navController.navigate("search")
    }

    private fun openDetailFromFavorites(navController: NavHostController, id: String, type: String) {
        // Routes.detail always takes type first, even though this helper receives id first.
        navController.navigate(Routes.detail(type, id))
    }

    private fun openDetailFromCategory(navController: NavHostController, id: String, type: String) {
        navController.navigate(Routes.detail(type, id))
    }

    private fun openDetailFromUserProfile(navController: NavHostController, type: String, id: String) {
        // Unlike the favorites and category helpers, this one already receives type before id.
        navController.navigate(Routes.detail(type, id))
    }

    private fun launchQueryUpdate(text: String?, scope: CoroutineScope, state: MutableState<String>) {
        // A null text becomes an empty query.
        val query = text ?: ""
        // The assignment runs inside the coroutine, so the state changes when the launched block
        // executes, not when this function returns.
        scope.launch {
            state.value = query
        }
    }

    private fun openChat(navController: NavHostController) {
        navController.navigate("chat")
    }

    private fun openTorsaTo(navController: NavHostController, series: TorsaTo) {
        // Only the series id is placed in the route. The rest of the object is not passed along.
        navController.navigate(Routes.shotsSeries(series.id))
    }

    private fun openProfileFromCategory(appState: AppState, navController: NavHostController) {
        if (appState.isLoggedIn) {
            navController.navigate("profile")
        }
    }

    private fun openCommunityPost(navController: NavHostController, id: String) {
        navController.navigate(Routes.communityPostDetail(id))
    }

    private fun bottomBarHeight(state: MutableState<Dp>): Dp {
        // Reading value inside a composable subscribes that composable to height changes.
        return state.value
    }
}
