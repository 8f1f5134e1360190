/*
 * Draws movie.freshness as a freshnessBadge when it is non-null and draws nothing otherwise.
 * invoke unboxes scope, composer and changed into renderFreshnessBadge, which builds a dirty mask
 * before choosing between that branch and composer.O().
 */
package app.ui.home

import app.ui.components.freshnessBadge
import c2.c_2
import c2.m_2
import com.miritro.app.models.Movie
import f0.w_2
import j1.t_2
import op.q_2
import yo.m0_2

/** Renders the [Movie]'s freshness badge inside the poster card slot, if present. */
internal class PosterFreshnessSlot(
    val movie: Movie
) : q_2<Any?, Any?, Any?, Any?> {
    fun renderFreshnessBadge(
        scope: w_2,
        composer: j1.r_2,
        changed: Int
    ) {
        var dirty = changed
        if ((dirty and 6) == 0) {
            dirty = dirty or (if (composer.W(scope)) 4 else 2)
        }
        // 0x13 keeps bits 0, 1 and 4; changed = 16 with W(scope) false gives dirty 18, whose
        // masked value 18 makes the first argument false.
        if (composer.q((dirty and 0x13) != 18, dirty and 1)) {
            if (t_2.k()) {
                t_2.o(
                    -976848157, dirty, -1,
                    "com.miritro.app.ui.screens.home.MovieSection.<anonymous>.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:1080)"
                )
            }
            val freshness = movie.freshness
            if (freshness == null) {
                // Each branch passes its own key to X, with 1414993244 used when there is no
                // freshness.
                composer.X(1414993244)
            } else {
                composer.X(1414993245)
                // The badge's modifier comes from scope.d applied to m_2.a_5 and c_2.a.b().
                freshnessBadge(freshness, scope.d(m_2.a_5, c_2.a.b()), composer, 0, 0)
            }
            composer.R()
            if (t_2.k()) {
                t_2.n()
            }
            return
        }
        composer.O()
    }

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?
    ): Any? {
        renderFreshnessBadge(p1 as w_2, p2 as j1.r_2, (p3 as Number).toInt())
        return m0_2.a
    }
}
