package com.miritro.app.ui.screens.details

// Maps a lazy-list index to a value derived from the item at that index.
class ItemIndexMapperOne(
    private val mapper: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    fun itemAt(index: Int): Any? = mapper(items[index])

    /**
     * A non-Number argument throws ClassCastException; a fractional one truncates, so 2.9 reads
     * items[2].
     */
    override fun invoke(p1: Any?): Any? = itemAt((p1 as Number).toInt())
}
