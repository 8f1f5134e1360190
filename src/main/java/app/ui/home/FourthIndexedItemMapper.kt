package app.ui.home

import op.l_2

/** Maps `items[index]` through the provided item mapper (distinct instance). */
class FourthIndexedItemMapper(
    val mapper: l_2<Any?, Any?>,
    val items: List<Any?>
) : l_2<Any?, Any?> {
    fun mapAt(index: Int): Any? {
        // Out-of-range indexes throw IndexOutOfBoundsException.
        return mapper.invoke(items[index])
    }

    override fun invoke(p1: Any?): Any? {
        return mapAt((p1 as Number).toInt())
    }
}
