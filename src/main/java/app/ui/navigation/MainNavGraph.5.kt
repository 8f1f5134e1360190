/*
 * Builds the main screen's navigation destinations and its floating bottom bar. Each gated
 * destination checks AppState first: when the check fails it runs a one-off effect that calls
 * ensureSignedIn, and otherwise it shows the screen with callbacks that navigate through
 * navController by fixed route strings or RouteBuilder.detailsRoute. Each callback is kept in the
 * composer and rebuilt only when composer.I(navController) returns true or composer.G() returns
 * the r_2.a.a() marker object. FloatingBottomBar lays out a padded surface that can have a
 * gradient, and its box content places a lens behind the selected item and one icon-and-label
 * column for each item. The public functions ending in Lambda forward their arguments unchanged.
 */
package app.ui.navigation

import browse.BrowseScreenKt
import c2.c_2
import com.miritro.app.models.TorsaTo
import d0.k_2
import f0.b0_2
import f0.b4_2
import f0.c0_2
import f0.f5_2
import f0.g3_2
import f0.s3_2
import f0.u2_2
import f0.y3_2
import g1.db_2
import g1.k2_2
import h2.y_2
import app.icons.AppIcons2
import j1.e6_2
import j1.f4_2
import j1.l6_2
import j1.r_2
import j1.w0_2
import j1.z2_2
import k2.k1_2
import k2.u1_2
import k2.w1_2
import app.ui.profile.ProfileScreenKt
import r8.h0_2
import r8.j1_2
import r8.z_2
import sections.SectionsScreenKt
import state.AppState
import theme.AppPalette
import w.f_2
import w.g0_2
import w.v_2
import x.m_2
import y3.h_2
import z.j_2

/**
 * Navigation destinations of the main screen and its floating bottom bar.
 */
object MainNavGraph {

