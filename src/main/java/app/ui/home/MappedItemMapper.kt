package app.ui.home

import op.l_2

/** Maps the item at the given index via the provided item mapper. */
class MappedItemMapper(
    val mapper: l_2<Any?, Any?>,
    val items: List<Any?>
) : l_2<Any?, Any?> {
    fun mapAt(index: Int): Any? {
        return mapper.invoke(items[index])
    }

    override fun invoke(p1: Any?): Any? {
        val index = (p1 as Number).toInt()
        return mapAt(index)
    }
}
