package app.ui.home

import op.l_2

/** Reads the item at the given index and returns null. */
class DiscardingItemMapper(
    val items: List<Any?>
) : l_2<Any?, Any?> {
    fun mapAt(index: Int): Any? {
        // The read is kept, so an out-of-range index still throws instead of returning null.
        items[index]
        return null
    }

    override fun invoke(p1: Any?): Any? {
        return mapAt((p1 as Number).toInt())
    }
}