    /**
     * Shows the profile screen to a logged-in user, or sends everyone else to sign in. In the
     * logged-in branch, nine navigation callbacks plus onLogout are handed to ProfileScreen by
     * position, so their order must match that screen's parameter order.
     */
    private fun profileDestination(
        appState: AppState,
        navController: j1_2,
        onLogout: () -> Unit,
        scope: w.d_2,
        entry: z_2,
        composer: r_2,
        changed: Int
    ) {
        // The o(...) call here and the n() call at the end are both guarded by j1.t_2.k(), so they
        // are made as a pair or not at all.
        if (j1.t_2.k()) {
            j1.t_2.o(
                29498411, changed, -1,
                "com.miritro.app.ui.navigation.MainScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:905)"
            )
        }
        // The two branches open with different keys passed to composer.X, and each closes with
        // composer.R(), so the branch switches cleanly when the login state changes.
        if (!appState.isLoggedIn()) {
            composer.X(-1681082520)
            val key = Unit
            val invalid = composer.I(navController)
            var effect = composer.G()
            if (invalid || effect === r_2.a.a()) {
                // Signed-out users are sent to sign in instead of seeing the profile
                val block: suspend Any?.() -> Unit = { ensureSignedIn(navController) }
                effect = block
                composer.w(effect)
            }
            // The effect is keyed on Unit, and flag 6 is passed along with it; the block only
            // calls ensureSignedIn and shows nothing in its place.
            w0_2.g(key, effect as suspend Any?.() -> Unit, composer, 6)
            composer.R()
        } else {
            composer.X(-1680971540)
            val favoritesChanged = composer.I(navController)
            var favoritesValue = composer.G()
            // Every callback block below follows the same rule: the lambda is recreated and stored
            // with composer.w only when composer.I(navController) returns true or nothing has been
            // stored yet, so an unchanged controller keeps the same lambda instance.
            if (favoritesChanged || favoritesValue === r_2.a.a()) {
                favoritesValue = { navigateToFavorites(navController) }
                composer.w(favoritesValue)
            }
            val onFavorites = favoritesValue as () -> Unit
            val accountStatusChanged = composer.I(navController)
            var accountStatusValue = composer.G()
            if (accountStatusChanged || accountStatusValue === r_2.a.a()) {
                accountStatusValue = { navigateToAccountStatus(navController) }
                composer.w(accountStatusValue)
            }
            val onAccountStatus = accountStatusValue as () -> Unit
            val thirdChanged = composer.I(navController)
            var thirdValue = composer.G()
            if (thirdChanged || thirdValue === r_2.a.a()) {
                thirdValue = { openProfileThirdItem(navController) }
                composer.w(thirdValue)
            }
            val onThirdItem = thirdValue as () -> Unit
            val fourthChanged = composer.I(navController)
            var fourthValue = composer.G()
            if (fourthChanged || fourthValue === r_2.a.a()) {
                fourthValue = { openProfileFourthItem(navController) }
                composer.w(fourthValue)
            }
            val onFourthItem = fourthValue as () -> Unit
            val fifthChanged = composer.I(navController)
            var fifthValue = composer.G()
            if (fifthChanged || fifthValue === r_2.a.a()) {
                fifthValue = { openProfileFifthItem(navController) }
                composer.w(fifthValue)
            }
            val onFifthItem = fifthValue as () -> Unit
            val sixthChanged = composer.I(navController)
            var sixthValue = composer.G()
            if (sixthChanged || sixthValue === r_2.a.a()) {
                sixthValue = { openProfileSixthItem(navController) }
                composer.w(sixthValue)
            }
            val onSixthItem = sixthValue as () -> Unit
            val seventhChanged = composer.I(navController)
            var seventhValue = composer.G()
            if (seventhChanged || seventhValue === r_2.a.a()) {
                seventhValue = { openProfileSeventhItem(navController) }
                composer.w(seventhValue)
            }
            val onSeventhItem = seventhValue as () -> Unit
            val eighthChanged = composer.I(navController)
            var eighthValue = composer.G()
            if (eighthChanged || eighthValue === r_2.a.a()) {
                eighthValue = { openProfileEighthItem(navController) }
                composer.w(eighthValue)
            }
            val onEighthItem = eighthValue as () -> Unit
            val ninthChanged = composer.I(navController)
            var ninthValue = composer.G()
            if (ninthChanged || ninthValue === r_2.a.a()) {
                ninthValue = { openProfileNinthItem(navController) }
                composer.w(ninthValue)
            }
            // The last two arguments are passed as 0 and 0, and onLogout comes straight from the
            // caller without being cached here.
            ProfileScreenKt.ProfileScreen(
                onLogout,
                onFavorites,
                onAccountStatus,
                onThirdItem,
                onFourthItem,
                onFifthItem,
                onSixthItem,
                onSeventhItem,
                onEighthItem,
                ninthValue as () -> Unit,
                composer,
                0,
                0
            )
            composer.R()
        }
        if (j1.t_2.k()) {
            j1.t_2.n()
        }
    }

    /**
     * Goes to the same sign-in path as the gated branches, with nothing checked first.
     */
    private fun requireSignIn(navController: j1_2) {
        ensureSignedIn(navController)
    }

