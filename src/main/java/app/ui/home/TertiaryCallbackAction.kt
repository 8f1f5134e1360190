package app.ui.home

import op.a_2
import op.l_2
import playback.ContinueWatchingItem
import yo.m0_2

/** Invokes the tertiary callback with a captured item. */
internal class TertiaryCallbackAction(
    val callback: l_2<Any?, Any?>,
    val item: ContinueWatchingItem
) : a_2<Any?> {
    fun perform() {
        // Uses the item captured at construction, not one read at call time.
        callback.invoke(item)
    }

    override fun invoke(): Any? {
        perform()
        return m0_2.a
    }
}
