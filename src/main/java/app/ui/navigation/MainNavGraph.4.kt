/*
 * Builds the app's main navigation host: each string route maps to a screen, and each screen
 * callback becomes a navController call. Routes are plain strings. A caller builds one by
 * interpolation, such as "shots/series/$seriesId", and the matching composable block reads the
 * values back from backStackEntry.arguments, usually falling back to an empty string when one is
 * absent. Shared objects from the caller, including appState, playerLayerState, the bottom bar
 * height state and the playback and plan callbacks, pass unchanged to the screens that use them.
 * Back actions pop the controller's stack, so the screen shown next depends on the order in which
 * routes were pushed.
 */
package app.ui.navigation

import android.content.Context
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.state.AppState
import app.ui.help.HelpScreen
import app.ui.home.HomeScreen
import j1.e6_2
import j1.z2_2

/**
 * navController owns the back stack that every callback below pushes to or pops from. context
 * reaches only the session navigateTo calls that lead to the player-session route. isGuest is read
 * once per composition and forwarded as is.
 */
@Composable
@Suppress("LongMethod")
fun MainNavGraph(
    navController: NavHostController,
    appState: AppState,
    context: Context,
    isGuest: Boolean,
    playerLayerState: e6_2,
    isMuted: Boolean,
    onStopPlayback: () -> Unit,
    bottomBarHeightState: z2_2,
    onOpenPlans: () -> Unit,
    onLogout: () -> Unit,
    modifier: Modifier
) {
    // The caller's modifier goes only to the NavHost itself; each screen below gets a fresh
    // Modifier instead.
    val modifierT = modifier
    // slideInVertically { -it } starts each entering screen one full height above its final
    // position, so it slides down into place. KeepUntilTransitionsFinished leaves the outgoing
    // screen where it is until that slide ends.
    NavHost(
        navController = navController,
        startDestination = "home",
        modifier = modifierT,
        enterTransition = { slideInVertically { -it } },
        exitTransition = { ExitTransition.KeepUntilTransitionsFinished }
    ) {
        // Start destination. The trailer, post and series callbacks push routes registered further
        // down, and each one's value fills that route's single path segment.
        composable("home") {
            HomeScreen(
                onMediaClick = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                onSeriesClick = { seriesId -> appState.openSeries(navController, seriesId) },
                onWatchNow = { session ->
                    session.navigateTo(context) { id -> navController.navigate("player-session/$id") }
                },
                onTrailerPlay = { videoId -> navController.navigate("trailer-pip/$videoId") },
                onOpenPost = { postId -> navController.navigate("community/post/$postId") },
                onOpenTorsaTo = { seriesId -> navController.navigate("shots/series/$seriesId") },
                onStopPlayback = onStopPlayback,
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                appState = appState
            )
        }

        // onSwitchTab navigates to whatever string the screen passes, so it must equal a
        // registered route; Navigation throws IllegalArgumentException for an unknown one.
        composable("explore") {
            ExploreScreen(
                onSwitchTab = { tab ->
                    navController.navigate(tab) {
                        // Pops every entry above "home" without removing "home", so switching tabs
                        // never builds a deep stack.
                        popUpTo("home") {
                            // Keeps the state of the popped entries so that returning to that tab
                            // later can bring it back.
                            saveState = true
                        }
                        // If the target tab is already on top, it is reused rather than pushed a
                        // second time.
                        launchSingleTop = true
                        // Restores the state saved for the target by an earlier popUpTo with
                        // saveState, if any exists.
                        restoreState = true
                    }
                },
                onSearchClick = { navController.navigate("search") },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        composable("movies") {
            MoviesScreen(
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        composable("series") {
            SeriesScreen(
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // This screen hands back one combined string, not a type and an id. Splitting on the first
        // '-' only, "movie-42" gives type "movie" and id "42", and "tv-a-b" gives "tv" and "a-b".
        // With no '-', the list holds one element, so type and id both become the whole string.
        composable("new-episodes") {
            NewEpisodesScreen(
                onOpenMedia = { typeAndId ->
                    val parts = typeAndId.split('-', limit = 2)
                    val type = parts.first()
                    val id = parts.last()
                    navigateToMediaDetailByTypeId(navController, type, id)
                },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                onOpenPlans = onOpenPlans,
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // playerLayerState passes to this screen and to every shots route below, so they all work
        // on the same object from the caller.
        composable("shots") {
            ShotsScreen(
                playerLayerState = playerLayerState,
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                onGoToCatalog = { navController.navigate("shots-catalog") },
                onSeriesClick = { seriesId ->
                    navController.navigate("shots/series/$seriesId")
                },
                onStopPlayback = onStopPlayback,
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // Reached from the shots screen's onGoToCatalog. Back pops to whatever pushed it.
        composable("shots-catalog") {
            ShotsCatalogScreen(
                playerLayerState = playerLayerState,
                onSeriesClick = { seriesId ->
                    navController.navigate("shots/series/$seriesId")
                },
                onBack = { navController.popBackStack() },
                onProfileClick = { navigateToProfile(appState, navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // checkNotNull throws IllegalStateException only when the argument bundle itself is null.
        // A missing seriesId still arrives as null from getString and is passed through.
        composable("shots/series/{seriesId}") { backStackEntry ->
            TorsaToScreen(
                seriesId = checkNotNull(backStackEntry.arguments).getString("seriesId"),
                playerLayerState = playerLayerState,
                onBack = { navController.popBackStack() },
                onEpisodeClick = { seriesId, episodeId -> navController.navigate("shots/series/$seriesId/play/$episodeId") },
                onProfileClick = { navigateToProfile(appState, navController) },
                modifier = Modifier
            )
        }

        // The episode callback above builds this route. seriesId goes through checkNotNull on the
        // bundle, while startId uses a safe call, so a null bundle here throws before startId is
        // read.
        composable("shots/series/{seriesId}/play/{startId}") { backStackEntry ->
            ShotPlayerScreen(
                seriesId = checkNotNull(backStackEntry.arguments).getString("seriesId"),
                startId = backStackEntry.arguments?.getString("startId"),
                playerLayerState = playerLayerState,
                onBack = { navController.popBackStack() },
                onStopPlayback = onStopPlayback,
                onProfileClick = { navigateToProfile(appState, navController) },
                modifier = Modifier
            )
        }

        // Because pollId is nullable with a null default, the query part is optional: a bare
        // "community" matches and yields a null pollId.
        composable(
            route = "community?poll={pollId}",
            arguments = listOf(navArgument("pollId") { type = NavType.StringType; defaultValue = null; nullable = true })
        ) { backStackEntry ->
            val pollId = backStackEntry.arguments?.getString("pollId")

            // Posts and user profiles open the "community/post/{id}" and "community/user/{id}"
            // routes below, and the last callback opens "creator-vip".
            CommunityScreen(
                onBack = { navController.popBackStack() },
                onNavigateToPost = { navController.navigate("community/post/$it") },
                onNavigateToAiBot = { navController.navigate("community/ai-bot") },
                onNavigateToProfile = { navController.navigate("community/user/$it") },
                onNavigateToRalbeRo = { navController.navigate("creator-vip") },
                isGuest = isGuest,
                pollId = pollId,
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // Takes only back and guest status; nothing else from this graph reaches the bot screen.
        composable("community/ai-bot") {
            AiBotScreen(
                onBack = { navController.popBackStack() },
                isGuest = isGuest,
                modifier = Modifier
            )
        }

        // Hub of the "creator-vip" routes. Each child route below is pushed on top of it, so back
        // from a child returns here.
        composable("creator-vip") {
            RalbeRoScreen(
                onBack = { navController.popBackStack() },
                onNavigateToMissions = { navController.navigate("creator-vip/missions") },
                onNavigateToRanking = { navController.navigate("creator-vip/ranking") },
                onNavigateToHowItWorks = { navController.navigate("creator-vip/how") },
                onOpenPlans = onOpenPlans,
                onProfileClick = { navigateToProfile(appState, navController) },
                isGuest = isGuest
            )
        }

        // Receives the caller's onOpenPlans unchanged, like the hub above.
        composable("creator-vip/missions") {
            RalbeRoMissionsScreen(
                onBack = { navController.popBackStack() },
                onOpenPlans = onOpenPlans,
                onProfileClick = { navigateToProfile(appState, navController) },
                isGuest = isGuest
            )
        }

        composable("creator-vip/ranking") {
            RalbeRoRankingScreen(
                onBack = { navController.popBackStack() },
                onProfileClick = { navigateToProfile(appState, navController) },
                isGuest = isGuest
            )
        }

        composable("creator-vip/how") {
            RalbeRoHowScreen(
                onBack = { navController.popBackStack() },
                isGuest = isGuest
            )
        }

        // Settings is pushed on top of profile, and devices on top of settings, so back walks that
        // chain in reverse.
        composable("profile") {
            ProfileScreen(
                appState = appState,
                onBack = { navController.popBackStack() },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onOpenSettings = { navController.navigate("settings") },
                onLogout = onLogout,
                modifier = Modifier
            )
        }

        composable("search") {
            SearchScreen(
                onBack = { navController.popBackStack() },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // The route built here has no type parameter, so the genre destination falls back to its
        // default. Example: id 12, title "Action", total 40 gives
        // "genre/12?title=Action&count=40". The title is inserted as is, so characters with
        // meaning in a query string become part of the route text.
        composable("genres") {
            GenresScreen(
                onOpenGenre = { id, title, total -> navController.navigate("genre/$id?title=$title&count=$total") },
                onBack = { navController.popBackStack() },
                onProfileClick = { navigateToProfile(appState, navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // Here and on the devices screen, plans open through appState.onShowPlansDialog rather
        // than the onOpenPlans parameter passed to other screens.
        composable("account-status") {
            AccountStatusScreen(
                onBack = { navController.popBackStack() },
                onOpenPlans = { appState.onShowPlansDialog() },
                modifier = Modifier
            )
        }

        composable("favorites") {
            FavoritesScreen(
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // Sign-out goes to the same onLogout callback that profile receives.
        composable("settings") {
            SettingsScreen(
                appState = appState,
                onBack = { navController.popBackStack() },
                onLogout = onLogout,
                onManageDevices = { navController.navigate("devices") },
                modifier = Modifier
            )
        }

        composable("devices") {
            DevicesScreen(
                onBack = { navController.popBackStack() },
                onOpenPlans = { appState.onShowPlansDialog() },
                modifier = Modifier
            )
        }

        composable("notifications") {
            NotificationsScreen(
                onBack = { navController.popBackStack() },
                onProfileClick = { navigateToProfile(appState, navController) },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                isGuest = isGuest,
                modifier = Modifier
            )
        }

        composable("news") {
            NewsScreen(
                onBack = { navController.popBackStack() },
                onProfileClick = { navigateToProfile(appState, navController) },
                isGuest = isGuest,
                modifier = Modifier
            )
        }

        composable("chat") {
            ChatScreen(
                appState = appState,
                onBack = { navController.popBackStack() },
                onOpenConversation = { id, title -> navController.navigate("chat/$id/$title") },
                modifier = Modifier
            )
        }

        // Only appState is passed; this block does not read the id and title segments of the
        // route.
        composable("chat/{id}/{title}") {
            ChatConversationScreen(
                appState = appState,
                onBack = { navController.popBackStack() },
                modifier = Modifier
            )
        }

        // isLoggedIn is checked during composition of this destination, not at the time of
        // navigation.
        composable("help") {
            // Help is only shown to signed-in users; anyone else is sent back.
            if (appState.isLoggedIn()) {
                HelpScreen(onBack = { navController.popBackStack() })
            } else {
                // LaunchedEffect(Unit) runs the pop once when this block enters composition. A pop
                // called directly in composition would run again on every recomposition.
                LaunchedEffect(Unit) {
                    // Nothing is drawn for this destination before the pop, so the user returns
                    // straight to the previous entry.
                    navController.popBackStack()
                }
            }
        }

        composable("trending") {
            TrendingScreen(
                onBack = { navController.popBackStack() },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        composable("releases") {
            ReleasesScreen(
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        composable("continue-watching") {
            ContinueWatchingScreen(
                onBack = { navController.popBackStack() },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onWatchNow = { session -> session.navigateTo(context) { id -> navController.navigate("player-session/$id") } },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        composable("animes") {
            AnimesScreen(
                onBack = { navController.popBackStack() },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        composable("doramas") {
            DoramasScreen(
                onBack = { navController.popBackStack() },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        composable("novelas") {
            NovelasScreen(
                onBack = { navController.popBackStack() },
                onOpenMedia = { type, id -> navigateToMediaDetailByTypeId(navController, type, id) },
                onProfileClick = { navigateToProfile(appState, navController) },
                onSearchClick = { navigateToSearch(navController) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState),
                modifier = Modifier
            )
        }

        // id is a required path segment. title, type and count are optional query values with
        // defaults, so "genre/12" alone still matches.
        composable(
            route = "genre/{id}?title={title}&type={type}&count={count}",
            arguments = listOf(
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
                navArgument("type") { type = NavType.StringType; defaultValue = "" },
                navArgument("count") { type = NavType.StringType; defaultValue = "0" }
            )
        ) { backStackEntry ->
            val genreId = backStackEntry.arguments?.getString("id") ?: ""
            // The fallback covers a null bundle; a missing title already resolves to its ""
            // default.
            val title = backStackEntry.arguments?.getString("title") ?: ""
            val type = backStackEntry.arguments?.getString("type") ?: ""
            // count travels as a string and is parsed here: "40" gives 40, while "abc" or the
            // default "0" gives 0.
            val count = backStackEntry.arguments?.getString("count")?.toIntOrNull() ?: 0
            // The genre screen's media callback uses the same type and id navigation as the other
            // lists.
            GenreDetailScreen(
                genreId = genreId,
                title = title,
                type = type,
                count = count,
                onBack = { navController.popBackStack() },
                onOpenMedia = { mediaType, id -> navigateToMediaDetailByTypeId(navController, mediaType, id) },
                bottomPadding = readBottomBarHeight(bottomBarHeightState)
            )
        }

        // Watch Now here follows the same path as home and continue-watching: the session resolves
        // an id with context and pushes "player-session/{id}".
        composable("details/{type}/{id}") { backStackEntry ->
            MediaDetailsScreen(
                type = backStackEntry.arguments?.getString("type") ?: "",
                id = backStackEntry.arguments?.getString("id") ?: "",
                appState = appState,
                isGuest = isGuest,
                onBack = { navController.popBackStack() },
                onWatchNow = { session -> session.navigateTo(context) { id -> navController.navigate("player-session/$id") } }
            )
        }

        // A missing videoId becomes "", so the screen receives an empty id rather than null.
        composable("trailer-pip/{videoId}") { backStackEntry ->
            TrailerPipScreen(
                videoId = backStackEntry.arguments?.getString("videoId") ?: "",
                onBack = { navController.popBackStack() }
            )
        }

        // Each of the four values must fit in one path segment, so a title or poster containing
        // '/' does not match this route as built.
        composable("comments/{type}/{id}/{title}/{poster}") { backStackEntry ->
            CommentsScreen(
                type = backStackEntry.arguments?.getString("type") ?: "",
                id = backStackEntry.arguments?.getString("id") ?: "",
                title = backStackEntry.arguments?.getString("title") ?: "",
                poster = backStackEntry.arguments?.getString("poster") ?: "",
                isGuest = isGuest,
                onBack = { navController.popBackStack() },
                onOpenPlans = onOpenPlans
            )
        }

        composable("community/post/{id}") { backStackEntry ->
            CommunityPostScreen(
                postId = backStackEntry.arguments?.getString("id") ?: "",
                isGuest = isGuest,
                onBack = { navController.popBackStack() },
                bottomPadding = readBottomBarHeight(bottomBarHeightState)
            )
        }

        // Six path segments are all required for a match, and each null becomes "".
        composable("community/edit/{target}/{id}/{postId}/{content}/{spoiler}/{media}") { backStackEntry ->
            CommunityEditScreen(
                target = backStackEntry.arguments?.getString("target") ?: "",
                id = backStackEntry.arguments?.getString("id") ?: "",
                postId = backStackEntry.arguments?.getString("postId") ?: "",
                content = backStackEntry.arguments?.getString("content") ?: "",
                spoiler = backStackEntry.arguments?.getString("spoiler") ?: "",
                media = backStackEntry.arguments?.getString("media") ?: "",
                isGuest = isGuest,
                onBack = { navController.popBackStack() }
            )
        }

        // Pushed from the community screen's profile callback, with the user id as the only
        // segment.
        composable("community/user/{id}") { backStackEntry ->
            UserProfileScreen(
                userId = backStackEntry.arguments?.getString("id") ?: "",
                isGuest = isGuest,
                onBack = { navController.popBackStack() },
                bottomPadding = readBottomBarHeight(bottomBarHeightState)
            )
        }

        // The email is placed raw into the next route's single segment, so its characters must be
        // valid in a path segment.
        composable("forgot-password") {
            ForgotPasswordScreen(
                appState = appState,
                onBack = { navController.popBackStack() },
                onCodeSent = { email -> navController.navigate("reset-password/$email") }
            )
        }

        // Reads back the email pushed by the forgot-password screen.
        composable("reset-password/{email}") { backStackEntry ->
            ResetPasswordScreen(
                email = backStackEntry.arguments?.getString("email") ?: "",
                appState = appState,
                onBack = { navController.popBackStack() }
            )
        }

        // A URL holds slashes, so it matches this single-segment route only if whoever builds the
        // route encodes it first.
        composable("player/{videoUrl}") { backStackEntry ->
            VideoPlayerScreen(
                videoUrl = backStackEntry.arguments?.getString("videoUrl") ?: "",
                appState = appState,
                onBack = { navController.popBackStack() },
                onStopPlayback = onStopPlayback
            )
        }

        // Target of every onWatchNow callback in this graph. A missing sessionId reaches the
        // screen as "".
        composable("player-session/{sessionId}") { backStackEntry ->
            PlayerSessionScreen(
                sessionId = backStackEntry.arguments?.getString("sessionId") ?: "",
                appState = appState,
                onBack = { navController.popBackStack() },
                onStopPlayback = onStopPlayback
            )
        }
    }
}
