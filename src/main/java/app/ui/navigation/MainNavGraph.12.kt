/*
 * Holds navigation actions and the composable screen entries they serve. Each action builds a
 * route, either fixed or from RouteBuilder, and calls navigate on the NavHostController. Each
 * entry reads its arguments or sign-in state and then either draws its screen, with these actions
 * as callbacks, or runs ensureSignedIn once from a LaunchedEffect. UnlockGate helpers dismiss the
 * gate before they run the pending action.
 */
package app.ui.navigation

import account.AccountScreen
import ads.UnlockGate
import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import browser.UrlOpener
import collection.CollectionScreen
import com.miritro.app.ui.screens.details.TitleDetailsScreen
import com.miritro.app.ui.screens.shots.TorsaToCatalogScreen
import j1.z2_2
import links.LinkStore
import notifications.NotificationsScreen
import od.AppState
import session.SessionEvents

// This file is one piece of the navigation graph object. It holds route actions and
// screen entries; members used here but not declared here live in the other pieces.
object MainNavGraph {

    /**
     * The default is a string. "-1" parsed by toIntOrNull gives -1, which buildCollectionEntry
     * treats as no count.
     */
    private fun defaultToMinusOne(builder: NavArgumentBuilder) {
        builder.defaultValue = "-1"
    }

    /**
     * This builds the same route as openCatalogSeries.
     */
    private fun openTorsaTo(navController: NavHostController, seriesId: Long) {
        navController.navigate(RouteBuilder.torsaToRoute(seriesId))
    }

    /**
     * Session events are reset before the link is stored. A null link is saved as an empty string,
     * not skipped.
     */
    private fun onLinkReceived(link: String?) {
        SessionEvents.reset()
        LinkStore.save(link ?: "")
    }

    private fun openRalbeRoRanking(navController: NavHostController) {
        navController.navigate("creator-vip/ranking")
    }

    /**
     * When signed out, no screen is drawn. ensureSignedIn runs from an effect keyed on Unit, so
     * recomposition does not repeat it while this entry stays composed.
     */
    @Composable
    private fun buildAccountEntry(
        appState: AppState,
        navController: NavHostController,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        if (appState.isSignedIn()) {
            AccountScreen { onAccountBack(navController) }
        } else {
            // Navigation runs inside an effect, not directly during composition, because
            // composition must stay free of side effects.
            LaunchedEffect(Unit) {
                ensureSignedIn(navController)
            }
        }
    }

    @Composable
    private fun buildCollectionEntry(
        navController: NavHostController,
        paddingState: z2_2,
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Without an id the entry returns early and draws nothing. A blank title or type becomes
        // null. For count, "12" passes 12, while "0" and "abc" (giving -1) both become null
        // through the greater-than-zero check.
        val collectionId = backStackEntry.arguments?.getString("id") ?: return
        val title = backStackEntry.arguments?.getString("title") ?: ""
        val type = backStackEntry.arguments?.getString("type") ?: ""
        // A missing or unparsable count falls back to -1, which is passed on as no count.
        val count = backStackEntry.arguments?.getString("count")?.toIntOrNull() ?: -1
        CollectionScreen(
            collectionId,
            { onCollectionBack(navController) },
            { id, itemType -> openDetails(navController, id, itemType) },
            readFloatState(paddingState),
            title.takeIf { it.isNotBlank() },
            type.takeIf { it.isNotBlank() },
            count.takeIf { it > 0 },
        )
    }

    private fun openShotsCatalog(navController: NavHostController) {
        navController.navigate("shots-catalog")
    }

    // Web links open outside the app; anything else is treated as an in-app route.
    private fun openLink(
        context: Context,
        appState: AppState,
        isLoggedIn: Boolean,
        navController: NavHostController,
        url: String,
    ) {
        // The case-insensitive prefix check covers both "http:" and "HTTPS:" forms. A value such
        // as "profile" goes to navigateToRoute.
        if (url.startsWith("http", ignoreCase = true)) {
            UrlOpener.open(context, url)
        } else {
            navigateToRoute(appState, isLoggedIn, navController, url)
        }
    }

    private fun openRalbeRoMissions(navController: NavHostController) {
        navController.navigate("creator-vip/missions")
    }

