package app.ui.home

import op.l_2
import op.p_2

/** Invokes the provided callback with `(index, items[index])` (distinct instance). */
class SecondIndexedCallbackMapper(
    val callback: p_2<Any?, Any?, Any?>,
    val items: List<Any?>
) : l_2<Any?, Any?> {
    fun mapAt(index: Int): Any? {
        // Out-of-range indexes throw before the callback runs, so the callback never sees a bad
        // index.
        return callback.invoke(index, items[index])
    }

    override fun invoke(p1: Any?): Any? {
        return mapAt((p1 as Number).toInt())
    }
}
