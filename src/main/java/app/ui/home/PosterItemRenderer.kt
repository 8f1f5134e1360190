/*
 * Draws a ContinueWatchingRow for the ContinueWatchingItem at each index, sized to width through
 * y3_2.u. The callbacks onA, onB and onC are each wrapped, together with the item, in
 * InvokeCallbackAction, SecondaryCallbackAction and TertiaryCallbackAction. These fill the row's
 * click, remove and long-click slots. Each action is read from composer.G() in that fixed order
 * and rebuilt only when its callback or the item report a change or nothing was stored.
 */
package app.ui.home

import app.ui.components.ContinueWatchingRow
import c2.m_2
import f0.y3_2
import h0.e_2
import j1.t_2
import op.a_2
import op.l_2
import op.r_2
import playback.ContinueWatchingItem
import yo.m0_2

/** Renders a [ContinueWatchingRow] at `items[index]`. */
class PosterItemRenderer(
    val items: List<Any?>,
    val width: Float,
    val onA: l_2<Any?, Any?>,
    val onB: l_2<Any?, Any?>,
    val onC: l_2<Any?, Any?>
) : r_2<Any?, Any?, Any?, Any?, Any?> {
    fun renderPosterItem(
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
        // 0x93 keeps bits 0, 1, 4 and 7; only a masked value of 146 (bits 1, 4 and 7 set, bit 0
        // clear) makes the first argument false.
        if (composer.q((dirty and 0x93) != 146, dirty and 1)) {
            if (t_2.k()) {
                t_2.o(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if the entry is not a ContinueWatchingItem.
            val item      = items[index] as ContinueWatchingItem
            composer.X(-1700885192)
            val itemWidth = y3_2.u(m_2.a_5, width)

            // `or` does not short-circuit, so W(item) is called even when onA reports a change.
            val onClickChanged = composer.W(onA) or composer.W(item)
            var onClick = composer.G()
            if (onClickChanged || onClick === j1.r_2.a.a()) {
                onClick = InvokeCallbackAction(onA, item)
                composer.w(onClick)
            }
            val onClickAction = onClick as a_2<Any?>

            val onRemoveChanged = composer.W(onB) or composer.W(item)
            var onRemove = composer.G()
            if (onRemoveChanged || onRemove === j1.r_2.a.a()) {
                onRemove = SecondaryCallbackAction(onB, item)
                composer.w(onRemove)
            }
            val onRemoveAction = onRemove as a_2<Any?>

            val onLongClickChanged = composer.W(onC) or composer.W(item)
            var onCardLongClick = composer.G()
            if (onLongClickChanged || onCardLongClick === j1.r_2.a.a()) {
                onCardLongClick = TertiaryCallbackAction(onC, item)
                composer.w(onCardLongClick)
            }

            // The row gets the item, click action, remove action, width modifier, long-click
            // action and a fixed false flag.
            ContinueWatchingRow(
                item,
                onClickAction,
                onRemoveAction,
                itemWidth,
                onCardLongClick as a_2<Any?>,
                false,
                composer,
                0,
                32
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
        renderPosterItem(p1 as e_2, (p2 as Number).toInt(), p3 as j1.r_2, (p4 as Number).toInt())
        return m0_2.a
    }
}