    /**
     * onAccountBack, onCollectionBack, onNotificationsBack and onDetailsBack all just call
     * ensureSignedIn.
     */
    private fun onAccountBack(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    private fun onCollectionBack(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    @Composable
    private fun buildShotsCatalogEntry(
        appState: AppState,
        navController: NavHostController,
        shotsState: State<Boolean>,
        paddingState: z2_2,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both conditions must hold. If shotsState is false or shots are disabled in appState, the
        // entry falls back to the ensureSignedIn effect.
        if (isStateTrue(shotsState) && appState.isShotsEnabled()) {
            TorsaToCatalogScreen(
                { seriesId -> openCatalogSeries(navController, seriesId) },
                { openProfileFromShots(appState, navController) },
                { openSearchFromShots(navController) },
                readFloatState(paddingState),
            )
        } else {
            LaunchedEffect(Unit) {
                ensureSignedIn(navController)
            }
        }
    }

    /**
     * Reading value inside composition subscribes the caller, so a new request triggers
     * recomposition.
     */
    private fun readUnlockRequest(state: State<UnlockGate.Request>): UnlockGate.Request = state.value

    /**
     * The only difference from openCommunityWithoutOption is the final flag passed to
     * navigateToCommunity: true here, false there.
     */
    private fun openCommunityWithOption(navController: NavHostController, appState: AppState, isLoggedIn: Boolean) {
        navigateToCommunity(navController, appState, isLoggedIn, true)
    }

    @Composable
    private fun buildNotificationsEntry(
        isLoggedIn: Boolean,
        navController: NavHostController,
        appState: AppState,
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // This entry is gated on the isLoggedIn parameter, while the account entry asks
        // appState.isSignedIn().
        if (isLoggedIn) {
            NotificationsScreen(
                { onNotificationsBack(navController) },
                { id -> openItem(navController, id) },
                { value -> onItemSelected(navController, value) },
                { type, id, title, extra -> navigateToContent(navController, type, id, title, extra) },
                remember { { link: String -> onSelectionChanged(appState, isLoggedIn, navController, link) } },
            )
        } else {
            LaunchedEffect(Unit) {
                ensureSignedIn(navController)
            }
        }
    }

    private fun openDetails(navController: NavHostController, id: String, type: String) {
        navController.navigate(RouteBuilder.detailsRoute(type, id))
    }

    private fun openCatalogSeries(navController: NavHostController, seriesId: Long) {
        navController.navigate(RouteBuilder.torsaToRoute(seriesId))
    }

    /**
     * The gate is dismissed before the action runs, so it stays dismissed even if the action
     * throws. dismissAndRun follows the same order.
     */
    private fun confirmUnlock(request: UnlockGate.Request) {
        UnlockGate.dismiss()
        request.action.invoke()
    }

    private fun openCommunityWithoutOption(navController: NavHostController, appState: AppState, isLoggedIn: Boolean) {
        navigateToCommunity(navController, appState, isLoggedIn, false)
    }

    private fun onNotificationsBack(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    @Composable
    private fun buildTitleDetailsEntry(
        navController: NavHostController,
        appState: AppState,
        context: Context,
        isLoggedIn: Boolean,
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The id is required. A missing type defaults to "movie".
        val titleId = backStackEntry.arguments?.getString("id") ?: return
        val titleType = backStackEntry.arguments?.getString("type") ?: "movie"
        // Arguments are positional, so their order must match TitleDetailsScreen's parameter list
        // exactly.
        TitleDetailsScreen(
            titleId,
            titleType,
            { onDetailsBack(navController) },
            { session -> onPlayerSessionChanged(appState, context, navController, session) },
            { first, second -> onTitleSelected(navController, first, second) },
            { clearNavigationStack(navController) },
            { type, id, title, extra -> onContentOpened(isLoggedIn, navController, type, id, title, extra) },
            { value -> onSectionSelected(isLoggedIn, navController, value) },
            { type, id, title -> onFilterApplied(isLoggedIn, navController, type, id, title) },
            { openProfileIfSignedIn(appState, navController) },
            { openSearch(navController) },
            { value -> onSearchTermChanged(navController, value) },
            appState,
        )
    }

    /**
     * When signed out this does nothing, unlike openProfile, which always navigates.
     */
    private fun openProfileFromShots(appState: AppState, navController: NavHostController) {
        if (appState.isSignedIn()) {
            navController.navigate("profile")
        }
    }

    private fun dismissAndRun(action: () -> Unit) {
        UnlockGate.dismiss()
        action.invoke()
    }

    private fun openProfile(navController: NavHostController) {
        navController.navigate("profile")
    }

    private fun openItem(navController: NavHostController, id: String) {
        navController.navigate(RouteBuilder.itemRoute(id))
    }

    private fun onDetailsBack(navController: NavHostController) {
        ensureSignedIn(navController)
    }

    /**
     * This leads to the same fixed search route that any caller of navigate("search") would reach.
     */
    private fun openSearchFromShots(navController: NavHostController) {
        navController.navigate("search")
    }
}