    /**
     * Shows the browse screen only when appState.hasAccess() is true; otherwise it only calls
     * ensureSignedIn through a Unit-keyed effect, in the same way as the signed-out profile
     * branch.
     */
    private fun browseDestination(
        appState: AppState,
        navController: j1_2,
        callback: () -> Unit,
        floatState: z2_2<h_2>,
        scope: w.d_2,
        entry: z_2,
        composer: r_2,
        changed: Int
    ) {
        if (j1.t_2.k()) {
            j1.t_2.o(
                -214536991, changed, -1,
                "com.miritro.app.ui.navigation.MainScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:705)"
            )
        }
        if (!appState.hasAccess()) {
            composer.X(-359915950)
            val key = Unit
            val invalid = composer.I(navController)
            var effect = composer.G()
            if (invalid || effect === r_2.a.a()) {
                // Without access the user is sent to sign in instead of seeing the screen
                val block: suspend Any?.() -> Unit = { ensureSignedIn(navController) }
                effect = block
                composer.w(effect)
            }
            w0_2.g(key, effect as suspend Any?.() -> Unit, composer, 6)
            composer.R()
        } else {
            // Two callbacks are cached against navController: onBack pops the back stack, and the
            // second takes an item id and opens it with openBrowseItem.
            composer.X(-359822485)
            val backChanged = composer.I(navController)
            var backValue = composer.G()
            if (backChanged || backValue === r_2.a.a()) {
                backValue = { navigateBack(navController) }
                composer.w(backValue)
            }
            val onBack = backValue as () -> Unit
            val openChanged = composer.I(navController)
            var openValue = composer.G()
            if (openChanged || openValue === r_2.a.a()) {
                openValue = { id: String -> openBrowseItem(navController, id) }
                composer.w(openValue)
            }
            // The current value read from floatState and the caller's callback are passed through
            // unchanged, null fills the fifth slot, and 16 is passed as the final flag argument.
            BrowseScreenKt.BrowseScreen(
                onBack,
                openValue as (String) -> Unit,
                readFloatState(floatState),
                callback,
                null,
                composer,
                0,
                16
            )
            composer.R()
        }
        if (j1.t_2.k()) {
            j1.t_2.n()
        }
    }

    /**
     * Flips the sign, so 40 becomes -40 and 0 stays 0.
     */
    private fun negatedOffset(offset: Int): Int {
        return -offset
    }

    /**
     * Public entry point that passes every argument unchanged to stateDestination.
     */
    fun stateDestinationLambda(
        appState: AppState,
        navController: j1_2,
        callback: () -> Unit,
        state: e6_2<Float>,
        scope: w.d_2,
        entry: z_2,
        composer: r_2,
        changed: Int
    ): Unit = stateDestination(appState, navController, callback, state, scope, entry, composer, changed)

    /**
     * Public wrapper that forwards the type and id unchanged to openDetailsByType.
     */
    fun openDetailsByTypeLambda(navController: j1_2, type: String, id: String): Unit =
        openDetailsByType(navController, type, id)

    /**
     * Builds the route from the type and id with RouteBuilder.detailsRoute and passes it to h0_2.H
     * together with flag 6.
     */
    private fun navigateToDetails(navController: j1_2, type: String, id: String) {
        h0_2.H(navController, RouteBuilder.detailsRoute(type, id), null, null, 6, null)
    }

    /**
     * Uses the fixed route string "favorites", which must match the route that the graph registers
     * for that screen.
     */
    private fun navigateToFavorites(navController: j1_2) {
        h0_2.H(navController, "favorites", null, null, 6, null)
    }

    /**
     * Shows the trending sections list with no login or access check; signing in is left to the
     * onSignIn callback that the screen can call.
     */
    private fun trendingDestination(
        navController: j1_2,
        floatState: z2_2<h_2>,
        scope: w.d_2,
        entry: z_2,
        composer: r_2,
        changed: Int
    ) {
        if (j1.t_2.k()) {
            j1.t_2.o(
                1406696682, changed, -1,
                "com.miritro.app.ui.navigation.MainScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:1023)"
            )
        }
        // Both callbacks are rebuilt only when composer.I(navController) returns true or nothing
        // has been stored yet; the open callback takes a type and an id.
        val signInChanged = composer.I(navController)
        var signInValue = composer.G()
        if (signInChanged || signInValue === r_2.a.a()) {
            signInValue = { requireSignInForTrending(navController) }
            composer.w(signInValue)
        }
        val onSignIn = signInValue as () -> Unit
        val openChanged = composer.I(navController)
        var openValue = composer.G()
        if (openChanged || openValue === r_2.a.a()) {
            openValue = { type: String, id: String -> openTrendingItem(navController, type, id) }
            composer.w(openValue)
        }
        // "trending" picks the section, and the changed flag of 6 goes with that constant first
        // argument.
        SectionsScreenKt.SectionsScreen(
            "trending",
            onSignIn,
            openValue as (String, String) -> Unit,
            readFloatState(floatState),
            composer,
            6,
            0
        )
        if (j1.t_2.k()) {
            j1.t_2.n()
        }
    }

