/*
 * Draws a SeriesCard of the given width for the Series at each index; invoke unboxes its four
 * arguments into renderSeriesCard. The click handler is a SeriesClickHandler built from
 * onSeriesClick alone. Unlike the item-keyed handlers in the other renderers, it is rebuilt only
 * when onSeriesClick reports a change or nothing was read back from composer.G(), not when the
 * series at an index changes.
 */
package app.ui.home

import app.ui.components.SeriesCard
import com.miritro.app.models.Series
import h0.e_2
import j1.t_2
import op.l_2
import op.p_2
import op.r_2
import yo.m0_2

/** Renders a [SeriesCard] at `items[index]`. */
class SeriesCardRenderer(
    val items: List<Any?>,
    val onSeriesClick: p_2<Any?, Any?, Any?>,
    val width: Float
) : r_2<Any?, Any?, Any?, Any?, Any?> {
    fun renderSeriesCard(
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
        if (composer.q((dirty and 0x93) != 146, dirty and 1)) {
            if (t_2.k()) {
                t_2.o(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if the entry is not a Series.
            val series = items[index] as Series
            composer.X(1843264796)
            // The handler is built without the series, so a change of series alone keeps the
            // stored handler.
            val callbackChanged = composer.W(onSeriesClick)
            var onClick = composer.G()
            if (callbackChanged || onClick === j1.r_2.a.a()) {
                onClick = SeriesClickHandler(onSeriesClick)
                composer.w(onClick)
            }
            SeriesCard(series, onClick as l_2<Any?, Any?>, null, width, composer, 0, 4)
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
        renderSeriesCard(p1 as e_2, (p2 as Number).toInt(), p3 as j1.r_2, (p4 as Number).toInt())
        return m0_2.a
    }
}
