/*
 * Builds the app's top-level navigation, choosing one of three layouts from app state: an offline
 * screen, an update-first graph, or the full graph of feature screens. The root controller comes
 * in as a parameter, and a second controller is remembered here for the inner host. Side effects
 * run beside composition: a delayed interstitial, navigation-bar recoloring, debug messages on
 * resume, a premium check, push handling and one-shot handling of an external route. Every retry
 * or completion path sends the root controller to "splash" and pops its whole graph, inclusive, so
 * the back stack is rebuilt from scratch.
 */
package app.ui.navigation

import android.app.Activity
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.o_2
import androidx.lifecycle.r_2
import ads.state.PremiumAccessManager
import ads.AdManager
import app.notifications.PushManager
import kotlinx.coroutines.delay
import od.AppState
import r8.j1_2

@Composable
fun MainNavGraph(
    activity: Activity,
    rootNavController: j1_2,
    appState: AppState,
    startDestination: String,
    navigationRoute: String?,
    onNavigationHandled: () -> Unit,
) {
    // Incremented by one each time the cafe graph's banner-refresh callback fires.
    var adRefreshTick by remember { mutableIntStateOf(0) }

    val uiPrefs = remember { AppUiPrefs(activity.applicationContext) }
    // The inner controller is remembered across recompositions; currentRoute below changes on
    // every back-stack change, which restarts the banner effect keyed on it.
    val mainNavController = rememberNavController()
    val currentBackStackEntry by mainNavController.currentBackStackEntryAsState()
    val currentRoute = currentBackStackEntry?.destination?.route
    val debugMessageManager = remember { DebugMessage.getInstance(activity) }

    // The effect exists only while both conditions hold, and a change to either key restarts it.
    if (appState.shouldShowMainAd && !appState.isPremiumUser) {
        LaunchedEffect(appState.shouldShowMainAd, appState.isPremiumUser) {
            // If composition drops this effect within these 500 ms, the coroutine is cancelled and
            // no ad is shown.
            delay(500L)
            AdManager.showAdAndNotify("navigation_inter", activity) { }
        }
    }

    // Keyed on activity, so the original colors are captured before overriding and restored in
    // onDispose.
    DisposableEffect(activity) {
        // Debug mode is reset to false each time this effect starts.
        uiPrefs.saveDebugMode(false)

        val window = activity.window
        val originalNavBarColor = window.navigationBarColor
        // Contrast enforcement exists only from API 29 (Q); below that, false is stored and never
        // applied.
        val originalNavEnforced =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced
            } else {
                false
            }

        window.navigationBarColor = PrimaryBlue.toArgb()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }

        onDispose {
            window.navigationBarColor = originalNavBarColor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = originalNavEnforced
            }
        }
    }

    DisposableEffect(Unit) {
        // The cast throws ClassCastException if the activity is not of that type.
        val lifecycleOwner = activity as r_2
        val observer = o_2 { owner, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Only ON_RESUME triggers the messages; all other events are ignored.
                debugMessageManager.showLatestMessages()
            }
        }
        lifecycleOwner.lifecycle.a(observer)

        // Removing the observer stops it from firing after this composable has left composition.
        onDispose {
            lifecycleOwner.lifecycle.d(observer)
        }
    }

    LaunchedEffect(Unit) {
        // runCatching swallows any failure so it cannot cancel the composition's scope; the result
        // is discarded.
        runCatching { PremiumAccessManager.checkPremium() }
    }

    LaunchedEffect(Unit) {
        // Collection lasts as long as this composable stays in composition; null targets are
        // skipped.
        PushManager.pendingTarget.collect { pushTarget ->
            if (pushTarget == null) return@collect

            // Pushes are not handled while a player screen is on top.
            val topRoute = mainNavController.o()?.d()?.x()
            // A null top route also passes this check, so a push arriving with an empty stack is
            // handled.
            if (topRoute?.contains("player") != true) {
                handlePushNotification(this, pushTarget.notificationId)

                // A route takes precedence over a url; if both are null, only
                // handlePushNotification and clearUser run.
                if (pushTarget.route != null) {
                    navigateWithArgs(
                        appState = appState,
                        isInAdWaitPeriod = false,
                        adsNavController = mainNavController,
                        rawDestination = pushTarget.route,
                    )
                } else if (pushTarget.url != null) {
                    PushManager.openExternalUrl(activity.applicationContext, pushTarget.url)
                }

                // Reached only for handled pushes; a push skipped under a player screen does not
                // call clearUser.
                PushManager.clearUser()
            }
        }
    }

    LaunchedEffect(navigationRoute) {
        // A null route returns without calling onNavigationHandled.
        val route = navigationRoute ?: return@LaunchedEffect
        navigateWithArgs(
            appState = appState,
            isInAdWaitPeriod = false,
            adsNavController = mainNavController,
            rawDestination = route,
        )
        // Called after navigation so the caller can reset navigationRoute; the same route value
        // again would not re-run this effect.
        onNavigationHandled()
    }

    LaunchedEffect(currentRoute) {
        // The banner loads each time the inner route becomes the cafe route, and load failures are
        // swallowed.
        if (currentRoute == Screen.CAFE.route) {
            runCatching { AdManager.loadBannerAd() }
        }
    }

    if (appState.shouldShowOfflineScreen) {
        NoInternetScreen {
            rootNavController.navigate("splash") {
                popUpTo(rootNavController.graph.id) { inclusive = true }
            }
        }
        // Returning here keeps either NavHost from being composed while offline.
        return
    }

    // requireNavigator throws if no navigator is registered under "navigation".
    val navHost = rootNavController.navigatorProvider.requireNavigator<NavHostNavigator>("navigation")

    if (appState.isUpdateRequired) {
        // Starts false, so "splash" renders nothing until the "no_internet" destination has
        // composed and set it.
        var canRenderNavHost by remember { mutableStateOf(false) }

        // The root starts at "update_screen" here; "splash" holds only the cafe and podcast
        // graphs.
        NavHost(
            navController = rootNavController,
            startDestination = "update_screen",
            modifier = Modifier.fillMaxSize(),
        ) {
            composable("splash") {
                if (canRenderNavHost) {
                    navHost.NavHost(
                        navController = mainNavController,
                        startDestination = Screen.CAFE.route,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        cafeScreenGraph(
                            rootNavController = mainNavController,
                            onBannerRefresh = { adRefreshTick += 1 },
                        )
                        podcastScreenGraph(mainNavController)
                    }
                }
            }
            composable("no_internet") {
                LaunchedEffect(Unit) { canRenderNavHost = true }
            }
            composable("update_screen") {
                UpdateScreen {
                    rootNavController.navigate("splash") {
                        popUpTo(rootNavController.graph.id) { inclusive = true }
                    }
                }
            }
        }
        return
    }

    // In this branch the flag is set only by the inner "no_internet" destination.
    var canRenderNavHost by remember { mutableStateOf(false) }

    NavHost(
        navController = rootNavController,
        startDestination = "splash",
        modifier = Modifier.fillMaxSize(),
    ) {
        composable("splash") {
            // The inner host starts at the caller-supplied startDestination, not a fixed route.
            navHost.NavHost(
                navController = mainNavController,
                startDestination = startDestination,
                modifier = Modifier.fillMaxSize(),
            ) {
                // When onboarding completes, the root returns to "splash" with a cleared stack.
                onboardingScreenGraph {
                    rootNavController.navigate("splash") {
                        popUpTo(rootNavController.graph.id) { inclusive = true }
                    }
                }

                languageGraph(activity, mainNavController, showBottomBar = true)

                cafeScreenGraph(
                    rootNavController = mainNavController,
                    onBannerRefresh = { adRefreshTick += 1 },
                )

                podcastScreenGraph(mainNavController)
                storeScreenGraph(activity, mainNavController)
                settingsScreenGraph(activity, mainNavController)
                myPodcastsScreenGraph(mainNavController)
                accountScreenGraph(mainNavController, rootNavController)
                emailLoginScreenGraph(mainNavController, rootNavController)
                emailVerificationScreenGraph(mainNavController, rootNavController)

                // Both request values are passed as 0.
                settingsDetailGraph(
                    activity = activity,
                    rootNavController = mainNavController,
                    showBottomBar = true,
                    debugBottomSheetRequest = 0,
                    ctaPresentationRequest = 0,
                )

                privacyPolicyScreenGraph(mainNavController)

                // Only the player graph receives the root controller, the inner controller and
                // appState together.
                playerScreenGraph(
                    activity = activity,
                    rootNavController = rootNavController,
                    adsNavController = mainNavController,
                    appState = appState,
                )

                composable("no_internet") {
                    LaunchedEffect(Unit) { canRenderNavHost = true }
                }
            }
        }

        // These root-level routes mirror the offline and update screens, and both recover to
        // "splash" with a cleared stack.
        composable("no_internet") {
            NoInternetScreen {
                rootNavController.navigate("splash") {
                    popUpTo(rootNavController.graph.id) { inclusive = true }
                }
            }
        }

        composable("update_screen") {
            UpdateScreen {
                rootNavController.navigate("splash") {
                    popUpTo(rootNavController.graph.id) { inclusive = true }
                }
            }
        }
    }
}