    /**
     * Calls navController.I() directly, with no check for an empty back stack.
     */
    private fun navigateBack(navController: j1_2) {
        navController.I()
    }

    /**
     * Re-runs MainScreen with the arguments it was first given, for use by the restart scope.
     */
    private fun mainScreenRestart(
        onLogout: () -> Unit,
        secondaryAction: () -> Unit,
        changed: Int,
        defaults: Int,
        composer: r_2,
        ignored: Int
    ) {
        // Sets bit 1 on changed before passing it on, so a changed value of 4 becomes 5, while
        // defaults is passed through unchanged.
        MainScreen(onLogout, secondaryAction, composer, f4_2.a(changed or 1), defaults)
    }

    /**
     * Public wrapper that returns slideOffset(offset) as it is.
     */
    fun slideOffsetLambda(offset: Int): Int = slideOffset(offset)

    /**
     * Public wrapper that forwards the series to navigateToSeries.
     */
    fun navigateToSeriesLambda(navController: j1_2, series: TorsaTo): Unit =
        navigateToSeries(navController, series)

    /**
     * Draws the bar that floats at the bottom and delegates the items row to a box-content lambda.
     * Bit 8 of defaults uses c2.m_2.a_5 as the modifier, bit 0x10 uses
     * AppPalette.defaultBarColor() as the colour, and bit 0x20 turns the gradient on. These
     * defaults are applied only when the body runs.
     */
    fun FloatingBottomBar(
        items: List<BottomNavItem>,
        selectedRoute: String?,
        onItemClick: (BottomNavItem) -> Unit,
        modifier: c2.m_2?,
        barColor: Long,
        showGradient: Boolean,
        composer: r_2,
        changed: Int,
        defaults: Int
    ) {
        var dirty = changed
        var color = barColor
        var gradient = showGradient
        // 243973075 is the key used both here and in the o(...) trace call below, so the two must
        // stay equal.
        val restartComposer = composer.i(243973075)
        // Change flags for each parameter
        if ((changed and 6) == 0) {
            // Each parameter gets two bits, set only when the caller's changed bits for it are
            // zero. The pairs are items 2/4, selectedRoute 16/32, onItemClick 128/256, modifier
            // 1024/2048 and gradient 65536/131072. barColor has no bits of its own here.
            dirty = (if (restartComposer.I(items)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or if (restartComposer.W(selectedRoute)) 32 else 16
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or if (restartComposer.I(onItemClick)) 256 else 128
        }
        // A defaulted modifier gets 0xc00 in dirty, which includes the 0x400 bit that the skip
        // check looks at.
        val modifierDefault = defaults and 8
        var barModifier: c2.m_2?
        if (modifierDefault != 0) {
            dirty = dirty or 0xc00
            barModifier = modifier
        } else if ((changed and 0xc00) == 0) {
            barModifier = modifier
            dirty = dirty or if (restartComposer.W(modifier)) 2048 else 1024
        } else {
            barModifier = modifier
        }
        // A defaulted gradient gets 0x30000 in dirty, which includes the 0x10000 bit that the skip
        // check looks at.
        val gradientDefault = defaults and 0x20
        if (gradientDefault != 0) {
            dirty = dirty or 0x30000
        } else if ((0x30000 and changed) == 0) {
            dirty = dirty or if (restartComposer.a(gradient)) 131072 else 65536
        }
        // The mask 0x10493 keeps bit 1 plus the low bit of each of the five pairs. The first
        // argument is false only when those bits equal 66706, which is 0x10492: all five low bits
        // (2, 16, 128, 1024, 65536) are set and bit 1 is clear. In any other case, such as when
        // items gave 4 instead of 2, the body runs.
        if (restartComposer.q((0x10493 and dirty) != 66706, dirty and 1)) {
            if (modifierDefault != 0) {
                barModifier = c2.m_2.a_5
            }
            // Bit 0x10 of defaults replaces the colour. The gradient fallback is true, so a caller
            // that omits showGradient gets the backdrop gradient.
            color = if ((defaults and 0x10) != 0) AppPalette.defaultBarColor() else color
            if (gradientDefault != 0) {
                gradient = true
            }
            if (j1.t_2.k()) {
                j1.t_2.o(243973075, dirty, -1, "com.miritro.app.ui.navigation.FloatingBottomBar (MainScreen.kt:1461)")
            }
            // The same shape is reused for the surface, its clip and its border, so all three
            // outlines line up.
            val shape = n0.g_2.c(h_2.g(32f))
            // When gradient is on, a two-stop brush runs from u1_2.b.e() to AppPalette.backdrop()
            // at 0.92 alpha behind the bar; when it is off, the plain c2.m_2.a_5 modifier is
            // chained in instead.
            val outerModifier = f5_2.s(
                y3_2.h(barModifier, 0.0f, 1, null)
                    .d(
                        if (gradient)
                            j_2.b(
                                c2.m_2.a_5,
                                k1_2.a_2.n(
                                    k1_2.b,
                                    listOf(
                                        u1_2.h(u1_2.b.e()),
                                        u1_2.h(u1_2.l(AppPalette.backdrop(), 0.92f, 0.0f, 0.0f, 0.0f, 14, null))
                                    ),
                                    0.0f, 0.0f, 0, 14, null
                                ),
                                null, 0.0f, 6, null
                            )
                        else c2.m_2.a_5
                    )
            )
            // The horizontal padding is 12 on both sides; 8 and 10 go to the other two slots of
            // g3_2.q.
            val sidePadding = 12f
            val start = h_2.g(sidePadding)
            val end = h_2.g(sidePadding)
            val paddedModifier = g3_2.q(outerModifier, start, h_2.g(8f), end, h_2.g(10f))
            val measurePolicy = f0.r_2.i(c_2.a.o(), false)
            val keyHash = j1.m_2.b(restartComposer, 0).hashCode()
            val localMap = restartComposer.u()
            val materialized = c2.j_2.e(restartComposer, paddedModifier)
            val nodeCompanion = c3.g_2.a9
            val factory = nodeCompanion.b()
            if (restartComposer.l() == null) {
                j1.m_2.d()
            }
            // The M() call here is paired with restartComposer.z() after the box content, so every
            // path from this point has to reach that call.
            restartComposer.M()
            if (restartComposer.f()) {
                restartComposer.B(factory)
            } else {
                restartComposer.v()
            }
            val updater = l6_2.b(restartComposer)
            l6_2.f(updater, measurePolicy, nodeCompanion.d())
            l6_2.f(updater, localMap, nodeCompanion.f())
            l6_2.f(updater, keyHash, nodeCompanion.c())
            l6_2.d(updater, nodeCompanion.a())
            l6_2.f(updater, materialized, nodeCompanion.e())
            // The surface is 62 high and fills the width. Its fill comes from AppPalette.pick at
            // 0.94 alpha, and it has a border 1 wide in u1_2.b.g() at 0.1 alpha, outlined by the
            // shared shape.
            val barSurface = z.p_2.h(
                j_2.d(
                    h2.h_2.a(
                        y_2.b(
                            y3_2.i(y3_2.h(c2.m_2.a_5, 0.0f, 1, null), h_2.g(62f)),
                            h_2.g(14f),
                            shape, false, 0L, 0L, 24, null
                        ),
                        shape
                    ),
                    u1_2.l(AppPalette.pick(w1_2.d(4280427303L), AppPalette.surface()), 0.94f, 0.0f, 0.0f, 0.0f, 14, null),
                    null, 2, null
                ),
                h_2.g(1f),
                u1_2.l(u1_2.b.g(), 0.1f, 0.0f, 0.0f, 0.0f, 14, null),
                shape
            )
            // The 5 inset applies on both axes, so the lens and the items sit inside the border.
            val innerPadding = 5f
            // The content lambda is created with key 1000673143, and the box scope it receives
            // gives the per-slot width.
            b0_2.d(
                g3_2.o(barSurface, h_2.g(innerPadding), h_2.g(innerPadding)), null, false,
                v1.l_2.d(
                    1000673143, true,
                    { boxScope: c0_2, contentComposer: r_2, contentChanged: Int ->
                        floatingBottomBarBoxContent(items, selectedRoute, onItemClick, boxScope, contentComposer, contentChanged)
                    },
                    restartComposer, 54
                ),
                restartComposer, 3072, 6
            )
            restartComposer.z()
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            restartComposer.O()
        }
        // A restart lambda is registered only when m() returns a scope. It captures the resolved
        // modifier, colour and gradient along with the caller's original changed and defaults.
        val scope = restartComposer.m()
        if (scope != null) {
            val finalModifier = barModifier
            val finalColor = color
            val finalGradient = gradient
            scope.a { nextComposer: r_2, nextChanged: Int ->
                floatingBottomBarRestart(
                    items, selectedRoute, onItemClick, finalModifier, finalColor, finalGradient,
                    changed, defaults, nextComposer, nextChanged
                )
            }
        }
    }

    /**
     * Navigates to "profile" only for a logged-in user; for anyone else it does nothing.
     */
    private fun navigateToProfile(appState: AppState, navController: j1_2) {
        if (appState.isLoggedIn()) {
            h0_2.H(navController, "profile", null, null, 6, null)
        }
    }

    private fun navigateToAccountStatus(navController: j1_2) {
        h0_2.H(navController, "account-status", null, null, 6, null)
    }

    private fun requireSignInForTrending(navController: j1_2) {
        ensureSignedIn(navController)
    }

    /**
     * Always uses "series" as the details type, so an id becomes
     * RouteBuilder.detailsRoute("series", id).
     */
    private fun navigateToSeriesById(navController: j1_2, id: String) {
        h0_2.H(navController, RouteBuilder.detailsRoute("series", id), null, null, 6, null)
    }

    /**
     * Writes the value into the state whether or not it is already the same.
     */
    private fun setBooleanState(state: z2_2<Boolean>, value: Boolean) {
        state.setValue(value)
    }

    /**
     * Public wrapper that returns enterTransition(scope).
     */
    fun enterTransitionLambda(scope: f_2<z_2>): v_2 = enterTransition(scope)

    /**
     * Public entry point that forwards every argument unchanged to gatedDestination.
     */
    fun gatedDestinationLambda(
        appState: AppState,
        navController: j1_2,
        floatState: z2_2<h_2>,
        scope: w.d_2,
        entry: z_2,
        composer: r_2,
        changed: Int
    ): Unit = gatedDestination(appState, navController, floatState, scope, entry, composer, changed)

    /**
     * Lays out the bar's items: a rounded lens under the selected slot, then a row with one
     * clickable column per item. Every slot gets an equal share of the width.
     */
    private fun floatingBottomBarContent(
        items: List<BottomNavItem>,
        selectedRoute: String?,
        onItemClick: (BottomNavItem) -> Unit,
        boxScope: c0_2,
        composer: r_2,
        changed: Int
    ) {
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or if (composer.W(boxScope)) 4 else 2
        }
        // The mask 0x13 keeps bit 1 and the low bits of two pairs; the first argument is false
        // only when those bits equal 18 (0x12), meaning bits 2 and 16 are set and bit 1 is clear.
        if (composer.q((dirty and 0x13) != 18, dirty and 1)) {
            if (j1.t_2.k()) {
                j1.t_2.o(
                    1000673143, dirty, -1,
                    "com.miritro.app.ui.navigation.FloatingBottomBar.<anonymous>.<anonymous> (MainScreen.kt:1487)"
                )
            }
            // coerceAtLeast(1) guards the division against an empty list. For example, if
            // boxScope.a() returns 300 and there are 3 items, slotWidth is 100.
            val slotCount = items.size.coerceAtLeast(1)
            val slotWidth = h_2.g(boxScope.a() / slotCount)
            // Index of the selected item, or -1 when none matches
            val iterator = items.iterator()
            var selectedIndex = 0
            while (true) {
                if (!iterator.hasNext()) {
                    selectedIndex = -1
                    break
                }
                if (iterator.next().route == selectedRoute) {
                    break
                }
                selectedIndex++
            }
            // The lens target is the selected index times slotWidth, with -1 clamped to 0. With
            // slotWidth 100, selecting index 2 gives 200, and when no item matches the target is
            // 0.
            val lensState = x.f_2.d(
                h_2.g(selectedIndex.coerceAtLeast(0) * slotWidth),
                m_2.l(260, 0, x.h0_2.d(), 2, null),
                "navLens", null, composer, 384, 8
            )
            // The lens is drawn only when a route matched. Its fill is u1_2.b.g() at 0.12 alpha,
            // and its border brush fades from that colour at 0.16 alpha to u1_2.b.e().
            if (selectedIndex >= 0) {
                composer.X(-313925857)
                val lensShape = n0.g_2.a(50)
                val lensBase = h2.h_2.a(
                    y3_2.d(y3_2.u(u2_2.f(c2.m_2.a_5, readDpState(lensState), 0.0f, 2, null), slotWidth), 0.0f, 1, null),
                    lensShape
                )
                val colorCompanion = u1_2.b
                val lensBackground = j_2.d(
                    lensBase,
                    u1_2.l(colorCompanion.g(), 0.12f, 0.0f, 0.0f, 0.0f, 14, null),
                    null, 2, null
                )
                val borderWidth = h_2.g(1f)
                val brushCompanion = k1_2.b
                f0.r_2.b(
                    z.p_2.i(
                        lensBackground,
                        borderWidth,
                        k1_2.a_2.n(
                            brushCompanion,
                            listOf(
                                u1_2.h(u1_2.l(colorCompanion.g(), 0.16f, 0.0f, 0.0f, 0.0f, 14, null)),
                                u1_2.h(colorCompanion.e())
                            ),
                            0.0f, 0.0f, 0, 14, null
                        ),
                        lensShape
                    ),
                    composer, 0
                )
            } else {
                composer.X(-395463669)
            }
            composer.R()
            val rowModifier = y3_2.f(c2.m_2.a_5, 0.0f, 1, null)
            val verticalAlignment = c_2.a.i()
            val rowPolicy = s3_2.b(f0.i_2.a.i(), verticalAlignment, composer, 48)
            val rowKeyHash = j1.m_2.b(composer, 0).hashCode()
            val rowLocalMap = composer.u()
            val rowMaterialized = c2.j_2.e(composer, rowModifier)
            val rowNode = c3.g_2.a9
            val rowFactory = rowNode.b()
            if (composer.l() == null) {
                j1.m_2.d()
            }
            composer.M()
            if (composer.f()) {
                composer.B(rowFactory)
            } else {
                composer.v()
            }
            val rowUpdater = l6_2.b(composer)
            l6_2.f(rowUpdater, rowPolicy, rowNode.d())
            l6_2.f(rowUpdater, rowLocalMap, rowNode.f())
            l6_2.f(rowUpdater, rowKeyHash, rowNode.c())
            l6_2.d(rowUpdater, rowNode.a())
            l6_2.f(rowUpdater, rowMaterialized, rowNode.e())
            composer.X(1957751796)
            // Each item reads selected by comparing routes directly, so two items that share a
            // route would both be drawn as selected while the lens marks only the first one.
            for (item in items) {
                val selected = selectedRoute == item.route
                val tintState = g0_2.a(
                    if (selected) u1_2.b.g() else w1_2.d(4288321698L),
                    m_2.l(150, 0, null, 6, null),
                    "bottomNavTint", null, composer, 432, 8
                )
                val modifierCompanion = c2.m_2.a_5
                val itemBase = h2.h_2.a(y3_2.d(y3_2.u(modifierCompanion, slotWidth), 0.0f, 1, null), n0.g_2.a(50))
                // The interaction value is stored once, when G() returns the marker, and is never
                // keyed on item, so it stays tied to its slot rather than to a particular item.
                var interactionValue = composer.G()
                val composerCompanion = r_2.a
                if (interactionValue === composerCompanion.a()) {
                    interactionValue = k_2.a()
                    composer.w(interactionValue)
                }
                val interactionSource = interactionValue as d0.l_2
                // The click lambda is rebuilt when either onItemClick or item changes, so the
                // handler never calls with a stale item.
                val clickChanged = composer.W(onItemClick) or composer.W(item)
                var clickValue = composer.G()
                if (clickChanged || clickValue === composerCompanion.a()) {
                    clickValue = { invokeCallback(onItemClick, item) }
                    composer.w(clickValue)
                }
                val itemModifier = z.h0_2.m(itemBase, interactionSource, null, false, null, null, clickValue as () -> Unit, 28, null)
                val horizontalAlignment = c_2.a.g()
                val columnPolicy = f0.e0_2.a(f0.i_2.a.e(), horizontalAlignment, composer, 54)
                val columnKeyHash = j1.m_2.b(composer, 0).hashCode()
                val columnLocalMap = composer.u()
                val columnMaterialized = c2.j_2.e(composer, itemModifier)
                val columnNode = c3.g_2.a9
                val columnFactory = columnNode.b()
                if (composer.l() == null) {
                    j1.m_2.d()
                }
                composer.M()
                if (composer.f()) {
                    composer.B(columnFactory)
                } else {
                    composer.v()
                }
                val columnUpdater = l6_2.b(composer)
                l6_2.f(columnUpdater, columnPolicy, columnNode.d())
                l6_2.f(columnUpdater, columnLocalMap, columnNode.f())
                l6_2.f(columnUpdater, columnKeyHash, columnNode.c())
                l6_2.d(columnUpdater, columnNode.a())
                l6_2.f(columnUpdater, columnMaterialized, columnNode.e())
                // Falls back to the item's own icons when the icon set has none for this route
                var icon = AppIcons2.iconFor(item.route, selected)
                if (icon == null) {
                    if (selected) {
                        icon = item.selectedIcon
                    } else {
                        icon = item.unselectedIcon
                    }
                }
                val description = item.label
                val iconTint = readColorState(tintState)
                // The icon is drawn at 21 with the current tint, and a spacer of 3 separates it
                // from the label.
                k2_2.e(icon, description, y3_2.p(modifierCompanion, h_2.g(21f)), iconTint, composer, 384, 0)
                b4_2.a(y3_2.i(modifierCompanion, h_2.g(3f)), composer, 6)
                val text = item.label
                val textColor = readColorState(tintState)
                val fontSize = y3.w_2.d(10.5)
                val fontWeights = q3.b0_2.b
                // The label is 10.5 in size, takes its colour from the same tint as the icon, and
                // uses fontWeights.f() when selected and fontWeights.e() otherwise.
                db_2.j(
                    text, null, textColor, null, fontSize, null,
                    if (selected) fontWeights.f() else fontWeights.e(),
                    null, 0L, null, null, 0L, 0, false, 1, 0,
                    null, null, composer, 24576, 24576, 245674
                )
                // Closes the column node opened by M() for this item; each pass through the loop
                // needs exactly one such call.
                composer.z()
            }
            // R() ends the group opened by the X(1957751796) call before the loop, and the z()
            // call after it closes the row node.
            composer.R()
            composer.z()
            if (j1.t_2.k()) {
                j1.t_2.n()
            }
        } else {
            composer.O()
        }
    }
}
