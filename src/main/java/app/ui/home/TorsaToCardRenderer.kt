/*
 * Draws a posterCard for the TorsaTo at each index, labelled with its episode count and the fixed
 * text "Shots". invoke unboxes its four arguments into renderTorsaToCard, which builds a dirty
 * mask and then either draws or calls composer.O(). The click action is a TorsaToClickAction
 * holding onClick and the item. It is read back from composer.G() and rebuilt when either reports
 * a change or nothing was stored.
 */
package app.ui.home

import app.ui.components.posterCard
import app.ui.theme.Palette
import c2.m_2
import com.miritro.app.models.TorsaTo
import f0.y3_2
import h0.e_2
import j1.t_2
import op.a_2
import op.l_2
import op.r_2
import y3.w_2
import yo.m0_2

/** Renders a [posterCard] for a TorsaTo item at `items[index]`. */
class TorsaToCardRenderer(
    val items: List<Any?>,
    val width: Float,
    val onClick: l_2<Any?, Any?>
) : r_2<Any?, Any?, Any?, Any?, Any?> {
    fun renderTorsaToCard(
        scope: e_2,
        index: Int,
        composer: j1.r_2,
        changed: Int
    ) {
        var dirty = if ((changed and 6) == 0) {
            changed or (if (composer.W(scope)) 4 else 2)
        } else {
            changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.c(index)) 32 else 16)
        }
        if (composer.q((dirty and 0x93) != 146, dirty and 1)) {
            if (t_2.k()) {
                t_2.o(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if the item at index is not a TorsaTo.
            val series  = items[index] as TorsaTo
            composer.X(818111788)
            // A null title becomes an empty string before it reaches the card; posterUrl is passed
            // as is.
            val title   = series.title ?: ""
            val poster  = series.posterUrl
            val epCount = w_2.f(11)
            // For episodesCount 12 the label reads "12 eps.".
            val label   = "${series.episodesCount} eps."
            val accent  = Palette.surfaceColor()
            // cardMod applies width through y3_2.u to m_2.a_5, as PosterItemRenderer does.
            val cardMod = y3_2.u(m_2.a_5, width)

            // Both keys are checked with non-short-circuit `or`, so W(series) runs even when
            // W(onClick) is true.
            val keysChanged = composer.W(onClick) or composer.W(series)
            var clickAction = composer.G()
            if (keysChanged || clickAction === j1.r_2.a.a()) {
                clickAction = TorsaToClickAction(onClick, series)
                composer.w(clickAction)
            }

            posterCard(
                title,
                poster,
                "Shots",
                label,
                clickAction as a_2<Any?>,
                cardMod,
                accent,
                null,
                false,
                null,
                null,
                null,
                epCount,
                null,
                composer,
                1573248,
                384,
                12160
            )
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
        renderTorsaToCard(p1 as e_2, (p2 as Number).toInt(), p3 as j1.r_2, (p4 as Number).toInt())
        return m0_2.a
    }
}
