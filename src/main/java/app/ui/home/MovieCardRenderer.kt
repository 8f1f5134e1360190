/*
 * Draws a Top10Card for the Movie at each index, with rank index + 1, so index 0 shows rank 1.
 * invoke unboxes its four arguments into renderMovieCard. The selection handler given to the card
 * comes from composer.G() and is replaced by a new MovieIdSelectionHandler only when onMovieSelect
 * or movie report a change or nothing was stored.
 */
package app.ui.home

import app.ui.components.Top10Card
import com.miritro.app.models.Movie
import h0.e_2
import j1.t_2
import op.l_2
import op.p_2
import op.r_2
import yo.m0_2

/** Renders a [Top10Card] at `items[index]`. */
class MovieCardRenderer(
    val items: List<Any?>,
    val onMovieSelect: p_2<Any?, Any?, Any?>
) : r_2<Any?, Any?, Any?, Any?, Any?> {
    fun renderMovieCard(
        scope: e_2,
        index: Int,
        composer: j1.r_2,
        changed: Int
    ) {
        var dirty = if ((changed and 6) == 0) {
            (if (composer.W(scope)) 4 else 2) or changed
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.c(index)) 32 else 16)
        }
        // 0x93 keeps bits 0, 1, 4 and 7; with changed = 0, W(scope) false and c(index) false,
        // dirty is 18, so the first argument is true.
        if (composer.q((dirty and 0x93) != 146, dirty and 1)) {
            if (t_2.k()) {
                t_2.o(2039820996, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)")
            }
            // Throws if the entry is not a Movie.
            val movie    = items[index] as Movie
            composer.X(-1384739547)
            val rank     = index + 1
            val keysChanged = composer.W(onMovieSelect) or composer.I(movie)
            var onSelect = composer.G()
            if (keysChanged || onSelect === j1.r_2.a.a()) {
                onSelect = MovieIdSelectionHandler(onMovieSelect, movie)
                composer.w(onSelect)
            }
            Top10Card(movie, rank, onSelect as l_2<Any?, Any?>, null, composer, 0, 8)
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
        p3: Any?,
        p4: Any?
    ): Any? {
        renderMovieCard(p1 as e_2, (p2 as Number).toInt(), p3 as j1.r_2, (p4 as Number).toInt())
        return m0_2.a
    }
}
