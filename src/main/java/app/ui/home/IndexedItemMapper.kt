package app.ui.home

import op.l_2

/** Maps `items[index]` through the provided item mapper. */
class IndexedItemMapper(
    val mapper: l_2<Any?, Any?>,
    val items: List<Any?>
) : l_2<Any?, Any?> {
    fun mapAt(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        return mapper.invoke(items[index])
    }

    override fun invoke(p1: Any?): Any? {
        return mapAt((p1 as Number).toInt())
    }
}
