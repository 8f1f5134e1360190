package app.ui.home

import op.a_2
import op.l_2
import playback.ContinueWatchingItem
import yo.m0_2

/* ── Lambda-hoisted helpers for HomeScreen ─────────────────────── */

/** Invokes the primary callback with a captured item. */
internal class InvokeCallbackAction(
    val callback: l_2<Any?, Any?>,
    val item: ContinueWatchingItem
) : a_2<Any?> {
    fun perform() {
        // The item is fixed at construction; a different item needs a new action.
        callback.invoke(item)
    }

    override fun invoke(): Any? {
        perform()
        return m0_2.a
    }
}
