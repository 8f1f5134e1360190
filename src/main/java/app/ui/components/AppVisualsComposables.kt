/*
 * Holds six prebuilt composable lambdas for button labels, text labels and a small icon. Each
 * field wraps a private function through l_2.b under an integer key, and that same key is the
 * first argument the function hands to t_2.o, so the two must change together. Every private
 * function has one shape: composer.q decides whether its body runs, the body is bracketed by t_2.o
 * and t_2.n only when t_2.k() is true, and otherwise composer.O() is called. Text comes from f_2.b
 * with a ResourceIds entry, and colors come from AppPalette.
 */
package app.ui.components

import app.resources.ResourceIds
import c2.m_2
import f0.v3_2
import f0.y3_2
import g1.db_2
import g1.k2_2
import h3.f_2
import app.icons.IconCatalog
import j1.r_2
import j1.t_2
import q3.b0_2
import theme.AppPalette
import v1.l_2

object AppVisualsComposables {
    /**
     * The three fields that take a v3_2 scope feed the button label functions, whose bodies never
     * read that scope.
     */
    val primaryButtonContent: (v3_2, r_2, Int) -> Unit = l_2.b(-273687616, false,
        { scope: v3_2, composer: r_2, changed: Int -> primaryButtonLabel(scope, composer, changed) })
    val textButtonContent: (v3_2, r_2, Int) -> Unit = l_2.b(-244372901, false,
        { scope: v3_2, composer: r_2, changed: Int -> textButtonLabel(scope, composer, changed) })
    val secondaryButtonContent: (v3_2, r_2, Int) -> Unit = l_2.b(-2033554744, false,
        { scope: v3_2, composer: r_2, changed: Int -> secondaryButtonLabel(scope, composer, changed) })
    /**
     * These lambdas have no scope parameter, so their functions test changed against mask 3 rather
     * than 0x11.
     */
    private val labelContent: (r_2, Int) -> Unit = l_2.b(-310109586, false,
        { composer: r_2, changed: Int -> labelText(composer, changed) })
    private val secondaryLabelContent: (r_2, Int) -> Unit = l_2.b(341241331, false,
        { composer: r_2, changed: Int -> secondaryLabelText(composer, changed) })
    val compactIconContent: (r_2, Int) -> Unit = l_2.b(1601082257, false,
        { composer: r_2, changed: Int -> smallIcon(composer, changed) })

    private fun smallIcon(composer: r_2, changed: Int) {
        // The first argument is false only when the low two bits of changed are exactly 2. So
        // changed = 2 or 6 gives false and leads to composer.O(), while changed = 0 or 1 gives
        // true.
        if (composer.q((changed and 3) != 2, changed and 1)) {
            if (t_2.k()) {
                t_2.o(
                    1601082257, changed, -1,
                    "com.sampleflix.app.ui.components.ComposableSingletons\$AppVisualsKt.lambda\$1601082257.<anonymous> (AppVisuals.kt:1571)"
                )
            }
            val icon = IconCatalog.compactIcon()
            val tint = AppPalette.primaryColor()
            // Draws compactIcon at size 16 with a null content description, tinted with the
            // primary palette color.
            k2_2.e(icon, null, y3_2.p(m_2.a_5, y3.h_2.g(16f)), tint, composer, 3504, 0)
            if (t_2.k()) {
                t_2.n()
            }
        } else {
            composer.O()
        }
    }

    private fun secondaryLabelText(composer: r_2, changed: Int) {
        if (composer.q((changed and 3) != 2, changed and 1)) {
            if (t_2.k()) {
                t_2.o(
                    341241331, changed, -1,
                    "com.sampleflix.app.ui.components.ComposableSingletons\$AppVisualsKt.lambda\$341241331.<anonymous> (AppVisuals.kt:773)"
                )
            }
            // Identical to the call in labelText except for the ResourceIds entry.
            db_2.j(
                f_2.b(ResourceIds.secondaryLabel, composer, 0), null, AppPalette.primaryColor(), null, 0L, null, null,
                null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 262138
            )
            if (t_2.k()) {
                t_2.n()
            }
        } else {
            composer.O()
        }
    }

    private fun secondaryButtonLabel(scope: v3_2, composer: r_2, changed: Int) {
        // Bits 0x11 are tested here: changed = 16 masks to 16, so the body is skipped, while
        // changed = 0 or 17 runs it.
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (t_2.k()) {
                t_2.o(
                    -2033554744, changed, -1,
                    "com.sampleflix.app.ui.components.ComposableSingletons\$AppVisualsKt.lambda\$-2033554744.<anonymous> (AppVisuals.kt:648)"
                )
            }
            // Matches primaryButtonLabel except for the ResourceIds entry and the b0_2.b value. It
            // passes 0L where textButtonLabel passes a palette color.
            db_2.j(
                f_2.b(ResourceIds.secondaryButton, composer, 0), null, 0L, null, 0L, null, b0_2.b.f(), null, 0L,
                null, null, 0L, 0, false, 0, 0, null, null, composer, 1572864, 0, 262078
            )
            if (t_2.k()) {
                t_2.n()
            }
        } else {
            composer.O()
        }
    }

    private fun textButtonLabel(scope: v3_2, composer: r_2, changed: Int) {
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (t_2.k()) {
                t_2.o(
                    -244372901, changed, -1,
                    "com.sampleflix.app.ui.components.ComposableSingletons\$AppVisualsKt.lambda\$-244372901.<anonymous> (AppVisuals.kt:640)"
                )
            }
            // Unlike the other button labels, this one also passes the secondary palette color,
            // and its mask arguments differ from theirs.
            db_2.j(
                f_2.b(ResourceIds.textButton, composer, 0), null, AppPalette.secondaryColor(), null, 0L, null,
                b0_2.b.d(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 1573248, 0, 262074
            )
            if (t_2.k()) {
                t_2.n()
            }
        } else {
            composer.O()
        }
    }

    private fun primaryButtonLabel(scope: v3_2, composer: r_2, changed: Int) {
        if (composer.q((changed and 0x11) != 16, changed and 1)) {
            if (t_2.k()) {
                t_2.o(
                    -273687616, changed, -1,
                    "com.sampleflix.app.ui.components.ComposableSingletons\$AppVisualsKt.lambda\$-273687616.<anonymous> (AppVisuals.kt:519)"
                )
            }
            // Passes b0_2.b.a(); all other arguments equal those in secondaryButtonLabel.
            db_2.j(
                f_2.b(ResourceIds.primaryButton, composer, 0), null, 0L, null, 0L, null, b0_2.b.a(), null, 0L,
                null, null, 0L, 0, false, 0, 0, null, null, composer, 1572864, 0, 262078
            )
            if (t_2.k()) {
                t_2.n()
            }
        } else {
            composer.O()
        }
    }

    private fun labelText(composer: r_2, changed: Int) {
        if (composer.q((changed and 3) != 2, changed and 1)) {
            if (t_2.k()) {
                t_2.o(
                    -310109586, changed, -1,
                    "com.sampleflix.app.ui.components.ComposableSingletons\$AppVisualsKt.lambda\$-310109586.<anonymous> (AppVisuals.kt:741)"
                )
            }
            db_2.j(
                f_2.b(ResourceIds.label, composer, 0), null, AppPalette.primaryColor(), null, 0L, null, null,
                null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 262138
            )
            if (t_2.k()) {
                t_2.n()
            }
        } else {
            composer.O()
        }
    }
}
