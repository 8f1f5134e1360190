/*
 * Builds the main screen as one Box: a NavHost holding the main graph, a bottom navigation bar, a
 * pull-to-refresh indicator, an offline banner and several overlays and dialogs. The current
 * back-stack route decides the status bar colour, keep-screen-on, which tab is highlighted and
 * whether the bar, banners and toasts appear. LaunchedEffects keyed on composition, route or flags
 * run side work such as startup loading, a session heartbeat, shot cache warming and opening deep
 * links. The config and the active profile decide which tabs and overlays exist. Helpers such as
 * handleDeepLink, openLinkRoute and onBottomItemClick receive navController and config so they can
 * navigate.
 */
package app.ui.navigation

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.miritro.app.analytics.ConnectionEvents
import com.miritro.app.catalog.CatalogPrefetcher
import com.miritro.app.config.AppConfigProvider
import com.miritro.app.connectivity.Connectivity
import com.miritro.app.history.WatchHistory
import com.miritro.app.links.DeepLinkRouter
import com.miritro.app.profile.ProfileSession
import com.miritro.app.promo.AnnouncementCenter
import com.miritro.app.session.ApiProvider
import com.miritro.app.session.AuthState
import com.miritro.app.shots.ShotsAvailability
import com.miritro.app.storage.OfflineStorage
import com.miritro.app.ui.dialogs.AppDialogs
import com.miritro.app.ui.icons.AppIcons
import com.miritro.app.ui.notifications.NotificationPrompts
import com.miritro.app.ui.notifications.NotificationToast
import com.miritro.app.ui.player.PlaybackOverlay
import app.ui.components.AdBanner
import com.miritro.app.ui.promo.PromotionBanner
import com.miritro.app.ui.promo.PromotionDialog
import com.miritro.app.ui.promo.rememberPromotion
import com.miritro.app.ui.screens.shots.ShotWarmCache
import com.miritro.app.ui.theme.AppColors
import com.miritro.app.ui.theme.CommunityColors
import com.miritro.app.ui.theme.SystemBarColor
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MainScreen(onLogout: () -> Unit, onTab: () -> Unit = {}) {
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on context, so the config is looked up again only when the context changes.
    val config = remember(context) { AppConfigProvider.get(context) }
    val profile by ProfileSession.activeProfile.collectAsState()
    // A null profile counts as not restricted, so community then depends only on
    // config.communityAllowed.
    val communityEnabled = config.communityAllowed && !(profile?.isRestricted == true)
    val isKids = profile?.isKids == true
    val shotsAllowed = !isKids
    // Kept with plain remember, not rememberSaveable, so a refresh in progress is not restored
    // after recreation.
    val refreshing = remember { mutableStateOf(false) }
    val view = LocalView.current

    // Forces a few redraws shortly after the screen is first shown.
    LaunchedEffect(Unit) {
        // Runs 15 times with 100 ms between them, so redraws stop about 1.5 s after first
        // composition.
        repeat(15) {
            delay(100L)
            view.invalidate()
        }
    }
    // observeNavigation must return a DisposableEffectResult, which is disposed when navController
    // changes or the screen leaves composition.
    DisposableEffect(navController) { observeNavigation(navController, context, scope) }
    val onUpgrade: () -> Unit = { openUpgrade(config, navController, onTab) }
    // The collector below outlives recompositions, so it reads communityEnabled through this
    // holder and always gets the newest value without restarting collection.
    val latestCommunityEnabled by rememberUpdatedState(communityEnabled)
    LaunchedEffect(navController, config) {
        DeepLinkRouter.pending.collect { link ->
            handleDeepLink(link, navController, scope, config, latestCommunityEnabled, context)
        }
    }
    // Runs once when MainScreen enters composition, making these calls in order, and does not run
    // again on recomposition.
    LaunchedEffect(Unit) {
        CatalogPrefetcher.prefetch()
        WatchHistory.sync()
        ShotsAvailability.refresh()
        OfflineStorage.attach(context)
        OfflineStorage.restore(context)
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) { observeLifecycle(lifecycleOwner, scope, config) }

    // Keeps the signed-in session alive while the app is open.
    LaunchedEffect(config.hasAccount) {
        // The loop checks config.hasAccount again on each pass, and the effect restarts when that
        // key changes; the first heartbeat goes out at once.
        while (config.hasAccount) {
            if (AuthState.isSignedIn()) {
                // runCatching drops a failed heartbeat so the loop goes on to its next round.
                runCatching { ApiProvider.service().heartbeatSession() }
            }
            // 240_000 ms is four minutes between heartbeats.
            delay(240_000L)
        }
    }

    val shotsAvailable by ShotsAvailability.available.collectAsState()
    LaunchedEffect(shotsAvailable, config.streamingEnabled) {
        if (shotsAvailable && config.streamingEnabled && shotsAllowed) {
            // If availability or streaming changes during this 3 s wait, the effect is cancelled
            // and the refill never runs.
            delay(3000L)
            ShotWarmCache.refill(context.applicationContext)
        } else {
            ShotWarmCache.clear()
        }
    }

    // Without an account the filter removes community and favorites, and community is also removed
    // when communityEnabled is false. For example, no account and shots unavailable leaves home,
    // explore and genres.
    val navItems = buildList {
        add(BottomNavItem("home", "Início", AppIcons.home, AppIcons.homeSelected))
        add(BottomNavItem("explore", "Explorar", AppIcons.explore, AppIcons.exploreSelected))
        if (shotsAvailable && config.streamingEnabled && !isKids) {
            add(BottomNavItem("shots", "Shots", AppIcons.shots, AppIcons.shotsSelected))
        }
        add(BottomNavItem("genres", "Gêneros", AppIcons.genres, AppIcons.genresSelected))
        add(BottomNavItem("community", "Social", AppIcons.community, AppIcons.communitySelected))
        add(BottomNavItem("favorites", "Favoritos", AppIcons.favorites, AppIcons.favoritesSelected))
    }.filter { item ->
        (config.hasAccount || !setOf("community", "favorites").contains(item.route)) &&
            (communityEnabled || item.route != "community")
    }

    val backStackEntry by navController.currentBackStackEntryAsState()
    val route = backStackEntry?.destination?.route
    // Header routes get the header colour in the status bar below, and other non-transparent
    // routes get the plain background.
    val headerRoute = route in setOf(
        "home", "animes", "doramas", "novelas",
        "continue-watching", "settings", "shots-catalog", "account-status"
    )
    val statusBarColor = when (route) {
        "details/{type}/{id}", "shots/series/{seriesId}" -> Color.Transparent
        "shots", "shots/series/{seriesId}/play/{startId}" -> Color.Transparent
        else -> if (headerRoute) AppColors.header else AppColors.background
    }
    SystemBarColor(statusBarColor)

    val isShotsPlayer = route == "shots" || route == "shots/series/{seriesId}/play/{startId}"
    val currentView = LocalView.current
    // onDispose resets the flag before the effect reruns for a new key, and again when the screen
    // leaves composition.
    DisposableEffect(isShotsPlayer) {
        currentView.keepScreenOn = isShotsPlayer
        onDispose { currentView.keepScreenOn = false }
    }
    val isShotsRoute = route == "shots" || route == "shots-catalog" || route?.startsWith("shots/") == true

    // Leaving home within the 900 ms wait cancels the effect, so the refresh runs only if the user
    // stays on home.
    LaunchedEffect(route) {
        if (route == "home" && config.hasAccount) {
            delay(900L)
            DeepLinkRouter.refresh()
        }
    }
    // Opens a pending deep link once the player is not in front.
    LaunchedEffect(route) {
        // A null route, before the graph reports a destination, counts as not being the player.
        // The pending value is read once each time the route changes.
        if (route == null || !route.startsWith("player")) {
            val link = DeepLinkRouter.pending.value
            if (link != null) {
                markLinkOpened(scope, link.id)
                val target = link.route
                if (target != null) {
                    openLinkRoute(config, communityEnabled, navController, target)
                } else {
                    val url = link.url
                    if (url != null) {
                        DeepLinkRouter.openUrl(context, url)
                    }
                }
                // Cleared after either branch, so a link is opened at most once by this effect.
                DeepLinkRouter.clear()
            }
        }
    }

    // rememberSaveable keeps the last tab through configuration changes, and it starts as home.
    var lastTab by rememberSaveable { mutableStateOf("home") }
    // Remembers the tab a route belongs to, so detail screens can keep it highlighted.
    LaunchedEffect(route) {
        val tab = if (route in setOf("home", "explore", "shots", "genres", "favorites")) {
            route
        } else if (route != null && route.startsWith("community")) {
            "community"
        } else if (route in setOf("trending", "releases", "continue-watching", "new-episodes")) {
            "home"
        } else if (route in setOf("movies", "series", "animes", "doramas", "novelas")) {
            "explore"
        } else if (route == "genre/{id}?title={title}&type={type}&count={count}") {
            "genres"
        } else if (route == "shots-catalog" || route == "shots/series/{seriesId}") {
            "shots"
        } else {
            // Routes with no tab give null, so lastTab keeps its previous value. For example,
            // going home, then explore, then details leaves lastTab as explore.
            null
        }
        if (tab != null) lastTab = tab
    }

    val selectedRoute = when {
        // Details and search show whichever tab the user came from, through lastTab.
        route == "details/{type}/{id}" || route == "search" -> lastTab
        route == "shots/series/{seriesId}" -> "shots"
        route in setOf("trending", "releases", "continue-watching", "new-episodes") -> "home"
        route in setOf("movies", "series", "animes", "doramas", "novelas") -> "explore"
        route == "genre/{id}?title={title}&type={type}&count={count}" -> "genres"
        // && binds tighter than ||, so any route starting with community, including the post and
        // user routes, selects the community tab.
        route == "community/post/{id}" || route == "community/user/{id}" ||
            route != null && route.startsWith("community") -> "community"
        route == "shots-catalog" -> "shots"
        else -> route
    }
    // Community, chat and profile screens use the community accent, and the pull indicator shares
    // this colour.
    val indicatorColor = if (
        selectedRoute == "community" || route == "community" ||
        route?.startsWith("chat") == true ||
        route?.startsWith("community/") == true || route == "profile"
    ) {
        CommunityColors.accent
    } else {
        AppColors.accent
    }
    val isCommunityRoute = route == "community?poll={pollId}" || route?.startsWith("community") == true
    // Only on these routes does the NavHost reserve bottomBarHeight as bottom padding; other
    // screens get the height through mainGraph.
    val isDetailRoute = route in setOf("details/{type}/{id}", "search", "settings", "shots/series/{seriesId}")
    // Some routes show the bar only under a flag. profile needs an account, new-episodes and
    // continue-watching need streaming, and the community routes need communityEnabled.
    val showBottomBar = isDetailRoute ||
        navItems.any { it.route == route } ||
        (communityEnabled && isCommunityRoute) ||
        (config.hasAccount && route == "profile") ||
        route in setOf(
            "trending", "releases", "movies", "series",
            "animes", "doramas", "novelas", "shots-catalog"
        ) ||
        (config.streamingEnabled && route == "new-episodes") ||
        (config.streamingEnabled && route == "continue-watching") ||
        route == "genre/{id}?title={title}&type={type}&count={count}" ||
        (communityEnabled && route == "community/user/{id}")

    val pullRefreshState = rememberPullRefreshState(
        refreshing.value,
        onRefresh = { refreshRoute(route, scope, refreshing) }
    )
    val navigationBarInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val density = LocalDensity.current
    // This is only an estimate until onSizeChanged measures the real bar. With a 48 dp navigation
    // inset it starts at 128 dp.
    val initialBarHeight = 56.dp + 24.dp + navigationBarInset
    var bottomBarHeight by remember { mutableStateOf(initialBarHeight) }
    val isOnline by Connectivity.isOnline.collectAsState()
    var showOfflineBanner by remember { mutableStateOf(false) }
    // Height in pixels, reported by OfflineBanner and turned into dp for content padding.
    var offlineBannerHeight by remember { mutableStateOf(0) }
    val latestRoute by rememberUpdatedState(route)
    // Shows the offline banner only after a short grace period.
    LaunchedEffect(isOnline) {
        // A reconnect event is logged only if the banner was actually shown, not after a brief
        // drop.
        if (isOnline) {
            if (showOfflineBanner) {
                ConnectionEvents.onReconnected(latestRoute ?: "")
            }
            showOfflineBanner = false
        } else {
            // If the connection returns within 1200 ms the effect is cancelled and the banner
            // never appears.
            delay(1200L)
            showOfflineBanner = true
        }
    }
    // The banner is hidden on player routes even while offline.
    val showOffline = showOfflineBanner && (route == null || !route.startsWith("player"))
    // Content moves down only after the banner has reported a height above zero, which avoids a
    // jump to zero padding on the first frame.
    val contentModifier = if (showOffline && offlineBannerHeight > 0) {
        Modifier
            .padding(top = with(density) { offlineBannerHeight.toDp() })
            .windowInsetsPadding(WindowInsets.statusBars)
    } else {
        Modifier
    }
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Edge-swipe back is offered only with button navigation and only on routes listed in
    // edgeSwipeBackRoutes.
    val edgeSwipeEnabled = !isGestureNavigation() && route in edgeSwipeBackRoutes

    Box(
        Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .pullRefresh(pullRefreshState)
    ) {
        // Composed first, so the bar, indicator, banners and dialogs after it in this Box draw on
        // top of the screens.
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier
                .fillMaxSize()
                .edgeSwipeBack(edgeSwipeEnabled, backDispatcher) { navController.popBackStack() }
                .padding(bottom = if (isDetailRoute) bottomBarHeight else 0.dp)
                .then(contentModifier),
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() },
            popEnterTransition = { fadeIn() },
            popExitTransition = { fadeOut() },
        ) {
            mainGraph(
                navController, config, context, communityEnabled, shotsAvailable,
                shotsAllowed, onUpgrade, bottomBarHeight, onTab, onLogout
            )
        }
        if (showBottomBar) {
            // The measured height includes any promotion or ad banner above the bar, so
            // detail-route padding follows the real stacked height.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .onSizeChanged { size -> bottomBarHeight = with(density) { size.height.toDp() } },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (!isShotsRoute && !isDetailRoute) {
                    // Promotions are looked up only with an account, and accountless users always
                    // get the ad banner.
                    val promotion = if (config.hasAccount) rememberPromotion("banner") else null
                    if (promotion != null) {
                        PromotionBanner(
                            promotion.title,
                            promotion.subtitle,
                            onUpgrade,
                            Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                        )
                    } else {
                        AdBanner("nav_banner")
                    }
                }
                MainBottomBar(
                    navItems,
                    selectedRoute,
                    { item -> onBottomItemClick(route, config, communityEnabled, navController, item) },
                    color = indicatorColor,
                    opaque = route != "shots"
                )
            }
        }
        PullRefreshIndicator(
            refreshing.value,
            pullRefreshState,
            Modifier.align(Alignment.TopCenter),
            backgroundColor = AppColors.surface,
            contentColor = indicatorColor
        )
        if (config.streamingEnabled) {
            PlaybackOverlay()
        }
        // Slides in from above by its own height, with -it as the offset, and leaves the same way.
        AnimatedVisibility(
            visible = showOffline,
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn(tween(180)) + slideInVertically(tween(220)) { -it },
            exit = fadeOut(tween(180)) + slideOutVertically(tween(220)) { -it },
        ) {
            OfflineBanner(route) { offlineBannerHeight = it }
        }
        // The toast is hidden without an account, on player routes and on any shots route.
        if (config.hasAccount && (route == null || !route.startsWith("player")) && !isShotsRoute) {
            NotificationToast(Modifier.align(Alignment.TopCenter)) { target ->
                openNotification(context, config, communityEnabled, navController, target)
            }
        }
        // Collected outside the account check so both branches below see the same value.
        val announcement by AnnouncementCenter.current.collectAsState()
        if (config.hasAccount) {
            val current = announcement
            if (current != null) {
                PromotionDialog(
                    current.title,
                    current.message,
                    current.kind,
                    { current.action() },
                    { onUpgrade() },
                    { AnnouncementCenter.dismiss() }
                )
            }
        } else if (announcement != null) {
            // Without an account the announcement is acted on right away.
            LaunchedEffect(announcement) {
                // Reads the value again inside the effect; if it has become null in the meantime,
                // nothing runs.
                val current = announcement ?: return@LaunchedEffect
                AnnouncementCenter.dismiss()
                current.action()
            }
        }
        // Drawn last in the Box, so these dialogs and prompts sit above every other layer.
        AppDialogs()
        NotificationPrompts()
    }
}
